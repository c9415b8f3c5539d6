// Stand-in for Glide's DataSource: where a loaded resource came from.
package source;

public enum ImageSource {
    LOCAL,
    REMOTE
}
