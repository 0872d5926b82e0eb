package SQLParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CaseStatement represents a CASE expression in the SELECT clause, with an optional alias.
 *
 * Example:
 *
 * CASE WHEN qty > 10 THEN 'bulk' ELSE 'single' END AS kind
 *
 * Would result in a CaseStatement with the parameters [qty > 10, 'bulk', 'single'] and the
 * alias kind.
 */
public class CaseStatement implements Serializable {

    private static final Pattern END = Pattern.compile("(?i)\\bEND\\b");
    private static final Pattern KEYWORDS = Pattern.compile("(?i)\\b(CASE|WHEN|THEN|ELSE|END)\\b");

    private String statement = "";  // The expression from CASE to END, as written
    private String alias = "";

    /**
     * @param text
     * @throws SelectClauseFormatException if the text has no END
     */
    public CaseStatement(String text) throws SelectClauseFormatException {
        text = text.trim();
        // The last END closes the expression, so a nested CASE stays inside it.
        int endIndex = -1;
        Matcher m = END.matcher(text);
        while (m.find()) {
            endIndex = m.end();
        }
        if (endIndex == -1) {
            throw new SelectClauseFormatException(
                    "Unable to convert String '" + text + "' to a CaseStatement: no END");
        }
        statement = text.substring(0, endIndex);
        int asIndex = text.toUpperCase().indexOf(" AS ", endIndex);
        if (asIndex != -1) {
            alias = text.substring(asIndex + 4).trim();
        }
    }

    /**
     * Returns the pieces between the keywords CASE, WHEN, THEN, ELSE and END, in order
     *
     * @return
     */
    public ArrayList<String> getParameters() {
        ArrayList<String> parameters = new ArrayList<String>();
        for (String s : KEYWORDS.split(statement)) {
            if (!s.trim().isEmpty()) {
                parameters.add(s.trim());
            }
        }
        return parameters;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String toString() {
        if (alias == null || alias.equals("")) {
            return statement;
        }
        return statement + " AS " + alias;
    }
}
