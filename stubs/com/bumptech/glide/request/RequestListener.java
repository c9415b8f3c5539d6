// Stand-in for Glide's RequestListener: told when a load fails or its resource is ready.
package com.bumptech.glide.request;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

public interface RequestListener<R> {

    /** Return true to keep the target from being changed. */
    boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource);

    /** Return true to keep the resource from being shown in the target. */
    boolean onResourceReady(R resource, Object model, Target<R> target, DataSource source, boolean isFirstResource);
}
