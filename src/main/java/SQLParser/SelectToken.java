package SQLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * <br/>A SelectToken represents a token in the SELECT portion of a SQL query
 * <br/>A SelectToken can be one of four different types:
 * <br/>&nbsp;&nbsp;FIELD: The token represents a field in a database
 * <br/>&nbsp;&nbsp;STRING: The token represents a String literal 
 * <br/>&nbsp;&nbsp;CASE: The token represents a CASE statement
 * <br/>&nbsp;&nbsp;FUNCTION: The token represents a SQL Function<br/>
 * <br/>
 * <p>A SelectToken stores a String <br/>alias</br> which represents the name the SelectToken should be renamed to in the 
 * result set.  If no alias exists it is set to the Empty String ("").
 * </p>
 * 
 * 
 */
public class SelectToken implements Serializable {

    /**
     * One of "FIELD", "STRING", "CASE" or "FUNCTION". It stays "" after the no-argument
     * constructor until a setter runs.
     */
    private String type = "";   // The type of token for this SelectToken
    private String function = "";
    private String alias = "";  // An alias for this SelectToken
    private String string = "";
    private CaseStatement cs;   // The CaseStatement, if the type is CASE
    private FieldToken ft;
    /**
     * Filled only for FUNCTION items and from a CaseStatement.
     */
    private ArrayList<String> parameters = new ArrayList<String>();

    public SelectToken() {
    }

    public SelectToken(FieldToken ft) throws Exception {
        setFieldToken(ft);
    }

    /**
     * The alias is kept both here and inside the FieldToken.
     */
    public SelectToken(String name, String alias) throws Exception {
        ft = new FieldToken(name, alias);
        this.alias = alias;
        type = "FIELD";
    }

    public SelectToken(String selectToken) throws Exception {
        selectToken = selectToken.trim();
        // CASE is recognised only when "CASE " starts the trimmed text, in any letter case.
        if(selectToken.toUpperCase().indexOf("CASE ") == 0) {
            setCaseStatement(new CaseStatement(selectToken));
        }
        else {
            try {
                FieldToken ft = new FieldToken(selectToken);
                // Function detection rests on FieldToken. The whole text is then reparsed by
                // setFunction.
                if (ft.isAFunction())
                    setFunction(selectToken);
                else
                    setFieldToken(ft);
            } catch (Exception e) {
                // Anything FieldToken rejects is kept verbatim as a literal.
                type = "STRING";
                string = selectToken;
            }
        }
    }

    public void setCaseStatement(CaseStatement cs) {
        this.cs = cs;
        type = "CASE";
        parameters = cs.getParameters();
        alias = cs.getAlias();
    }

    public void setFieldToken(FieldToken ft) {
        this.ft = ft;
        type = "FIELD";
        alias = ft.getAlias();
    }

    /**
     * Parses a function call, its comma separated parameters and an optional AS alias.
     *
     * @param selectToken
     */
    public void setFunction(String selectToken) throws Exception {
        // The text must contain "(" and ")". The name is the text before the first "(". Parameters
        // are the pieces up to the last ")", split on commas outside nested calls and quotes. The
        // alias follows " AS " after that ")". For example, "ROUND(a, 2) AS r" gives ROUND, [a, 2]
        // and alias r. "NOW()" gives no parameters.
        type = "FUNCTION";
        int openIndex = selectToken.indexOf("(");
        function = selectToken.substring(0, openIndex);
        int closeIndex = selectToken.lastIndexOf(")");
        int asIndex = selectToken.toUpperCase().indexOf(" AS ", closeIndex);
        if(asIndex != -1) {
            // asIndex + 3 lands on the space after AS, and trim removes it.
            alias = selectToken.substring(asIndex + 3).trim();
        }
        for(int i = openIndex + 1; i < closeIndex;) {
            Matcher comma = ConditionToken.findOutside(ConditionToken.COMMA, selectToken.substring(i, closeIndex));
            int commaIndex = (comma == null) ? -1 : i + comma.start();
            if(commaIndex == -1) {
                // The last parameter ends at ")".
                commaIndex = closeIndex;
            }
            String field = selectToken.substring(i, commaIndex).trim();
            parameters.add(field);
            i = commaIndex+1;
        }
    }

    /**
     * The alias is pushed into the CaseStatement or FieldToken so their own output agrees.
     * FUNCTION and STRING items keep it only here.
     */
    public void setAlias(String s) {
        if(type.equals("CASE")) {
            cs.setAlias(s);
        }
        else if(type.equals("FIELD")) {
            ft.setAlias(s);
        }

        alias = s;
    }

    public ArrayList<String> getParameters() {
        return parameters;
    }

    public String getFieldName() {
        if(type.equals("CASE")) {
            return cs.toString();
        }
        if (type.equalsIgnoreCase("FUNCTION")) {
            // The call is rebuilt rather than copied, so "round(a,2)" reads "round(a, 2)". The
            // alias is not included.
            String ans = function + "(";
            for (String parameter : parameters) {
                ans += parameter + ", ";
            }
            if (!parameters.isEmpty()) {
                ans = ans.substring(0, ans.length() - 2);
            }
            ans += ")";
            return ans;
        }
        if(type.equalsIgnoreCase("STRING")) {
            return string;
        }
        return ft.getFieldName();
    }

    public String getAlias() {
        return alias;
    }

    public String getType() {
        return type;
    }

    public FieldToken getFieldToken() throws SelectClauseFormatException {
        if(type.equals("FIELD")) {
            return ft;
        }
        // Each call returns a new FieldToken with a null alias for CASE, FUNCTION and STRING
        // items.
        return new FieldToken(this.getFieldName(), null);
    }

    public CaseStatement getCaseStatement() {
        return cs;
    }

    public String toString() {
        if (type.equals("CASE")) {
            return getCaseStatement().toString();
        } else if (type.equals("FUNCTION")) {
            String ans = getFieldName();
            if(!alias.equals("")) {
                // Only FUNCTION items append their alias here. FIELD and CASE items print their
                // own.
                ans += " AS " + alias;
            }
            return ans;
        } else if(type.equals("STRING")) {
            return string;
        }
        return ft.toString();
    }

    public String toString(int driver) {
        // Only FIELD items yield "name: 1"; every other type yields "".
        if (driver == 6) {
            String returnString = "";
            if (type.equals("FIELD")) {
                returnString += getFieldName() + ": 1";
            }
            return returnString;
        } else {
            return this.toString();
        }
    }
}
