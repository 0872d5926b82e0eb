import SQLParser.SelectClause;
import SQLParser.WhereClause;

/**
 * Prints what the library makes of one SQL query:
 * java -cp target/classes example/ParseQuery.java "SELECT a, b AS ex FROM t WHERE a = 5"
 */
public class ParseQuery {

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: java -cp target/classes example/ParseQuery.java \"SELECT ...\"");
            System.exit(2);
        }
        try {
            SelectClause select = new SelectClause(args[0]);
            WhereClause where = new WhereClause(args[0]);
            System.out.println("fields:       " + select.getFieldVector());
            System.out.println("aliases:      " + select.getAliasVector());
            System.out.println("select:       " + select);
            System.out.println("where:        " + where);
            System.out.println("where fields: " + where.getFields());
            System.out.println("mongodb:      find(" + where.toString(6) + select.toString(6) + ")");
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
