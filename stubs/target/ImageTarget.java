// Stand-in for Glide's Target: what a request loads into, handed to the LoadListener.
package target;

public interface ImageTarget<R> {
}
