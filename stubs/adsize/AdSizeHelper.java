// Stand-in for the Mobile Ads adaptive banner size: a banner 50 dp high (90 dp from 728 dp wide).
package adsize;

import android.content.Context;

public final class AdSizeHelper {
    private final int widthDp;

    private AdSizeHelper(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSizeHelper fromWidth(Context context, int dpWidth) {
        return new AdSizeHelper(dpWidth);
    }

    /** The banner's height in pixels. */
    public int getBannerHeight(Context context) {
        int heightDp = widthDp >= 728 ? 90 : 50;
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
