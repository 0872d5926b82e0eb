package SQLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A LogicalClause holds a ConditionToken on its left and, optionally, a LogicalToken and the
 * next LogicalClause on its right, so that a chain of them holds the conditions of a WhereClause.
 *
 * Example:
 *
 * qty >= 10 AND status = 'open'
 *
 * Would result in a LogicalClause holding qty >= 10, AND, and a LogicalClause holding
 * status = 'open'.
 */
public class LogicalClause implements Serializable {

    private static final Pattern LOGICAL = Pattern.compile("(?i)(?<!\\w)(AND|OR)(?!\\w)");

    private ConditionToken left;
    private LogicalToken operator;
    private LogicalClause right;
    private boolean HAS_SUBQUERY = false;

    public LogicalClause() {
    }

    public LogicalClause(ConditionToken ct) {
        left = ct;
        setHasSubquery();
    }

    /**
     * Splits the text at each AND and OR that stands outside quotes and parentheses.
     *
     * @param text
     * @throws Exception if a condition holds no operator
     */
    public LogicalClause(String text) throws Exception {
        Matcher m = ConditionToken.findOutside(LOGICAL, text);
        if (m == null) {
            left = new ConditionToken(text);
        } else {
            left = new ConditionToken(text.substring(0, m.start()));
            operator = new LogicalToken(m.group());
            right = new LogicalClause(text.substring(m.end()));
        }
        setHasSubquery();
    }

    public ConditionToken getLeft() {
        return left;
    }

    public LogicalClause getRight() {
        return right;
    }

    public LogicalToken getOperator() {
        return operator;
    }

    public void setOperator(LogicalToken operator) {
        this.operator = operator;
    }

    public void setRight(LogicalClause right) {
        this.right = right;
    }

    /**
     * Returns the number of ConditionToken's in this chain
     *
     * @return
     */
    public int size() {
        if (left == null) {
            return 0;
        }
        return (right == null) ? 1 : 1 + right.size();
    }

    /**
     * Recomputes over the whole chain whether a condition has a subquery.
     */
    public void setHasSubquery() {
        if (right != null) {
            right.setHasSubquery();
        }
        HAS_SUBQUERY = (left != null && left.hasSubquery()) || (right != null && right.hasSubquery());
    }

    public boolean hasSubquery() {
        return HAS_SUBQUERY;
    }

    /**
     * Adds LogicalClause lc at the end of this chain, linked by LogicalToken lt. An empty
     * LogicalClause takes lc as its content.
     *
     * @param lt
     * @param lc
     */
    public void add(LogicalToken lt, LogicalClause lc) {
        if (left == null) {
            left = lc.getLeft();
            operator = lc.getOperator();
            right = lc.getRight();
        } else if (right == null) {
            operator = lt;
            right = lc;
        } else {
            right.add(lt, lc);
        }
        setHasSubquery();
    }

    /**
     * Returns true if the specified LogicalClause holds the same conditions and operators in
     * the same order.
     *
     * @param lc
     * @return
     */
    public boolean equals(LogicalClause lc) {
        if (size() != lc.size()) {
            return false;
        }
        if (left == null) {
            return true;
        }
        return left.equals(lc.getLeft())
                && (right == null || (operator.equals(lc.getOperator()) && right.equals(lc.getRight())));
    }

    public String toString() {
        if (left == null) {
            return "";
        }
        if (right == null) {
            return left.toString();
        }
        return left + " " + operator + " " + right;
    }

    public String toString(int driver) {
        if (driver != 6) {
            return toString();
        }
        if (left == null) {
            return "{ }";
        }
        // AND binds tighter than OR: conditions linked by AND are gathered, and each OR closes
        // the group.
        ArrayList<String> or = new ArrayList<String>();
        ArrayList<String> and = new ArrayList<String>();
        for (LogicalClause lc = this; lc != null; lc = lc.getRight()) {
            and.add(lc.getLeft().toString(driver));
            if (lc.getRight() == null || lc.getOperator().toString().equals("OR")) {
                or.add(join("$and", and));
                and = new ArrayList<String>();
            }
        }
        return join("$or", or);
    }

    private static String join(String mongo, ArrayList<String> filters) {
        if (filters.size() == 1) {
            return filters.get(0);
        }
        return "{ " + mongo + ": [ " + String.join(", ", filters) + " ] }";
    }
}
