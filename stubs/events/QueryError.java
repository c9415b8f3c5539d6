// Stand-in for Firebase's DatabaseError: why a query could not be answered.
package events;

public class QueryError {
    private final String message;

    public QueryError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "QueryError: " + message;
    }
}
