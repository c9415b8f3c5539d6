// Stand-in for GPUImage: draws the source through an ImageEffect into a new bitmap, in software.
package filter;

import android.content.Context;
import android.graphics.Bitmap;

public class FilterBuilder {
    private Bitmap source;
    private ImageEffect filter;

    public FilterBuilder(Context context) {
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public void setFilter(ImageEffect filter) {
        this.filter = filter;
    }

    /** A new ARGB_8888 bitmap of the source's size: the source drawn through the filter. */
    public Bitmap build() {
        return filter.apply(source);
    }
}
