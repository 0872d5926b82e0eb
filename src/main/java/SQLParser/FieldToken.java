package SQLParser;

import java.io.Serializable;

/**
 * A FieldToken represents one field of a query, such as a, t.a, t.*, * or COUNT(*), with an
 * optional alias. If no alias exists it is set to the Empty String ("").
 *
 * Example:
 *
 * b AS ex
 *
 * Would result in a FieldToken with the field name b and the alias ex.
 */
public class FieldToken implements Serializable {

    private String fieldName = "";
    private String alias = "";

    /**
     * Parses "name" or "name AS alias". For a function call the AS is looked for after its
     * closing parenthesis.
     *
     * @param text
     * @throws SelectClauseFormatException if the text is not a field: it must start with a
     *         letter, "_", "`", a double quote, "[" or "*", and the keyword NULL is a literal
     */
    public FieldToken(String text) throws SelectClauseFormatException {
        text = text.trim();
        int asIndex = text.toUpperCase().indexOf(" AS ", Math.max(text.lastIndexOf(")"), 0));
        if (asIndex != -1) {
            alias = text.substring(asIndex + 4).trim();
            text = text.substring(0, asIndex).trim();
        }
        if (text.isEmpty() || text.equalsIgnoreCase("NULL")
                || !(Character.isLetter(text.charAt(0)) || "_`\"[*".indexOf(text.charAt(0)) != -1)) {
            throw new SelectClauseFormatException(
                    "Unable to convert String '" + text + "' to a FieldToken Object");
        }
        fieldName = text;
    }

    /**
     * Takes the name and alias as given, without parsing them.
     */
    public FieldToken(String name, String alias) {
        this.fieldName = name;
        this.alias = alias;
    }

    /**
     * Returns true if the field name is a function call
     *
     * @return
     */
    public boolean isAFunction() {
        return fieldName.contains("(");
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns true if the specified FieldToken has the same field name; aliases are ignored.
     *
     * @param ft
     * @return
     */
    public boolean equals(FieldToken ft) {
        return fieldName.equals(ft.getFieldName());
    }

    public String toString() {
        if (alias == null || alias.equals("")) {
            return fieldName;
        }
        return fieldName + " AS " + alias;
    }
}
