// Stand-in for Glide's RequestOptions: only centerCrop(), which makes the target ImageView CENTER_CROP.
package com.bumptech.glide.request;

public class RequestOptions {
    private boolean centerCrop;

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    /** Read by RequestBuilder.into. */
    public boolean isCenterCrop() {
        return centerCrop;
    }
}
