package SQLParser;

import java.io.Serializable;

/**
 * A SelectQuery represents one whole SELECT statement, as a subquery in a WhereClause is.
 */
public class SelectQuery implements Serializable {

    private String query;

    public SelectQuery(String query) {
        this.query = query.trim();
    }

    public String toString() {
        return query;
    }
}
