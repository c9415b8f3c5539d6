// Stand-in for the Mobile Ads ad error: a code and a message.
package adevents;

public class AdFailure {
    final int code;
    final String message;

    public AdFailure(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
