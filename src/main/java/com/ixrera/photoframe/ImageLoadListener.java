/*
 * Glide request listener for an image loaded through a view holder of the single-frame screen. On
 * success it hides the activity's loading bar and shows its photo view. On failure it shows a long
 * toast. Both callbacks return false, so Glide still applies the drawable or the failure to the
 * target itself.
 */
package com.ixrera.photoframe;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener {
    final SingleFrameActivity.ModelFrameAdapter.ModelViewHolder holder;

    public boolean onImageShown(Drawable drawable, Object model, Target target, DataSource source, boolean isFirst) {
        holder.adapter.activity.loadingBar.setVisibility(View.GONE);
        holder.adapter.activity.photoView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirst) {
        Toast.makeText(holder.adapter.activity.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource source, boolean isFirst) {
        // The listener is raw-typed, so Glide hands the resource over as Object. The cast assumes
        // the request decodes to a Drawable.
        return onImageShown((Drawable) resource, model, target, source, isFirst);
    }

    ImageLoadListener(SingleFrameActivity.ModelFrameAdapter.ModelViewHolder holder) {
        this.holder = holder;
    }
}
