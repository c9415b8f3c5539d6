// Stand-in for GPUImage: draws the source through a GPUImageFilter into a new bitmap, in software.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
    private Bitmap source;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap source) {
        this.source = source;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new ARGB_8888 bitmap of the source's size: the source drawn through the filter. */
    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(source);
    }
}
