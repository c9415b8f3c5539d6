// Stand-in for Glide's RequestListener: told when a load fails or its resource is ready.
package request;

import loading.LoadError;
import source.ImageSource;
import target.ImageTarget;

public interface LoadListener<R> {

    /** Return true to keep the target from being changed. */
    boolean onLoadFailed(LoadError e, Object model, ImageTarget<R> target, boolean isFirstResource);

    /** Return true to keep the resource from being shown in the target. */
    boolean onResourceReady(R resource, Object model, ImageTarget<R> target, ImageSource source, boolean isFirstResource);
}
