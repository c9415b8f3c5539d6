// Stand-in for the Mobile Ads load error: why an ad could not be loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
