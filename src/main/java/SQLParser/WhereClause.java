package SQLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A WhereClause is a abstraction of the logic clauses in the portion of a query to be found after the WHERE statement.
 * It holds a LogicalClause chain of ConditionToken's linked by logical operators.
 * 
 * ConditionToken: A ConditionToken represents a basic statement in SQL.  It has a left-hand side, right-hand side
 *                 and operator.
 *
 * LogicalClause: A LogicalClause holds a ConditionToken on its left and, optionally, the next LogicalClause on its right.
 *
 * 
 */
public class WhereClause implements Serializable {

    /**
     * Starts as an empty LogicalClause, not null. It becomes null only when removeSubSelect drops
     * the last link.
     */
    private LogicalClause logicalClause = new LogicalClause();
    private boolean HAS_NOT = false;
    private boolean HAS_SUBQUERY = false;

    public WhereClause() {
    }

    public WhereClause(String query) throws Exception {
        setWhereClause(query);
    }

    /**
     * Converts the specified String to the appropriate Abstraction tree to  resolve logical wheres clauses.
     * If the String contains no WHERE statement, nothing is changed.  The clause ends at GROUP BY, ORDER BY,
     * LIMIT or the end of the String.
     *
     * @param query The WhereClause in String form
     */
    public void setWhereClause(String query) throws Exception {
        // The surrounding spaces keep names containing WHERE from matching. A string that begins
        // with "WHERE " is also accepted, and is given the leading space, so a WHERE in a subquery
        // further on is not taken for its own.
        int beginIndex = query.toUpperCase().indexOf(" WHERE ");
        if (query.toUpperCase().indexOf("WHERE ") == 0) {
            query = " " + query;
            beginIndex = 0;
        }
        if (beginIndex == -1) {
            return;
        }
        // The clause starts at the space after WHERE.
        beginIndex = beginIndex + 6;
        int whereNotIndex = query.toUpperCase().indexOf(" WHERE NOT ");
        // Only a NOT right after this clause's own WHERE counts. One in a subquery stays there.
        if (whereNotIndex == beginIndex - 6) {
            HAS_NOT = true;
            // The NOT is cut out, the rest kept as written. It is kept only in HAS_NOT and
            // written back by toString.
            query = query.substring(0, whereNotIndex) + " WHERE " + query.substring(whereNotIndex + 11);
        }
        // The first marker found in the order GROUP BY, ORDER BY, LIMIT ends the clause, not the
        // nearest one.
        int endIndex = query.toUpperCase().indexOf(" GROUP BY ");
        endIndex = (endIndex == -1) ? query.toUpperCase().indexOf(" ORDER BY ") : endIndex;
        endIndex = (endIndex == -1) ? query.toUpperCase().indexOf(" LIMIT ") : endIndex;
        endIndex = (endIndex == -1) ? query.length() : endIndex;
        String s = query.substring(beginIndex, endIndex);
        logicalClause = new LogicalClause(s);
        if(logicalClause.hasSubquery())
            HAS_SUBQUERY = true;
    }

    /**
     * Returns an ArrayList of all FieldToken's used in this WhereClause
     * 
     * @return 
     */
    public ArrayList<FieldToken> getFields() {
        // Walks only the top-level chain and adds both sides of each condition. Duplicates are
        // kept, and an empty clause gives an empty list.
        ArrayList<FieldToken> fields = new ArrayList<FieldToken>();
        if (this.logicalClause == null || this.logicalClause.getLeft() == null) {
            return fields;
        }
        else {
            LogicalClause temp = this.logicalClause;
            ConditionToken ct = temp.getLeft();
            // The exact class name is compared, so subclasses of FieldToken are not collected.
            if(ct.getLeft().getClass().getName().equals("SQLParser.FieldToken")) {
                fields.add((FieldToken)ct.getLeft());
            }
            if(ct.getRight().getClass().getName().equals("SQLParser.FieldToken")) {
                fields.add((FieldToken)ct.getRight());
            }
            while(temp.getRight() != null) {
                temp = temp.getRight();
                ct = temp.getLeft();
                if(ct.getLeft().getClass().getName().equals("SQLParser.FieldToken")) {
                    fields.add((FieldToken)ct.getLeft());
                }
                if(ct.getRight().getClass().getName().equals("SQLParser.FieldToken")) {
                    fields.add((FieldToken)ct.getRight());
                }
            }
        }
        return fields;
    }

    public LogicalClause getLogicalClause() {
        return this.logicalClause;
    }

    public void replaceSubSelect(SelectQuery sq, String s) {
        LogicalClause temp = logicalClause;
        // A condition matches when its right side prints as "(" + sq + ")", ignoring case. Every
        // match is replaced, then the subquery flag is recomputed.
        if(temp.getLeft().getRight().toString().equalsIgnoreCase("("+sq.toString()+")")) {
            temp.getLeft().replaceSubquery(s);
        }
        while(temp.getRight() != null) {
            temp = temp.getRight();
            if(temp.getLeft().getRight().toString().equalsIgnoreCase("("+sq.toString()+")")) {
                temp.getLeft().replaceSubquery(s);
            }
        }
        setHasSubquery();
    }

    public void removeSubSelect(SelectQuery sq) {
        LogicalClause temp = logicalClause;
        if(temp.getLeft().getRight().toString().equalsIgnoreCase("("+sq.toString()+")")) {
            // A match in the first link drops that link with its operator and stops.
            this.logicalClause = temp.getRight();
            setHasSubquery();
            return;
        }
        while(temp != null && temp.getRight() != null) {
            LogicalClause temp2 = temp.getRight();
            if(temp2.getLeft().getRight().toString().equalsIgnoreCase("("+sq.toString()+")")) {
                // A later match is spliced out. The previous link takes over its operator and
                // right link, so removing b from "a AND b OR c" leaves "a OR c".
                temp.setOperator(temp2.getOperator());
                temp.setRight(temp2.getRight());
            }
            temp = temp.getRight();
        }
        setHasSubquery();
    }

    public void setHasSubquery() {
        // A null chain, left after every link is removed, has no subquery.
        if(logicalClause == null) {
            HAS_SUBQUERY = false;
            return;
        }
        logicalClause.setHasSubquery();

        HAS_SUBQUERY = logicalClause.hasSubquery();
    }

    public boolean hasSubquery() {
        return HAS_SUBQUERY;
    }

    /**
     * Adds LogicalToken lt to the tree as a sibiling of LogicalClause lc.
     * 
     * @param lt
     * @param lc
     */
    public void add(LogicalToken lt, LogicalClause lc) {
        logicalClause.add(lt, lc);
    }

    /**
     * Adds ConditionToken ct to the tree as the first member if the WhereClause is empty
     * @param ct
     * @throws java.lang.Exception
     */
    public void addFirst(ConditionToken ct) throws Exception {
        // Allowed only while the chain is null or empty. Otherwise it throws.
        if(logicalClause == null || logicalClause.size() == 0) {
            logicalClause = new LogicalClause(ct);
        }
        else {
            throw new Exception("Can not insert a first ConditionToken into a non-empty WhereClause");
        }
    }

    /**
     * Returns true if the specified WhereClause matches this WhereClause; otherwise returns false
     * 
     * @param wc A WhereClause to compare this WhereClause against
     * @return True is the specified WhereClause matches this WhereClause; otherwise returns false
     */
    public boolean equals(WhereClause wc) {
        // This overloads equals rather than overriding it. Two null chains are equal.
        boolean equals = false;
        if(this.getLogicalClause() == null && wc.getLogicalClause() == null) {
            equals = true;
        }
        else if(this.getLogicalClause() != null && wc.getLogicalClause() != null) {
            if(this.getLogicalClause().equals(wc.getLogicalClause()))
                equals = true;
        }
        return equals;
    }

    public String toString() {
        // An empty clause prints as " ". Otherwise the output starts with "WHERE " or "WHERE NOT
        // ".
        String where = " ";
        String lcString = "";

        if (logicalClause != null && logicalClause.size() > 0) {
            where = "WHERE "; 
            if (HAS_NOT) {
                where = "WHERE NOT ";
            }
            lcString = logicalClause.toString();
        }
        return where.concat(lcString);
    }

    public String toString(int driverType) {
        if (driverType == 6) {
            // A null chain gives "".
            if (logicalClause != null) {
                String filter = logicalClause.toString(driverType);
                if (HAS_NOT) {
                    // NOT binds to the first condition, which MongoDB negates with $nor.
                    String first = logicalClause.getLeft().toString(driverType);
                    filter = filter.replaceFirst(Pattern.quote(first),
                            Matcher.quoteReplacement("{ $nor: [ " + first + " ] }"));
                }
                return filter;
            }
            return "";
        }
        else {
            return toString();
        }
    }

}
