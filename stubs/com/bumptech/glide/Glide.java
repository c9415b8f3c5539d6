// Stand-in for Glide (com.bumptech.glide.Glide): the entry point that gives a RequestManager for a context.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
