package SQLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * A SelectClause represents the  comma separated list of items in the SELECT clause
 * of a SQL statement, held as a list of SelectToken's.  getFieldVector() returns the
 * names of all of the fields specified after SELECT, and getAliasVector() returns the
 * alias of each item at the same index as the field position in the field vector.
 * 
 * Example:  
 * 
 * SELECT a, b AS ex, c AS "D" FROM test WHERE a=b
 * 
 * Would result in a SelectClause with three SelectToken's, one for each of a, b and c.
 * 
 */
public class SelectClause extends ArrayList<SelectToken> implements Serializable {

    /**
     * Set by populateLists when the query starts with SELECT DISTINCT or has a DISTINCT(...) item,
     * or by setDistinct; toString writes DISTINCT back out only from this flag.
     */
    private boolean DISTINCT = false;

    public SelectClause() {
    }

    public SelectClause(String query) throws SelectClauseFormatException,
            Exception {
        populateLists(query);
    }

    /**
     * Set whether this SelectClause should use DISTINCT
     *
     * @param distinct
     */
    public void setDistinct(boolean distinct) {
        this.DISTINCT = distinct;
    }

    public boolean containsDistinct() {
        return DISTINCT;
    }

    public boolean containsSelectStar() {
        // This is a substring test, so any item whose field name holds a "*", such as COUNT(*),
        // also makes this true.
        return containsFunction("*");
    }

    /**
     * Returns true if this SelectClause contains COUNT()
     *
     * @return
     */
    public boolean containsCountFunction() {
        return containsFunction("COUNT(");
    }

    /**
     * Returns true if this SelectClause contains ABS()
     *
     * @return
     */
    public boolean containsAbsFunction() {
        return containsFunction("ABS(");
    }

    /**
     * Returns true if this SelectClause contains CEILING()
     *
     * @return
     */
    public boolean containsCeilingFunction() {
        return containsFunction("CEILING(");
    }

    /**
     * Returns true if this SelectClause contains FLOOR()
     *
     * @return
     */
    public boolean containsFloorFunction() {
        return containsFunction("FLOOR(");
    }

    /**
     * Returns true if this SelectClause contains RAND()
     *
     * @return
     */
    public boolean containsRandFunction() {
        return containsFunction("RAND(");
    }

    /**
     * Returns true if this SelectClause contains ROUND()
     *
     * @return
     */
    public boolean containsRoundFunction() {
        return containsFunction("ROUND(");
    }

    public boolean containsCoalesceFunction() {
        return containsFunction("COALESCE(");
    }

    public boolean containsSumFunction() {
        return containsFunction("SUM(");
    }

    public boolean containsMaxFunction() {
        return containsFunction("MAX(");
    }

    public boolean containsMinFunction() {
        return containsFunction("MIN(");
    }

    public boolean containsAverageFunction() {
        return containsFunction("AVG(");
    }

    public boolean containsDistinctFunction() {
        return containsFunction("DISTINCT(");
    }

    /**
     * Returns true if this SelectClause conatins the specified SQL function
     * 
     * @return
     */
    private boolean containsFunction(String fct) {
        boolean contains = false;
        for(int i = 0; i < super.size() ; i++) {
            SelectToken st = super.get(i);
            // Case-insensitive substring test on each field name, so "count(x)" matches "COUNT(".
            // The first hit ends the scan, and an empty clause gives false.
            if(st.getFieldName().toUpperCase().contains(fct.toUpperCase())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public boolean containsAnyFunction() {
        // Also true when the DISTINCT flag is set, even if no item is a function call.
        return (this.containsAverageFunction() || this.containsCountFunction() ||
                this.containsDistinct() || this.containsMaxFunction() ||
                this.containsMinFunction() || this.containsSumFunction() ||
                this.containsCoalesceFunction() || this.containsAbsFunction()
                || this.containsFloorFunction()
                || this.containsCeilingFunction() || this.containsRandFunction()
                || this.containsRoundFunction() || this.containsDistinctFunction());
    }

    /**
     * Intializes the SelectToken's of this SelectClause based on the String query.
     * The items between SELECT (or SELECT DISTINCT) and INTO or FROM are split on
     * commas, keeping commas inside parentheses together.
     * 
     * @param query
     * @throws SelectClauseFormatException if the String is empty or contains no SELECT
     */
    public void populateLists(String query) throws SelectClauseFormatException, Exception {

        if (query.isEmpty()) {
            throw new SelectClauseFormatException(
                    "Unable to convert an empty String to a SelectClause Object");
        }

        String searchString = "SELECT ";

        // DISTINCT counts only when it follows the first SELECT. In "SELECT a FROM (SELECT
        // DISTINCT b ...)" the later SELECT DISTINCT leaves the outer clause plain.
        if (query.toUpperCase().contains("SELECT DISTINCT ") &&
                query.toUpperCase().indexOf("SELECT ") == query.toUpperCase().indexOf("SELECT DISTINCT ")) {
            DISTINCT = true;
            searchString = "SELECT DISTINCT ";
        }

        int startOfFieldTokens = query.toUpperCase().indexOf(searchString);

        if (startOfFieldTokens == -1) {
            throw new SelectClauseFormatException(
                    "Unable to convert String '" + query +
                    "' to a SelectClause Object");
        }

        // Skip past the keyword. For "SELECT a, b FROM t", start is 0 + 7 = 7, the "a".
        startOfFieldTokens += searchString.length();
        int intoIndex = query.toUpperCase().indexOf(" INTO ");
        int fromIndex = query.toUpperCase().indexOf(" FROM ");

        String selectSubstring;

        // An INTO ends the list only when it comes before FROM. The cut keeps the space before
        // INTO, which the per-token trim removes.
        if (intoIndex < fromIndex && intoIndex != -1) {
            selectSubstring = query.substring(startOfFieldTokens, intoIndex + 1);
        } else if (fromIndex == -1) {
            selectSubstring = query.substring(startOfFieldTokens);
        } else {
            selectSubstring = query.substring(startOfFieldTokens, fromIndex);
        }

        int length = selectSubstring.length();

        // Split on commas, but a comma inside parentheses stays with its item. For
        // "ROUND(a, 2) AS r, b", "(" is at 5, the comma at 7 and ")" at 10. The split moves to the
        // comma at 16, giving "ROUND(a, 2) AS r" and "b".
        for (int i = 0; i < length;) {

            int openIndex = selectSubstring.indexOf("(", i);
            int commaIndex = selectSubstring.indexOf(",", i);

            if (openIndex < commaIndex && openIndex != -1) {
                // The first comma outside all parentheses and quotes, so a comma inside nested
                // calls such as "COALESCE(SUM(a), 0)" also stays with its item.
                Matcher comma = ConditionToken.findOutside(ConditionToken.COMMA, selectSubstring.substring(i));
                commaIndex = (comma == null) ? -1 : i + comma.start();
            }

            // The last item runs to the end of the list.
            if (commaIndex == -1) {
                commaIndex = length;
            }

            String selectToken = selectSubstring.substring(i, commaIndex).trim();
            SelectToken sc = new SelectToken(selectToken);
            super.add(sc);
            // Step past the comma. An item ending at length ends the loop.
            i = commaIndex + 1;
        }

        // Exceptional Cases:
        if(this.containsDistinctFunction()) {
            // A DISTINCT(...) item also marks the whole clause DISTINCT, so toString emits "SELECT
            // DISTINCT".
            this.DISTINCT = true;
        }
    }

    /**
     * Gets the alias vector associated with the components of this SelectClause
     *
     * @return The alias vector associated with the components of this
     *         SelectClause
     */
    public ArrayList getAliasVector() {
        // Holds one alias per item, "" where there is none, at the same index as getFieldVector.
        ArrayList localAV = new ArrayList();
        for (int i = 0; i < super.size(); i++) {
            String alias = super.get(i).getAlias();
            localAV.add(alias);
        }
        return localAV;
    }

    /**
     * Gets the field vector associated with the components of this SelectClause
     *
     * @return The field vector associated with the components of this
     *         SelectClause
     */
    public ArrayList<String> getFieldVector() {
        ArrayList<String> localFV = new ArrayList<String>();
        for (int i = 0; i < super.size(); i++) {
            String name = super.get(i).getFieldName();
            localFV.add(name);
        }
        return localFV;
    }

    /**
     * Adds a SelectToken to list of SelectToken's in this SelectClause. Will only add a SelectToken that does
     * not already exist in the list.
     *
     * @param st
     */
    public void addUnique(SelectToken st) throws Exception {
        // For non-FIELD entries getFieldToken builds a new FieldToken from the field name on every
        // call. Duplicates are therefore decided by FieldToken.equals, not by identity.
        boolean found = false;
        Iterator<SelectToken> iterator = this.iterator();
        while (iterator.hasNext() && !found) {
            SelectToken currentSelectToken = iterator.next();
            if (currentSelectToken.getFieldToken().equals(st.getFieldToken())) {
                found = true;
            }
        }
        if (!found) {
            super.add(st);
        }
    }

    /**
     * Adds a FieldToken, wrapped in a SelectToken, to the list of SelectToken's in this SelectClause.
     * Will only add a FieldToken that does not already exist in the list.
     *
     * @param ft
     */
    public void addUnique(FieldToken ft) throws Exception {
        // Wrapping makes a FIELD token that takes ft's alias.
        SelectToken st = new SelectToken();
        st.setFieldToken(ft);
        boolean found = false;
        Iterator<SelectToken> iterator = this.iterator();
        while (iterator.hasNext() && found == false) {
            SelectToken currentSelectToken = iterator.next();
            if (currentSelectToken.getFieldToken().equals(st.getFieldToken())) {
                found = true;
            }
        }
        if (!found) {
            super.add(st);
        }
    }

    /**
     * Returns true if the specified SelectClause contains the identical fields
     * in an identical order to this SelectClause.
     *
     * @param sc
     * @return
     */
    public boolean equals(SelectClause sc) {
        // This overloads equals rather than overriding Object.equals, so collections never call
        // it. Only field names are compared, in order; aliases and DISTINCT are ignored.
        boolean equals = true;
        ArrayList<String> thisFV = this.getFieldVector();
        ArrayList<String> scFV = sc.getFieldVector();
        if (thisFV.size() != scFV.size()) {
            equals = false;
        } else {
            for (int i = 0; i < thisFV.size() && equals == true; i++) {
                String thisFT = thisFV.get(i);
                String scFT = scFV.get(i);
                if (!thisFT.equals(scFT)) {
                    equals = false;
                }
            }

        }
        return equals;
    }

    public String toString() {
        // Items are joined by "," with no space, and DISTINCT adds a second space. For example,
        // "SELECT  DISTINCT a,b". An empty clause gives "SELECT ".
        String returnString = "SELECT ";

        if(DISTINCT)
            returnString += " DISTINCT ";

        String comma = "";

        for(int i = 0; i < super.size(); i++) {
            SelectToken st = super.get(i);
            returnString += comma +  st.toString();
            comma = ",";
        }

        return returnString;
    }

    public String toString(int driver) {
        // Drivers 1 and 5 give just the item list, without SELECT or DISTINCT. Driver 6 gives a
        // braced field map, and any other value falls back to toString().
        switch (driver) {
            case 1: {
                String returnString = "";
                String comma = "";

                for (int i = 0; i < super.size(); i++) {
                    SelectToken st = super.get(i);
                    returnString += comma + st.toString();
                    comma = ",";
                }

                return returnString;
            }
            case 5: {
                String returnString = "";
                String comma = "";

                for (int i = 0; i < super.size(); i++) {
                    SelectToken st = super.get(i);
                    returnString += comma + st.toString();
                    comma = ",";
                }

                return returnString;
            }
            case 6:
                String returnString = "";

                if (!this.isEmpty()) {
                    // For fields a and b this builds ", { a: 1, b: 1 }". Only FIELD items other
                    // than "*" are written; functions, strings and CASE items are left out.
                    returnString += ", { ";
                    boolean empty = true;
                    for (SelectToken st : this) {
                        if (st.getType().equalsIgnoreCase("FIELD")) {
                            if (!st.getFieldName().equals("*")) {
                                returnString += st.toString(driver);
                                returnString += ", ";
                                empty = false;
                            }
                        }
                    }
                    // Returns "" instead of ", { }" when no item qualified. An empty clause also
                    // gives "".
                    if (empty) {
                        // SELECT CLAUSE is all *'s
                        return "";
                    }

                    // Drop the trailing ", " left by the last field.
                    returnString = returnString.substring(0, returnString.length() - 2);
                    returnString += " }";
                }

                return returnString;
            default:
                return this.toString();
        }
    }

    public String listToString() {
        // ArrayList formatting, for example "[a, b AS ex]", built from each
        // SelectToken.toString().
        return super.toString();
    }

}
