/*
 * Defines distinct short codes, one through six, for the kinds of item a SELECT clause can hold.
 */
package SQLParser;

public class SelectTokenTypes {

    public static final short FIELD=1;
    public static final short STRING=2;
    public static final short CASE=3;
    public static final short SUBSELECT=4;
    public static final short FUNCTION = 5;
    public static final short WILDCARD = 6;

}
