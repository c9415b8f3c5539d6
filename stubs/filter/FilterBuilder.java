// Stand-in for GPUImage: draws the source through a ColorFilter into a new bitmap, in software.
package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

public class FilterBuilder {
    private Bitmap source;
    private ColorFilter filter;

    public FilterBuilder(Context context) {
    }

    public void setSource(Bitmap source) {
        this.source = source;
    }

    public void setFilter(ColorFilter filter) {
        this.filter = filter;
    }

    /** A new ARGB_8888 bitmap of the source's size: the source drawn through the filter. */
    public Bitmap build() {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(filter);
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }
}
