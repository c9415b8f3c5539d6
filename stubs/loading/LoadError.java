// Stand-in for Glide's GlideException: why a load failed.
package loading;

public class LoadError extends Exception {

    public LoadError(String message, Throwable cause) {
        super(message, cause);
    }
}
