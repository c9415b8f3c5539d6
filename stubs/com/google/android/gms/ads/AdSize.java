// Stand-in for the Mobile Ads adaptive banner size: a banner 50 dp high (90 dp from 728 dp wide).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int dpWidth) {
        return new AdSize(dpWidth);
    }

    /** The banner's height in pixels. */
    public int getHeightInPixels(Context context) {
        int heightDp = widthDp >= 728 ? 90 : 50;
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
