package SQLParser;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import org.junit.Test;

public class WhereClauseTest {

    private static final String QUERY = "SELECT * FROM orders WHERE qty >= 10 AND status = 'open'"
            + " OR id IN (SELECT order_id FROM vip) ORDER BY id";
    private static final String PARSED = "WHERE qty >= 10 AND status = 'open' OR id IN (SELECT order_id FROM vip)";

    @Test
    public void parsesWhereClause() throws Exception {
        WhereClause wc = new WhereClause(QUERY);
        assertEquals(PARSED, wc.toString());
        String fields = "";
        for (FieldToken ft : wc.getFields()) {
            fields += ft.getFieldName() + " ";
        }
        assertEquals("qty status id ", fields);
        LogicalClause lc = wc.getLogicalClause();
        assertEquals(3, lc.size());
        assertEquals("status = 'open'", lc.getRight().getLeft().toString());
        assertEquals("OR", lc.getRight().getOperator().toString());
        assertEquals("WHERE NOT name = 'Bob'", new WhereClause("SELECT * FROM t WHERE NOT name = 'Bob'").toString());
        String inner = "b IN (SELECT x FROM u WHERE NOT y = 'Q')";
        assertEquals("WHERE " + inner, new WhereClause("SELECT a FROM t WHERE " + inner).toString());
        assertEquals("WHERE " + inner, new WhereClause("WHERE " + inner).toString());
        assertEquals(" ", new WhereClause("SELECT * FROM t").toString());
        try {
            new WhereClause("SELECT * FROM t WHERE a");
            fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void writesMongoFilter() throws Exception {
        assertEquals("{ $or: [ { $and: [ { a: 1 }, { b: 2 } ] }, { c: 3 } ] }",
                new WhereClause("WHERE a = 1 AND b = 2 OR c = 3").toString(6));
        assertEquals("{ $and: [ { a: { $ne: 5 } }, { a: { $ne: 6 } }, { a: { $lt: 1 } }, { a: { $lte: 2 } },"
                + " { a: { $gt: 3 } }, { a: { $gte: 4 } } ] }",
                new WhereClause("WHERE a <> 5 AND a != 6 AND a < 1 AND a <= 2 AND a > 3 AND a >= 4").toString(6));
        assertEquals("{ $or: [ { id: { $in: [ 7, 9 ] } }, { id: { $nin: [ 1 ] } }, { a: null }, { a: { $ne: null } },"
                + " { name: /^Jo.*.$/ } ] }",
                new WhereClause("WHERE id IN (7, 9) OR id NOT IN (1) OR a IS NULL OR a IS NOT NULL OR name LIKE 'Jo%_'")
                        .toString(6));
        assertEquals("{ $or: [ { $nor: [ { a: 1 } ] }, { b: 2 } ] }", new WhereClause("WHERE NOT a = 1 OR b = 2").toString(6));
        assertEquals("{ }", new WhereClause("SELECT * FROM t").toString(6));
    }

    @Test
    public void handlesSubqueries() throws Exception {
        WhereClause wc = new WhereClause(QUERY);
        assertTrue(wc.hasSubquery());
        wc.replaceSubSelect(new SelectQuery("SELECT order_id FROM vip"), "(7, 9)");
        assertEquals("WHERE qty >= 10 AND status = 'open' OR id IN (7, 9)", wc.toString());
        assertFalse(wc.hasSubquery());

        wc = new WhereClause(QUERY);
        wc.removeSubSelect(new SelectQuery("SELECT order_id FROM vip"));
        assertEquals("WHERE qty >= 10 AND status = 'open'", wc.toString());
        assertFalse(wc.hasSubquery());
    }

    @Test
    public void buildsWhereClauseInCode() throws Exception {
        WhereClause wc = new WhereClause();
        wc.addFirst(new ConditionToken("a = 1"));
        wc.add(new LogicalToken("or"), new LogicalClause(new ConditionToken("b = 2")));
        assertEquals("WHERE a = 1 OR b = 2", wc.toString());
        assertTrue(wc.equals(new WhereClause("WHERE a = 1 OR b = 2")));
        assertFalse(wc.equals(new WhereClause("WHERE a = 1 AND b = 2")));
        try {
            wc.addFirst(new ConditionToken("c = 3"));
            fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void serializes() throws Exception {
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(new WhereClause(QUERY));
    }

    @Test
    public void conditionRules() throws Exception {
        assertEquals("a = b", new ConditionToken("a=b").toString());
        assertEquals("note = 'x=1 AND y'", new ConditionToken("note = 'x=1 AND y'").toString());
        assertEquals("is_open <= 3", new ConditionToken("is_open<=3").toString());
        ConditionToken ct = new ConditionToken("a not in (1, 2)");
        assertEquals("NOT IN", ct.toString().substring(2, 8));
        assertEquals("(1, 2)", ct.getRight());
        assertTrue(new ConditionToken("a = b").getRight() instanceof FieldToken);
        assertEquals("a IS NOT NULL", new ConditionToken("a is not NULL").toString());
    }

    @Test
    public void logicalClauseRules() throws Exception {
        LogicalClause lc = new LogicalClause(" a = 'x and y' and b IN (1, 2) or order_id = 3");
        assertEquals("a = 'x and y' AND b IN (1, 2) OR order_id = 3", lc.toString());
        LogicalClause empty = new LogicalClause();
        assertEquals(0, empty.size());
        assertEquals("", empty.toString());
        empty.add(new LogicalToken("AND"), lc);
        assertTrue(empty.equals(lc));
    }
}
