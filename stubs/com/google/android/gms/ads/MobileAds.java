// Stand-in for Google Mobile Ads' MobileAds: initialization that completes at once, on the main looper.
package com.google.android.gms.ads;

import adinit.InitListener;
import adinit.InitStatus;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitComplete(new InitStatus()));
    }
}
