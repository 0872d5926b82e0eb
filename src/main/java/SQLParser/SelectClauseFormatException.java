package SQLParser;

/**
 * Thrown when a String can not be converted to a part of the SELECT clause: an empty query or
 * one with no SELECT, text that is not a field, or a CASE with no END.
 */
public class SelectClauseFormatException extends Exception {

    public SelectClauseFormatException(String message) {
        super(message);
    }
}
