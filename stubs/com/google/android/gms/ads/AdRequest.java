// Stand-in for the Mobile Ads ad request and its builder (callers set nothing on it).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
