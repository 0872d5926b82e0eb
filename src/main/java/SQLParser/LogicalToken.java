package SQLParser;

import java.io.Serializable;

/**
 * A LogicalToken represents the logical operator, AND or OR, that links two ConditionToken's.
 */
public class LogicalToken implements Serializable {

    private String operator;

    public LogicalToken(String operator) {
        this.operator = operator.trim().toUpperCase();
    }

    public boolean equals(LogicalToken lt) {
        return operator.equals(lt.toString());
    }

    public String toString() {
        return operator;
    }
}
