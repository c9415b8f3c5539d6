/*
 * A Glide listener for one row of the dual-frame adapter reacts to the outcome of an image load on
 * the activity that owns that adapter. On failure it shows a long toast. On success it hides the
 * loading bar and shows both previews. If either image is flagged missing, it also reveals two
 * frame slot views, chosen by the direction code of the frame at the row's current position. Every
 * path returns false, so Glide still runs its own handling and sets the result on the target.
 */
package com.ixrera.photoframe;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.request.target.Target;

class FrameLoadListener implements RequestListener<Drawable> {
    /**
     * The listener reaches the activity and the frame list only through this holder, so each
     * listener is bound to one row.
     */
    final DualFrameActivity.ModelFrameAdapter.ModelViewHolder holder;

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // The message is fixed: the exception and the model are not read.
        Toast.makeText(holder.adapter.activity.getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
        // False reports the failure as unhandled, so the target's own failure handling still runs.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // The loading bar is hidden and both previews are shown on every call, before the slot
        // choice below.
        holder.adapter.activity.loadingBar.setVisibility(View.GONE);
        holder.adapter.activity.firstPreview.setVisibility(View.VISIBLE);
        holder.adapter.activity.secondPreview.setVisibility(View.VISIBLE);
        // The position is read when the load finishes, not when the listener is built. The item
        // there must be a ModelFrame or the cast throws ClassCastException. Its direction must be
        // non-null, since a switch on a null String throws NullPointerException.
        String dir = ((ModelFrame) holder.adapter.frames.get(holder.getAdapterPosition())).getDir();
        // The slot views are only ever made visible here, never hidden. When both images are
        // present, no slot changes at all.
        if (holder.adapter.activity.firstImageMissing || holder.adapter.activity.secondImageMissing) {
            // Show the two frame slots that match the frame's direction code
            switch (dir) {
                // The first letter picks one slot (c LeftTop, b LeftMiddle, l LeftBottom, t
                // TopMiddle, r BottomLeft) and the second picks the other (c RightTop, b
                // RightMiddle, l BottomRight, r RightBottom, t TopRight). The one-letter "c" acts
                // like "cc". For example, "tb" shows frameTopMiddle and frameRightMiddle.
                case "c":
                    holder.adapter.activity.frameLeftTop.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightTop.setVisibility(View.VISIBLE);
                    return false;
                case "cb":
                    holder.adapter.activity.frameLeftTop.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightMiddle.setVisibility(View.VISIBLE);
                    return false;
                case "cl":
                    holder.adapter.activity.frameLeftTop.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameBottomRight.setVisibility(View.VISIBLE);
                    return false;
                case "cr":
                    holder.adapter.activity.frameLeftTop.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightBottom.setVisibility(View.VISIBLE);
                    return false;
                case "ct":
                    holder.adapter.activity.frameLeftTop.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameTopRight.setVisibility(View.VISIBLE);
                    return false;
                case "bc":
                    holder.adapter.activity.frameLeftMiddle.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightTop.setVisibility(View.VISIBLE);
                    return false;
                case "bb":
                    holder.adapter.activity.frameLeftMiddle.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightMiddle.setVisibility(View.VISIBLE);
                    return false;
                case "bt":
                    holder.adapter.activity.frameLeftMiddle.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameTopRight.setVisibility(View.VISIBLE);
                    return false;
                case "lc":
                    holder.adapter.activity.frameLeftBottom.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightTop.setVisibility(View.VISIBLE);
                    return false;
                case "lr":
                    holder.adapter.activity.frameLeftBottom.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightBottom.setVisibility(View.VISIBLE);
                    return false;
                case "tb":
                    holder.adapter.activity.frameTopMiddle.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightMiddle.setVisibility(View.VISIBLE);
                    return false;
                case "tc":
                    holder.adapter.activity.frameTopMiddle.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameRightTop.setVisibility(View.VISIBLE);
                    return false;
                case "tt":
                    holder.adapter.activity.frameTopMiddle.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameTopRight.setVisibility(View.VISIBLE);
                    return false;
                case "rl":
                    holder.adapter.activity.frameBottomLeft.setVisibility(View.VISIBLE);
                    holder.adapter.activity.frameBottomRight.setVisibility(View.VISIBLE);
                    return false;
                // Any other code, such as "cc" or "lb", leaves every slot as it was.
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    FrameLoadListener(DualFrameActivity.ModelFrameAdapter.ModelViewHolder holder) {
        this.holder = holder;
    }
}
