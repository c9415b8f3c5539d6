// Stand-in for Glide's RequestManager: starts a request for a model, as a Drawable or (asBitmap) a Bitmap.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    /** A String (http/https URL, file path, file: or content: URI), a Uri, or a drawable resource id. */
    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(context, false, model);
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(context, true, null);
    }
}
