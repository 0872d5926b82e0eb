package SQLParser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class SelectClauseTest {

    private static final String QUERY = "SELECT a, b AS ex, c AS \"D\" FROM test WHERE a=b";

    @Test
    public void parsesSelectList() throws Exception {
        SelectClause sc = new SelectClause(QUERY);
        assertEquals(Arrays.asList("a", "b", "c"), sc.getFieldVector());
        assertEquals(Arrays.asList("", "ex", "\"D\""), sc.getAliasVector());
        assertFalse(sc.containsDistinct());
        assertTrue(new SelectClause("select distinct a FROM t").containsDistinct());
        assertEquals(Arrays.asList("a", "b"), new SelectClause("SELECT a, b INTO t2 FROM t").getFieldVector());
        SelectClause nested = new SelectClause("SELECT COALESCE(SUM(a), 0) AS s, b FROM t");
        assertEquals(Arrays.asList("COALESCE(SUM(a), 0)", "b"), nested.getFieldVector());
        assertEquals(Arrays.asList("s", ""), nested.getAliasVector());
        for (String bad : new String[] {"", "UPDATE t SET a = 1"}) {
            try {
                new SelectClause(bad);
                fail(bad);
            } catch (SelectClauseFormatException e) {
            }
        }
    }

    @Test
    public void classifiesItems() throws Exception {
        SelectToken field = new SelectToken("b AS ex");
        assertEquals("FIELD", field.getType());
        assertEquals("ex", field.getAlias());

        SelectToken function = new SelectToken("ROUND(price, 2) AS p");
        assertEquals("FUNCTION", function.getType());
        assertEquals(Arrays.asList("price", "2"), function.getParameters());
        assertEquals("p", function.getAlias());
        assertEquals("ROUND(price, 2)", function.getFieldName());
        assertEquals("ROUND(price, 2) AS p", function.toString());

        SelectToken cs = new SelectToken("CASE WHEN qty > 10 THEN 'bulk' ELSE 'single' END AS kind");
        assertEquals("CASE", cs.getType());
        assertEquals(Arrays.asList("qty > 10", "'bulk'", "'single'"), cs.getParameters());
        assertEquals("kind", cs.getAlias());

        assertEquals("STRING", new SelectToken("'x'").getType());
        assertEquals("STRING", new SelectToken("42").getType());
    }

    @Test
    public void detectsFunctions() throws Exception {
        SelectClause plain = new SelectClause("SELECT a, b FROM t");
        assertFalse(plain.containsAnyFunction());
        assertFalse(plain.containsSelectStar());
        SelectClause functions = new SelectClause("SELECT count(*), SUM(a), AVG(b) FROM t");
        assertTrue(functions.containsCountFunction());
        assertTrue(functions.containsSumFunction());
        assertTrue(functions.containsAverageFunction());
        assertFalse(functions.containsMaxFunction());
        assertTrue(functions.containsAnyFunction());
        assertTrue(new SelectClause("SELECT * FROM t").containsSelectStar());
        assertTrue(new SelectClause("SELECT DISTINCT(a) FROM t").containsDistinct());
    }

    @Test
    public void buildsListInCode() throws Exception {
        SelectClause sc = new SelectClause("SELECT COUNT(*), 'x', CASE WHEN a = 1 THEN 2 END FROM t");
        sc.addUnique(new SelectToken("a", "first"));
        sc.addUnique(new SelectToken(new FieldToken("a")));
        sc.addUnique(new FieldToken("a", "other"));
        sc.addUnique(new FieldToken("b", ""));
        assertEquals(5, sc.size());
        sc.setDistinct(true);
        sc.get(0).setAlias("n");
        sc.get(4).setAlias("bb");
        assertEquals("SELECT  DISTINCT COUNT(*) AS n,'x',CASE WHEN a = 1 THEN 2 END,a AS first,b AS bb", sc.toString());
        assertTrue(sc.equals(new SelectClause("SELECT COUNT(*), 'x', CASE WHEN a = 1 THEN 2 END, a, b FROM t")));
        assertFalse(sc.equals(new SelectClause("SELECT a, b FROM t")));
    }

    @Test
    public void writesBackAsSql() throws Exception {
        SelectClause sc = new SelectClause(QUERY);
        assertEquals("SELECT a,b AS ex,c AS \"D\"", sc.toString());
        assertEquals("a,b AS ex,c AS \"D\"", sc.toString(1));
        assertEquals("a,b AS ex,c AS \"D\"", sc.toString(5));
        assertEquals("[a, b AS ex, c AS \"D\"]", sc.listToString());
    }

    @Test
    public void writesMongoProjection() throws Exception {
        assertEquals(", { a: 1, b: 1, c: 1 }", new SelectClause(QUERY).toString(6));
        assertEquals("", new SelectClause("SELECT * FROM t").toString(6));
        assertEquals("", new SelectClause("SELECT COUNT(*) FROM t").toString(6));
    }

    @Test
    public void serializes() throws Exception {
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(
                new SelectClause("SELECT a AS x, ROUND(b, 1), CASE WHEN a = 1 THEN 2 END, 'x' FROM t"));
    }

    @Test
    public void fieldTokenRules() throws Exception {
        for (String field : new String[] {"*", "t.*", "t.a", "_a", "`a`", "[a]", "COUNT(*)"}) {
            assertEquals(field, new FieldToken(field).getFieldName());
        }
        for (String literal : new String[] {"", "'x'", "42", "(1, 2)", "null"}) {
            try {
                new FieldToken(literal);
                fail(literal);
            } catch (SelectClauseFormatException e) {
            }
        }
        FieldToken ft = new FieldToken("ROUND(a, 2) as r");
        assertEquals("ROUND(a, 2)", ft.getFieldName());
        assertEquals("r", ft.getAlias());
        assertTrue(ft.isAFunction());
        assertEquals("ROUND(a, 2) AS r", ft.toString());
        assertEquals("'x'", new FieldToken("'x'", null).toString());
    }

    @Test
    public void caseStatementRules() throws Exception {
        CaseStatement cs = new CaseStatement("case a when 1 then 'x' end");
        assertEquals(Arrays.asList("a", "1", "'x'"), cs.getParameters());
        assertEquals("case a when 1 then 'x' end", cs.toString());
        try {
            new SelectToken("CASE WHEN a = 1 THEN 2");
            fail();
        } catch (SelectClauseFormatException e) {
        }
    }
}
