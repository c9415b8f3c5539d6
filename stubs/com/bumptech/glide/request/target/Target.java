// Stand-in for Glide's Target: what a request loads into, handed to the RequestListener.
package com.bumptech.glide.request.target;

public interface Target<R> {
}
