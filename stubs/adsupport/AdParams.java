// Stand-in for the Mobile Ads ad request and its builder (callers set nothing on it).
package adsupport;

public class AdParams {
    public static class Builder {
        public AdParams build() {
            return new AdParams();
        }
    }
}
