/*
 * Builds a two-photo frame screen: a background frame image with two photo slots, each slot's
 * adjustments, movable image stickers and text stickers, all stacked in one canvas layout that is
 * saved as a single bitmap. onCreate loads the background chosen by the "Drawable" extra and shows
 * the two placeholder views that the "dir" layout code selects. Tapping a slot marks it active
 * through selectFirstImage or selectSecondImage, and an empty slot opens a picker.
 * onActivityResult passes the picked URI to loadSelectedImage, which fills the active slot and
 * hides that side's placeholders. activeImageIndex is the shared state that decides which slot the
 * seekbars, filter buttons, flip and reset act on. Saving draws the canvas into a bitmap, caches
 * it in the application under "FrameFinal" on a background task, and then starts
 * EditFrameActivity.
 */
package com.ixrera.photoframe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.frame.BaseActivity;
import app.frame.ColorUtil;
import app.frame.SpacingDecoration;
import app.frame.TextEditorFragment;

import sticker.StickerView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import text.TextSticker;
import helper.AppHelper;
import helper.FrameTouchListener;

public class DualFrameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * String form of the last picked image URI; onActivityResult sets it and loadSelectedImage
     * reads it.
     */
    private String imageUri;
    /**
     * Working bitmap of slot 1: filters and contrast are computed from it, a flip replaces it with
     * the flipped bitmap, and it stays null until a load succeeds.
     */
    private Bitmap firstBitmap;
    private Bitmap secondBitmap;
    /**
     * Points to the same bitmap as firstBitmap right after a load; a later flip changes
     * firstBitmap but not this field, so the "original" button shows the image as it was loaded.
     */
    private Bitmap firstOriginalBitmap;
    private Bitmap secondOriginalBitmap;
    /**
     * The last bitmap Glide delivered, whichever slot it went to.
     */
    private Bitmap loadedBitmap;
    private ImageView tabIconOne;
    private ImageView tabIconTwo;
    private ImageView tabIconThree;
    private ImageView tabIconFour;
    private ImageView tabIconFive;
    private ImageView tabIconSix;
    private ImageView tabIconSeven;
    private ImageView backgroundView;
    /**
     * StickerView instances in the order they were added; onBringToFront moves one to the end.
     */
    private ArrayList stickerViews;
    /**
     * The sticker currently in edit mode; null until the first sticker is added, and
     * clearStickerSelection only leaves edit mode without clearing this reference.
     */
    private StickerView selectedSticker;
    /**
     * Holds the background, both previews, the placeholders, the stickers and the text; saving
     * draws exactly this layout.
     */
    private RelativeLayout canvasLayout;
    private RecyclerView frameListView;
    private LinearLayout panelTwo;
    private LinearLayout panelSeven;
    private LinearLayout panelThree;
    private LinearLayout panelOne;
    private LinearLayout panelSix;
    private LinearLayout panelFour;
    private LinearLayout panelFive;
    private LinearLayout toolPanel;
    private RelativeLayout effectPanel;
    ImageView firstPreview;
    ImageView secondPreview;
    ProgressBar loadingBar;
    private TextView tabLabelFour;
    private TextView tabLabelFive;
    private TextView tabLabelSix;
    private TextView tabLabelOne;
    private TextView tabLabelThree;
    private TextView tabLabelSeven;
    private TextView tabLabelTwo;
    private HorizontalScrollView filterScroll;
    /**
     * Replaced in onCreate by the "dir" extra; it decides which two placeholder views are shown
     * once the background has loaded.
     */
    private String layoutCode = "c";
    /**
     * While true, selecting slot 1 opens a picker. It is cleared as soon as the picker opens and
     * set back to true when a pick is cancelled or fails and the slot still has no bitmap.
     */
    boolean firstImageMissing = true;
    boolean secondImageMissing = true;
    /**
     * URL of the last tapped remote frame; it is kept on the activity, not on the adapter row.
     */
    private String selectedFrameUrl;
    /**
     * Static, so it outlives this activity; onCreate sets it to "dual".
     */
    public static String frameType;
    /**
     * A new dialog is created on each run of buttonClicked, and the delayed dismiss closes
     * whichever dialog this field holds at that moment.
     */
    ProgressDialog progressDialog;
    ImageView frameLeftTop;
    ImageView frameRightTop;
    ImageView frameTopMiddle;
    ImageView frameTopRight;
    ImageView frameLeftMiddle;
    ImageView frameRightMiddle;
    ImageView frameLeftBottom;
    ImageView frameRightBottom;
    ImageView frameBottomLeft;
    ImageView frameBottomRight;

    private SeekBar colorSeekBar;    // Color seekbar of the active image
    private SeekBar contrastSeekBar; // Contrast seekbar of the active image

    /**
     * Written by the seekbar listeners while slot 1 is active, and put back on the seekbars when
     * slot 1 becomes active again.
     */
    int firstColorProgress;     // ColorSeekbar Value
    int firstContrastProgress;  // ContrastSeekbar Value

    /**
     * The same pair for slot 2; the listeners write here whenever the active index is anything
     * other than 1.
     */
    int secondColorProgress;     // ColorSeekbar Value
    int secondContrastProgress;  // ContrastSeekbar Value

    /**
     * Frames from the database in reverse key order; loadModelFrames rebuilds it on every data
     * change.
     */
    private ArrayList modelFrames;

    private FirebaseAnalytics analytics;

    /**
     * Static, so only one text sticker is tracked at a time across instances. onBackPressed clears
     * it before the activity finishes, and onDestroy when it ends another way.
     */
    public static TextSticker currentTextView;

    /**
     * textContent, textColor, textTypeface and backTextColor are a snapshot of the current text
     * sticker's style, filled by editTextSticker and read through the public getters.
     */
    String textContent;

    int textColor;

    Typeface textTypeface;
    int backTextColor;

    /**
     * Stays at -1 until a slot is selected. The seekbar listeners and several branches treat every
     * value other than 1 as slot 2, so a pick with no slot selected fills slot 2.
     */
    private int activeImageIndex = -1; //1 for first image, 2 for second image

    /**
     * Run from buttonClicked's delayed runnables one second after the effect is applied.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Any touch on the empty canvas takes the selected sticker out of edit mode. Returning false
     * leaves the event unconsumed, so the layout's normal touch handling still runs.
     */
    private boolean onCanvasTouch(View recentTouch, MotionEvent motionEvent) {
        clearStickerSelection();
        return false;
    }

    /**
     * Tab highlights are cleared before leaving. The saved frame travels through the application
     * cache, not through the intent, so it must already be cached when this runs.
     */
    private void openEditor() {
        resetToolHighlights(null);

        Intent editorIntent = new Intent(this, EditFrameActivity.class);
        startActivity(editorIntent);
    }

    /**
     * Only stores the values; nothing on screen changes here.
     */
    private void setTextStyle(int color, int backColor, Typeface typeface, String text) {
        textColor = color;
        textContent = text;
        textTypeface = typeface;
        backTextColor = backColor;
    }

    /**
     * Runs the cache write off the UI thread. Its result is handed back on the UI thread, where it
     * starts the editor or shows a toast.
     */
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return saveFrameInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

        /**
         * clearCache runs before the new bitmap is stored under the key "FrameFinal"; any
         * exception from either call is caught and turned into false. Only the first bitmap passed
         * in is stored.
         */
        protected Boolean saveFrameInBackground(Bitmap... frames) {
            try {
                GardenFrameApplication.getInstance().clearCache();
                GardenFrameApplication.getInstance().cacheBitmap("FrameFinal", frames[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * true opens the editor; false leaves the user on this screen with a toast so the save can
         * be tried again.
         */
        protected void onSaveFinished(Boolean success) {
            if (success) {
                openEditor();
            } else {
                Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Lists drawables that ship with the app by resource name; tapping one adds it to the canvas
     * as an image sticker.
     */
    public class AssetFrameAdapter extends RecyclerView.Adapter {
        ArrayList frameNames;

        class AssetViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            AssetViewHolder(View v) {
                super(v);
                imageView = v.findViewById(R.id.ivThumbnail);
                progressBar = v.findViewById(R.id.recyclerview_progress);
                imageView.setOnClickListener(view -> {onItemClick(view);});
            }

            private void onItemClick(View v) {
                // The position is read at tap time, so the name matches the row even after the
                // list has scrolled. A name with no matching drawable gives id 0.
                int frameId = getDrawableId((String)frameNames.get(getAdapterPosition()));
                addSticker(frameId, null);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AssetViewHolder) {
                final AssetViewHolder viewHolder = (AssetViewHolder) holder;

                // Looks the drawable up by name in this app's package; getIdentifier returns 0
                // when no such drawable exists.
                final int drawableId = getResources().getIdentifier(getPackageName() + ":drawable/" + (String)frameNames.get(position), null, null);

                com.bumptech.glide.Glide.with(DualFrameActivity.this)
                        .load(drawableId)
                        .listener(new RequestListener() {
                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                return this.handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                viewHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(viewHolder.imageView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_view, parent, false);
            return new AssetViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return frameNames.size();
        }

        /**
         * Keeps the caller's list itself; getItemCount reads its current size.
         */
        AssetFrameAdapter(ArrayList frames) {
            frameNames = frames;
        }
    }

    /**
     * Slides the view along x from offset 0.0 to 1.0 over 500 ms, speeding up as it goes, with y
     * unchanged; a new Animation is built on every call.
     */
    private Animation createSlideOutAnimation() {
        Animation openTranslate = new TranslateAnimation(2, 0.0f, 2, 1.0f, 2, 0.0f, 2, 0.0f);
        openTranslate.setDuration(500);
        openTranslate.setInterpolator(new AccelerateInterpolator());
        return openTranslate;
    }

    /**
     * The reverse of the slide-out: x goes from 1.0 back to 0.0 over the same 500 ms.
     */
    private Animation createSlideInAnimation() {
        Animation openTranslate = new TranslateAnimation(2, 1.0f, 2, 0.0f, 2, 0.0f, 2, 0.0f);
        openTranslate.setDuration(500);
        openTranslate.setInterpolator(new AccelerateInterpolator());
        return openTranslate;
    }

    /**
     * Hides a visible panel with the slide-out and shows a hidden one with the slide-in. On hide,
     * panelButton names the tab whose normal icon and white label are restored. Only tabs one to
     * four are handled, matching effectPanel, filterScroll, toolPanel and frameListView as onClick
     * passes them.
     */
    private void toggleSubPanel(View subPanel, View panelButton) {
        if (subPanel.getVisibility() == View.VISIBLE) {
            subPanel.startAnimation(createSlideOutAnimation());
            subPanel.setVisibility(View.GONE);

            if (panelButton == panelOne) {
                tabIconOne.setImageResource(R.drawable.filter);
                tabLabelOne.setTextColor(getResources().getColor(R.color.coloWhite));
            }
            else if (panelButton == panelTwo) {
                tabIconTwo.setImageResource(R.drawable.rotate);
                tabLabelTwo.setTextColor(getResources().getColor(R.color.coloWhite));
            }
            else if (panelButton == panelThree) {
                tabIconThree.setImageResource(R.drawable.tune);
                tabLabelThree.setTextColor(getResources().getColor(R.color.coloWhite));
            }
            else if (panelButton == panelFour) {
                tabIconFour.setImageResource(R.drawable.qoute);
                tabLabelFour.setTextColor(getResources().getColor(R.color.coloWhite));
            }
        }
        else {
            // Showing does not highlight the tab; callers do that through resetToolHighlights
            // beforehand.
            subPanel.startAnimation(createSlideInAnimation());
            subPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The app's own picker: one image at most, four columns, no camera, no video and no
     * original-size option, in the primary color with white text.
     */
    private void openImagePicker() {
        gallery.GalleryPicker.from(this).imageLoader(new imageloader.PickerImageLoader()).enableCount(false).maxCount(1).maxImageCount(1).spanCount(4)
                .colors(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary),
                        androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), false)
                .textColor(Color.parseColor("#ffffff"))
                .spacing(2, 4).showCamera(false).showVideo(false).showOriginal(false)
                .allLabel("All")
                .title("Image Library")
                .limitMessage("Do not select more then one")
                .emptyMessage("Nothing Selected")
                .start();
    }

    /**
     * Below API 29 the system picker is tried only without storage permission, which the own
     * picker needs; with it, the own picker opens directly. On API 29 and up it is always tried.
     * adsEnabledFlag is cleared while the request is pending and set back when
     * openGallery returns false. When it returns true, the picker is not opened here.
     */
    private void checkPermissionThenPick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!hasStoragePermission()) {
                GardenFrameApplication.adsEnabledFlag = false;
                if (AppHelper.getInstance(this).openGallery(this)) {
                    return;
                }
                GardenFrameApplication.adsEnabledFlag = true;
            }
        } else {
            GardenFrameApplication.adsEnabledFlag = false;
            if (AppHelper.getInstance(this).openGallery(this)) {
                return;
            }
            GardenFrameApplication.adsEnabledFlag = true;
        }
        // Reached when the system gallery was not opened: with storage permission below API 29, or
        // when openGallery returned false.
        openImagePicker();
    }

    /**
     * Lists remote frames. A tap loads the frame's full URL into the background, hiding every
     * placeholder and both previews first. The previews come back only when the load succeeds; on
     * failure "File Not Found" is shown and the spinner stays.
     */
    class ModelFrameAdapter extends RecyclerView.Adapter {
        /**
         * Reference to the enclosing activity.
         */
        final DualFrameActivity activity = DualFrameActivity.this;
        ArrayList frames;
        LayoutInflater inflater;

        class ModelViewHolder extends RecyclerView.ViewHolder {
            final ModelFrameAdapter adapter = ModelFrameAdapter.this;
            ProgressBar progressBar;
            ImageView imageView;

            private ModelViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(R.id.recyclerview_progress);
                imageView = v.findViewById(R.id.ivThumbnail);
                v.setOnClickListener(view -> {onItemClick(view);});
            }

            private void onItemClick(View v) {
                // Stored in the activity field, so the chosen URL outlives the row that was
                // tapped.
                selectedFrameUrl = ((ModelFrame) frames.get(getAdapterPosition())).getUrl();

                loadingBar.setVisibility(View.VISIBLE);

                // All ten placeholders and both previews are hidden so none of them sits over the
                // new background while it loads.
                frameTopMiddle.setVisibility(View.GONE);
                frameTopRight.setVisibility(View.GONE);
                frameLeftTop.setVisibility(View.GONE);
                frameRightTop.setVisibility(View.GONE);
                frameLeftMiddle.setVisibility(View.GONE);
                frameRightMiddle.setVisibility(View.GONE);
                frameLeftBottom.setVisibility(View.GONE);
                frameRightBottom.setVisibility(View.GONE);
                frameBottomLeft.setVisibility(View.GONE);
                frameBottomRight.setVisibility(View.GONE);
                firstPreview.setVisibility(View.GONE);
                secondPreview.setVisibility(View.GONE);

                // The new frame replaces the background that onCreate loaded into backgroundView.
                com.bumptech.glide.Glide.with(DualFrameActivity.this).load(selectedFrameUrl)
                        .listener(new FrameLoadListener(this)).into(backgroundView);
            }
        }

        @Override
        public int getItemCount() {
            return this.frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Recycled holders still show the previous row's thumbnail, so the image is cleared
            // and the spinner shown before the new load starts.
            final ModelViewHolder vh = (ModelViewHolder) holder;
            ModelFrame frame = (ModelFrame) this.frames.get(position);
            vh.imageView.setImageBitmap(null);
            vh.progressBar.setVisibility(View.VISIBLE);

            // Loads the thumbnail URL, not the full frame URL; either outcome hides the spinner
            // and returns false so Glide still updates the ImageView.
            com.bumptech.glide.Glide.with(DualFrameActivity.this)
                    .load(frame.getFthumburl())
                    .listener(new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return this.handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            vh.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            vh.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(vh.imageView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = this.inflater.inflate(R.layout.item_view, parent, false);
            return new ModelViewHolder(v);
        }

        /**
         * The inflater field is always null when the constructor runs, so the inflater is always
         * fetched here from the application context.
         */
        private ModelFrameAdapter(ArrayList frames) {
            this.frames = frames;
            if (this.inflater == null) {
                this.inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            }
        }
    }

    /**
     * Adds the fullscreen window flag and pops the top back stack entry; onBackPressed calls this
     * when a TextEditorFragment occupies the editor container.
     */
    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Puts all seven tabs back to their normal icon and white label, then highlights at most one.
     * effectPanel stands for tab one, so passing panelOne itself highlights nothing, and null
     * highlights nothing.
     */
    private void resetToolHighlights(View highlightPanel) {
        tabIconOne.setImageResource(R.drawable.filter);
        tabIconTwo.setImageResource(R.drawable.rotate);
        tabIconThree.setImageResource(R.drawable.tune);
        tabIconFour.setImageResource(R.drawable.qoute);
        tabIconFive.setImageResource(R.drawable.browes);
        tabIconSix.setImageResource(R.drawable.flip);
        tabIconSeven.setImageResource(R.drawable.sticker);
        tabLabelFour.setTextColor(getResources().getColor(R.color.coloWhite));
        tabLabelFive.setTextColor(getResources().getColor(R.color.coloWhite));
        tabLabelSix.setTextColor(getResources().getColor(R.color.coloWhite));
        tabLabelOne.setTextColor(getResources().getColor(R.color.coloWhite));
        tabLabelThree.setTextColor(getResources().getColor(R.color.coloWhite));
        tabLabelSeven.setTextColor(getResources().getColor(R.color.coloWhite));
        tabLabelTwo.setTextColor(getResources().getColor(R.color.coloWhite));
        if (highlightPanel != null) {
            if (highlightPanel == panelSix) {
                tabIconSix.setImageResource(R.drawable.flip_white);
                tabLabelSix.setTextColor(getResources().getColor(R.color.coloBalck));
            }
            else if (highlightPanel == effectPanel) {
                tabIconOne.setImageResource(R.drawable.filter_white);
                tabLabelOne.setTextColor(getResources().getColor(R.color.coloBalck));
            }
            else if (highlightPanel == panelTwo) {
                tabIconTwo.setImageResource(R.drawable.rotate_white);
                tabLabelTwo.setTextColor(getResources().getColor(R.color.coloBalck));
            }
            else if (highlightPanel == panelThree) {
                tabIconThree.setImageResource(R.drawable.tune_white);
                tabLabelThree.setTextColor(getResources().getColor(R.color.coloBalck));
            }
            else if (highlightPanel == panelFour) {
                tabIconFour.setImageResource(R.drawable.qoute_white);
                tabLabelFour.setTextColor(getResources().getColor(R.color.coloBalck));
            }
            else if (highlightPanel == panelFive) {
                tabIconFive.setImageResource(R.drawable.browes_white);
                tabLabelFive.setTextColor(getResources().getColor(R.color.coloBalck));
            }
            else if (highlightPanel == panelSeven) {
                tabIconSeven.setImageResource(R.drawable.sticker_white);
                tabLabelSeven.setTextColor(getResources().getColor(R.color.coloBalck));
            }
        }
    }

    /**
     * Does nothing on a panel that is already gone, so callers can hide every other panel without
     * replaying the animation.
     */
    private void hideWithAnimation(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(createSlideOutAnimation());
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Only leaves edit mode; selectedSticker keeps pointing at the same sticker.
     */
    public void clearStickerSelection() {
        if (selectedSticker != null)
        {
            selectedSticker.setInEdit(false);
        }
    }

    /**
     * Requests the image at 640 by 480 and waits on get() for the result. Exceptions from the wait
     * are printed and swallowed. The slot it fills is read from activeImageIndex when the bitmap
     * arrives, not when the request starts.
     */
    public void loadSelectedImage() {
        try {
            com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap().load(imageUri).listener(new RequestListener() {

                // A null bitmap changes nothing. Index 1 fills slot 1, any other value fills slot
                // 2. The working bitmap is a copy, the original field points to that same copy,
                // and the preview shows the delivered bitmap itself.
                private void setLoadedBitmap(Bitmap bitmap) {
                    loadedBitmap = bitmap;
                    if (loadedBitmap != null) {
                        if (activeImageIndex == 1) {
                            firstBitmap = copyBitmap(loadedBitmap);
                            firstOriginalBitmap = firstBitmap;
                            firstPreview.setImageBitmap(loadedBitmap);

                            // The five left-side placeholders are hidden whichever layout code
                            // showed one of them.
                            frameLeftTop.setVisibility(View.GONE);
                            frameTopMiddle.setVisibility(View.GONE);
                            frameLeftMiddle.setVisibility(View.GONE);
                            frameLeftBottom.setVisibility(View.GONE);
                            frameBottomLeft.setVisibility(View.GONE);

                            firstImageMissing = false;
                        } else {
                            secondBitmap = copyBitmap(loadedBitmap);
                            secondOriginalBitmap = secondBitmap;
                            secondPreview.setImageBitmap(loadedBitmap);

                            // The five right-side placeholders are hidden for slot 2 in the same
                            // way.
                            frameRightTop.setVisibility(View.GONE);
                            frameTopRight.setVisibility(View.GONE);
                            frameRightMiddle.setVisibility(View.GONE);
                            frameRightBottom.setVisibility(View.GONE);
                            frameBottomRight.setVisibility(View.GONE);

                            secondImageMissing = false;
                        }
                    }
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    // On failure a toast is shown, and an empty slot is missing again, so that a tap
                    // reopens the picker.
                    Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    if (activeImageIndex == 1 && firstBitmap == null) {
                        firstImageMissing = true;
                    } else if (activeImageIndex == 2 && secondBitmap == null) {
                        secondImageMissing = true;
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return this.handleResource((Bitmap) resource, model, target, dataSource, isFirstResource);
                }

                // The bitmap is handed to the UI thread because the views and fields it touches
                // belong to it; returning false still lets Glide complete the waiting request.
                public boolean handleResource(final Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    runOnUiThread(() -> setLoadedBitmap(resource));
                    return false;
                }
            }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the sticker to its own deselect; the static reference is kept.
     */
    private void releaseTextSticker() {
        if (currentTextView != null) {
            currentTextView.deselect(currentTextView);
        }
    }

    /**
     * Only the view changes; firstBitmap and secondBitmap stay as they were, so the next filter
     * starts from the unfiltered working bitmap again.
     */
    private void showPreviewBitmap(Bitmap bitmap) {
        (activeImageIndex == 1 ? firstPreview : secondPreview).setImageBitmap(bitmap);
    }

    /**
     * Stickers and text are deselected first so edit handles are not part of the saved image.
     */
    private void saveCanvasAsFrame() {
        clearStickerSelection();
        releaseTextSticker();

        // Switching the drawing cache off and on again builds a new cache from the current layout,
        // and its size fixes the canvas size. For a 1080 by 1200 cache the canvas becomes 1080 by
        // 1200 and the ARGB_8888 bitmap takes 1080 × 1200 × 4 = 5,184,000 bytes.
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = canvasLayout.getDrawingCache();
        resizeCanvas(bitmap.getWidth(), bitmap.getHeight());
        System.gc();
        try {
            // Reads the width and height that resizeCanvas has just set, so the bitmap has the
            // same size as the cache.
            Bitmap returnedBitmap = Bitmap.createBitmap(canvasLayout.getLayoutParams().width, canvasLayout.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            // Lays the canvas out at its current bounds before drawing it into the new bitmap.
            canvasLayout.layout(canvasLayout.getLeft(), canvasLayout.getTop(), canvasLayout.getRight(), canvasLayout.getBottom());
            canvasLayout.draw(canvas);
            // Caching and opening the editor happen in SaveFrameTask; an exception while creating
            // or drawing the bitmap is printed and nothing is saved.
            new SaveFrameTask().execute(returnedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes the canvas to an exact pixel size and records that size in the application, so the
     * saved frame and the stored size agree.
     */
    private void resizeCanvas(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        // The canvas stays centred after its size is fixed.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.width = width;
        params.height = height;
        GardenFrameApplication.getInstance().setFrameSize(width, height);
        canvasLayout.setLayoutParams(params);
        canvasLayout.requestLayout();
    }

    /**
     * A null bitmap uses drawableId; otherwise the bitmap is used and drawableId is ignored. The
     * sticker fills the canvas and becomes the selected one.
     */
    private void addSticker(int drawableId, Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);
        if (bitmap == null) {
            sticker.setImageResource(drawableId);
        } else {
            sticker.setBitmap(bitmap);
        }

        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
              // Removes the sticker from the list and from the canvas, so it is neither drawn nor
              // saved.
              stickerViews.remove(sticker);
              canvasLayout.removeView(sticker);
            }

            @Override
            public void onBringToFront(StickerView sticker) {
              // Only the list order changes here. Example: for [A, B, C] with B brought forward,
              // index 1 is not 2, B is removed leaving [A, C], then added at position 2, giving
              // [A, C, B]. A sticker already last is left in place.
              int index = stickerViews.indexOf(sticker);
              if (index != stickerViews.size() - 1) {
                StickerView s = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), s);
              }
            }

            @Override
            public void onSelected(StickerView stickerView) {
              // Moves edit mode from the previous selection to the touched sticker.
              selectedSticker.setInEdit(false);
              selectedSticker = stickerView;
              selectedSticker.setInEdit(true);
            }
          });

        // The sticker view fills the whole canvas.
        RelativeLayout.LayoutParams params =
          new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(sticker, params);
        stickerViews.add(sticker);
        // The new sticker becomes the selected one, and the previous selection leaves edit mode.
        selectSticker(sticker);
    }

    /**
     * Only one sticker is in edit mode at a time; the previous one, when there is one, is switched
     * off first.
     */
    private void selectSticker(StickerView sticker) {
        if (selectedSticker != null)
        {
            selectedSticker.setInEdit(false);
        }

        selectedSticker = sticker;
        selectedSticker.setInEdit(true);
    }

    /**
     * A fresh adapter is built over modelFrames on every data change, so the list always shows the
     * latest snapshot.
     */
    private void populateFrameList() {
        ModelFrameAdapter adapter = new ModelFrameAdapter(modelFrames);
        frameListView.setAdapter(adapter);
    }

    private boolean hasStoragePermission() {
        return AppHelper.getInstance(this).hasStoragePermission();
    }

    private void reverseList(List list) {
        Collections.reverse(list);
    }

    /* Utility Functions
    -------------------------------------------------------------------------------------*/

    public static Bitmap copyBitmap(Bitmap bitmap) {
        // The 1.0 by 1.0 scale is an identity transform, so the result has the source's size and
        // content.
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Direction 1 mirrors top to bottom, 2 mirrors left to right, any other value returns null.
     * Example: in a 100-pixel-wide bitmap with direction 2, the column at x = 0 ends up at x = 99.
     */
    public static Bitmap flipBitmap(Bitmap source, int direction) {
        Matrix matrix = new Matrix();
        if (direction == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (direction == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Resolves a drawable name in this package to its id, or to 0 when no drawable has that name.
     */
    private int getDrawableId(String assetName) {
        String fullAssetName = getPackageName() + ":drawable/" + assetName;
        return getResources().getIdentifier(fullAssetName, null, null);
    }

    public Typeface getTextTypeface() {
        return textTypeface;
    }

    /**
     * Takes the current text sticker off the canvas and forgets it; with none current it does
     * nothing.
     */
    public void removeTextSticker() {
        if (currentTextView != null) {
            canvasLayout.removeView(currentTextView);
            currentTextView = null;
        }
    }

    /**
     * Copies the current sticker's style into the snapshot fields and opens the text editor in
     * edit mode; with no current sticker nothing opens.
     */
    public void editTextSticker() {
        if (currentTextView != null) {
            setTextStyle(currentTextView.getTextColor(), currentTextView.getBackTextColor(), currentTextView.getTypeFace(), currentTextView.getText());
            showFrameFragment(true);
        }
    }

    /**
     * The color and background color are always applied and the typeface only when it is non-null.
     * The text changes only for a non-zero color, so applyTextStyle(0, back, null, "Hi") sets
     * color 0 and keeps the old text.
     */
    public void applyTextStyle(int textColor, int backColor, Typeface typeface, String str) {
        if (currentTextView != null) {
            currentTextView.setTextColor(textColor);
            if (typeface != null) {
                currentTextView.setTypefaceN(typeface);
            }
            currentTextView.setBackTextColor(backColor);
            if (textColor != 0) {
                currentTextView.setText(str);
            }
        }
    }

    public void addTextSticker(int textColor, int backColor, Typeface font, String text) {
        // Each call adds a new view; earlier text stickers stay on the canvas, and only the newest
        // becomes currentTextView.
        TextSticker textSticker = new TextSticker(this);
        textSticker.setText(text);

        if (font != null) {
            textSticker.setTypefaceN(font);
        }

        // A background color of 0 leaves the sticker's own default background in place.
        if (backColor != 0) {
            textSticker.setBackTextColor(backColor);
        }

        // No color chosen: white text
        if (textColor == 0) {
            textColor = -1;
        }

        textSticker.setTextColor(textColor);
        // The previous text sticker is released before the new one takes its place as
        // currentTextView.
        releaseTextSticker();
        // The sticker handles its own touches.
        textSticker.setOnTouchListener(textSticker);
        canvasLayout.addView(textSticker);
        currentTextView = textSticker;
    }

    /**
     * Filters input at the given strength and shows the result in the active slot's preview; input
     * is never changed. A null input shows a toast instead.
     */
    public void applyEffect(FilterUtil.FilterType filterType, float strength, Bitmap input) {
        if (input != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(input);
            gpuImage.setFilter(FilterUtil.createFilter(this, filterType, strength));
            showPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the filter's default strength. Index 1 reads firstBitmap and every other index reads
     * secondBitmap; with index 1 and no first bitmap it falls through to the toast without trying
     * slot 2.
     */
    public void applyEffectToSource(FilterUtil.FilterType filterType) {
        int index = this.activeImageIndex;
        if (index == 1) {
            if (firstBitmap != null) {
                GPUImage gpuImage = new GPUImage(this);
                gpuImage.setImage(this.firstBitmap);
                gpuImage.setFilter(FilterUtil.createFilter(this, filterType));
                showPreviewBitmap(gpuImage.getBitmapWithFilterApplied());
                return;
            }
        } else if (secondBitmap != null) {
            GPUImage gpuImage2 = new GPUImage(this);
            gpuImage2.setImage(this.secondBitmap);
            gpuImage2.setFilter(FilterUtil.createFilter(this, filterType));
            showPreviewBitmap(gpuImage2.getBitmapWithFilterApplied());
            return;
        }
        Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
    }

    /**
     * The active index is set before the seekbars move, because setProgress fires the listeners,
     * which store progress and reapply the color filter and contrast for whichever slot is active.
     */
    public void selectFirstImage() {
        activeImageIndex = 1;

        clearStickerSelection();
        if (firstBitmap != null) {
            colorSeekBar.setProgress(firstColorProgress);
            contrastSeekBar.setProgress(firstContrastProgress);
        }

        // The flag is cleared as soon as the picker opens, so a second tap while it is open does
        // not open another; a cancelled or failed pick sets it back.
        if (firstImageMissing) {
            hideWithAnimation(frameListView);

            hideWithAnimation(filterScroll);
            hideWithAnimation(toolPanel);
            hideWithAnimation(effectPanel);

            resetToolHighlights(null);

            checkPermissionThenPick();

            firstImageMissing = false;
        }
    }

    /**
     * Same steps as selectFirstImage for slot 2, with its own progress values and flag.
     */
    public void selectSecondImage() {
        activeImageIndex = 2;

        clearStickerSelection();
        if (secondBitmap != null) {
            colorSeekBar.setProgress(secondColorProgress);
            contrastSeekBar.setProgress(secondContrastProgress);
        }

        if (secondImageMissing) {
            hideWithAnimation(frameListView);

            hideWithAnimation(filterScroll);
            hideWithAnimation(toolPanel);
            hideWithAnimation(effectPanel);

            resetToolHighlights(null);

            checkPermissionThenPick();

            secondImageMissing = false;
        }
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * The listener stays attached, so each change in the database rebuilds the list. Keys come in
     * ascending order and are reversed: keys a, b, c are shown as c, b, a. A cancelled read is
     * ignored and the current list is kept.
     */
    public void loadModelFrames() {
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(AppHelper.dualFramesChild).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                modelFrames = new ArrayList();

                ArrayList frames = new ArrayList();

                Iterator it = dataSnapshot.getChildren().iterator();
                while (it.hasNext()) {
                    frames.add(((com.google.firebase.database.DataSnapshot) it.next()).getValue(ModelFrame.class));
                }

                // An empty snapshot still sets an adapter, which then shows no rows.
                if (frames.size() > 0) {
                    reverseList(frames);
                    modelFrames.addAll(frames);
                }

                populateFrameList();
            }
        });
    }

    /* Fragment Communication
    ---------------------------------------------------------------------------------------*/

    private void showFrameFragment(boolean edit) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_editor, TextEditorFragment.newInstance(edit)).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /* OnClick Listeners
    ----------------------------------------------------------------------------------------*/

    public void buttonClicked(View btnPress) {
        // Needs an active slot of 1 or 2 and at least one loaded bitmap. If only the other slot
        // has an image, applyEffectToSource still shows its own "Set Image First" toast.
        if ((activeImageIndex != 1 && activeImageIndex != 2) || (firstBitmap == null && secondBitmap == null)) {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is dismissed one second after posting; the filter itself runs
            // synchronously before that delay starts.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Applying Effect");
            progressDialog.show();

            FilterUtil.FilterType filterType;
            // Each filter button's view id maps to one filter type; buttons outside the list only
            // show and dismiss the dialog.
            int vId = btnPress.getId();
            if (vId == R.id.brightness) {
                filterType = FilterUtil.FilterType.LOOKUP_AMATORKA;
            } else if (vId == R.id.blend) {
                filterType = FilterUtil.FilterType.COLOR_BALANCE;
            } else if (vId == R.id.contrast) {
                filterType = FilterUtil.FilterType.CONTRAST;
            } else if (vId == R.id.emboss) {
                filterType = FilterUtil.FilterType.EMBOSS;
            } else if (vId == R.id.exposure) {
                filterType = FilterUtil.FilterType.EXPOSURE;
            } else if (vId == R.id.faasecolor) {
                filterType = FilterUtil.FilterType.FALSE_COLOR;
            } else if (vId == R.id.gamma) {
                filterType = FilterUtil.FilterType.GAMMA;
            } else if (vId == R.id.haze) {
                filterType = FilterUtil.FilterType.HAZE;
            } else if (vId == R.id.highlights) {
                filterType = FilterUtil.FilterType.LEVELS_FILTER_MIN;
            } else if (vId == R.id.hue) {
                filterType = FilterUtil.FilterType.HUE;
            } else if (vId == R.id.kuwahara) {
                filterType = FilterUtil.FilterType.KUWAHARA;
            } else if (vId == R.id.monochrome) {
                filterType = FilterUtil.FilterType.MONOCHROME;
            } else if (vId == R.id.posterize) {
                filterType = FilterUtil.FilterType.POSTERIZE;
            } else if (vId == R.id.saturation) {
                filterType = FilterUtil.FilterType.SATURATION;
            } else if (vId == R.id.sepia) {
                filterType = FilterUtil.FilterType.SEPIA;
            } else if (vId == R.id.sharpen) {
                filterType = FilterUtil.FilterType.SHARPEN;
            } else if (vId == R.id.tonecurve) {
                filterType = FilterUtil.FilterType.TONE_CURVE;
            } else if (vId == R.id.vignette) {
                filterType = FilterUtil.FilterType.VIGNETTE;
            } else if (vId == R.id.original) {
                // reset
                Bitmap original = (activeImageIndex == 1) ? firstOriginalBitmap : secondOriginalBitmap;
                // Shows the bitmap kept at load time; the working bitmap is not reset, so later
                // filters and the contrast seekbar still start from it.
                showPreviewBitmap(original);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 1000);

                return;
            } else {
                // Unknown button: only dismiss the dialog
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 1000);

                return;
            }

            applyEffectToSource(filterType);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            }, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Results go to AppHelper's handler first; a pick from the system gallery arrives through
        // its callback.
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK)
        {
            AppHelper.getInstance(this).handleActivityResult(requestCode, resultCode, intent, DualFrameActivity.this, new DefaultCallback()
            {
                @Override
                public void onCanceled(MediaSource source) {}

                @Override
                public void onMediaFilesPicked(MediaFile[] files, MediaSource source)
                {
                    // Only the first file is used, and only for PICK_REQUEST. An empty array shows
                    // the extraction error.
                    if(files.length > 0)
                    {
                        if (requestCode == AppHelper.PICK_REQUEST)
                        {
                            imageUri = Uri.fromFile(files[0].getFile()).toString();
                            if (imageUri != null) {
                                // Both seekbars go back to 0 before the new image loads; the
                                // listeners fire and store 0 for the active slot.
                                colorSeekBar.setProgress(0);
                                contrastSeekBar.setProgress(0);
                                int fC = activeImageIndex;
                                loadSelectedImage();
                            }
                        }
                    }else
                    {
                        Toast.makeText(DualFrameActivity.this, R.string.pick_message_error_cant_extract_image, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onImagePickerError(Throwable throwable, MediaSource source) {
                    //Some error on extracting the image
                    throwable.printStackTrace();
                }
            });

            // Result of the app's own picker: the first URI in the "intent_path" list is loaded
            // into the active slot the same way.
            if(requestCode == 27 && resultCode == RESULT_OK)
            {
                ArrayList<Uri> returnValuesUri = intent.getParcelableArrayListExtra("intent_path");
                if (returnValuesUri.size() > 0) {
                    Uri imageUri_ = returnValuesUri.get(0);

                    imageUri = imageUri_.toString();
                    if (imageUri != null) {
                        colorSeekBar.setProgress(0);
                        contrastSeekBar.setProgress(0);
                        int fC = activeImageIndex;
                        loadSelectedImage();
                    }
                }
            }
        } else if (activeImageIndex == 1 && firstBitmap == null) {
            firstImageMissing = true;
        } else if (activeImageIndex == 2 && secondBitmap == null) {
            secondImageMissing = true;
        }

        // Tab five's highlight is cleared after every result, whichever branch ran.
        tabIconFive.setImageResource(R.drawable.browes);
        tabLabelFive.setTextColor(getResources().getColor(R.color.coloWhite));
    }

    /**
     * Each back press closes one visible panel, checked in the order effects, filters, tools,
     * frame list. With none open it pops the text editor if it is showing; otherwise the static
     * text sticker is cleared and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        resetToolHighlights(null);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_editor);

        if (effectPanel.getVisibility() == View.VISIBLE) {
            hideWithAnimation(effectPanel);
        } else if (filterScroll.getVisibility() == View.VISIBLE) {
            hideWithAnimation(filterScroll);
        } else if (toolPanel.getVisibility() == View.VISIBLE) {
            hideWithAnimation(toolPanel);
        } else if (frameListView.getVisibility() == View.VISIBLE) {
            hideWithAnimation(frameListView);
        } else {
            if (fragment instanceof  TextEditorFragment) {
                enterFullscreen();
            } else {
                currentTextView = null;
                super.onBackPressed();
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View btnPress) {
        clearStickerSelection();

        int pressedId = btnPress.getId();
        if (pressedId == R.id.panel_one)
        {
            // Uses slot 1's values when slot 1 is active and loaded, otherwise slot 2's values if
            // slot 2 has an image, and slot 2 becomes the active one.
            if (activeImageIndex == 1 && firstBitmap != null) {
                colorSeekBar.setProgress(firstColorProgress);
                contrastSeekBar.setProgress(firstContrastProgress);

                resetToolHighlights(effectPanel);
                toggleSubPanel(effectPanel, panelOne);
            } else if (secondBitmap == null) {
                Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
            } else {
                activeImageIndex = 2;
                colorSeekBar.setProgress(secondColorProgress);
                contrastSeekBar.setProgress(secondContrastProgress);

                resetToolHighlights(effectPanel);
                toggleSubPanel(effectPanel, panelOne);
            }

            hideWithAnimation(frameListView);

            hideWithAnimation(toolPanel);
            hideWithAnimation(filterScroll);
        }
        else if (pressedId == R.id.panel_two)
        {
            resetToolHighlights(panelTwo);

            hideWithAnimation(frameListView);

            hideWithAnimation(toolPanel);
            hideWithAnimation(effectPanel);
            toggleSubPanel(filterScroll, panelTwo);
        }
        else if (pressedId == R.id.panel_three)
        {
            resetToolHighlights(panelThree);

            hideWithAnimation(frameListView);

            hideWithAnimation(filterScroll);
            hideWithAnimation(effectPanel);
            toggleSubPanel(toolPanel, panelThree);
        }
        else if (pressedId == R.id.panel_four)
        {
            resetToolHighlights(panelFour);

            hideWithAnimation(filterScroll);
            hideWithAnimation(toolPanel);
            hideWithAnimation(effectPanel);
            toggleSubPanel(frameListView, panelFour);
        }
        else if (pressedId == R.id.panel_six)
        {
            // Flips whatever the preview currently shows, filtered or not, and makes that bitmap
            // the new working one, so a filter shown at that moment becomes part of the image.
            // activeImageIndex is not changed here.
            if (activeImageIndex == 1 && firstBitmap != null) {
                Bitmap originalBitmap = ((BitmapDrawable) firstPreview.getDrawable()).getBitmap();
                firstPreview.setImageBitmap(flipBitmap(originalBitmap, 2));

                firstBitmap = ((BitmapDrawable) firstPreview.getDrawable()).getBitmap();
            } else if (secondBitmap != null) {
                Bitmap originalBitmap = ((BitmapDrawable) secondPreview.getDrawable()).getBitmap();
                secondPreview.setImageBitmap(flipBitmap(originalBitmap, 2));

                secondBitmap = ((BitmapDrawable) secondPreview.getDrawable()).getBitmap();
            } else {
                Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();

                return;
            }

            hideWithAnimation(filterScroll);
            hideWithAnimation(toolPanel);
            hideWithAnimation(effectPanel);
            hideWithAnimation(frameListView);
            resetToolHighlights(panelSix);
        }
        else if (pressedId == R.id.panel_five)
        {
            // The picked image goes to the slot in activeImageIndex; with -1 it lands in slot 2
            // because setLoadedBitmap treats every index but 1 as slot 2.
            resetToolHighlights(panelFive);

            hideWithAnimation(frameListView);
            hideWithAnimation(toolPanel);
            hideWithAnimation(filterScroll);
            hideWithAnimation(effectPanel);
            checkPermissionThenPick();
        }
        else if (pressedId == R.id.panel_seven)
        {
            resetToolHighlights(panelSeven);
            hideWithAnimation(frameListView);

            hideWithAnimation(toolPanel);
            hideWithAnimation(effectPanel);
            hideWithAnimation(filterScroll);
            // false opens the text editor for a new text rather than for editing the current one.
            showFrameFragment(false);
        }
    }

    /* Lifecycle Callbacks
    ----------------------------------------------------------------------------------------*/

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dual_frame);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            try{
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        canvasLayout = findViewById(R.id.fragment_layout);

        backgroundView = findViewById(R.id.imageViewBackground);

        firstPreview = findViewById(R.id.imageViewPreviewFirst);
        secondPreview = findViewById(R.id.imageViewPreviewSecond);

        frameLeftTop = findViewById(R.id.imageViewFrameLeftTop);
        frameRightTop = findViewById(R.id.imageViewFrameRightTop);
        frameTopMiddle = findViewById(R.id.imageViewFrameTopMiddle);
        frameTopRight = findViewById(R.id.imageViewFrameTopRight);
        frameLeftMiddle = findViewById(R.id.imageViewFrameLeftMiddle);
        frameRightMiddle = findViewById(R.id.imageViewFrameRightMiddle);
        frameLeftBottom = findViewById(R.id.imageViewFrameLeftBottom);
        frameRightBottom = findViewById(R.id.imageViewFrameRightBottom);
        frameBottomLeft = findViewById(R.id.imageViewFrameBottomLeft);
        frameBottomRight = findViewById(R.id.imageViewFrameBottomRight);

        tabIconTwo = findViewById(R.id.tabViewIconTwo);
        tabIconOne = findViewById(R.id.tabViewIconOne);
        colorSeekBar = findViewById(R.id.colorSeekbar);
        contrastSeekBar = findViewById(R.id.contrastSeekBar);
        tabIconSeven = findViewById(R.id.tabViewIconSeven);
        tabIconFour = findViewById(R.id.tabViewIconFour);
        tabIconFive = findViewById(R.id.tabViewIconFive);
        panelTwo = findViewById(R.id.panel_two);
        panelSeven = findViewById(R.id.panel_seven);
        panelThree = findViewById(R.id.panel_three);
        panelOne = findViewById(R.id.panel_one);
        panelSix = findViewById(R.id.panel_six);
        panelFour = findViewById(R.id.panel_four);
        panelFive = findViewById(R.id.panel_five);
        tabLabelFour = findViewById(R.id.tabViewLabelFour);
        tabLabelFive = findViewById(R.id.tabViewLabelFive);
        tabLabelSix = findViewById(R.id.tabViewLabelSix);
        tabLabelOne = findViewById(R.id.tabViewLabelOne);
        tabLabelThree = findViewById(R.id.tabViewLabelThree);
        tabLabelSeven = findViewById(R.id.tabViewLabelSeven);
        tabLabelTwo = findViewById(R.id.tabViewLabelTwo);
        effectPanel = findViewById(R.id.secondPanel);
        filterScroll = findViewById(R.id.filtersScroll);
        toolPanel = findViewById(R.id.toolPanel);
        loadingBar = findViewById(R.id.loadFrameProgress);

        // "Drawable" is the background to load and "dir" replaces the default layout code.
        Intent dualFrameIntent = getIntent();
        String uri = dualFrameIntent.getStringExtra("Drawable");
        layoutCode = dualFrameIntent.getStringExtra("dir");

        com.bumptech.glide.Glide.with(this).load(uri).listener(new RequestListener() {
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return this.handleResource((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }

            // Shows the two frame placeholders that belong to the layout code
            public boolean handleResource(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // The spinner is hidden and the two placeholders for the layout code are shown
                // only after the background has loaded; an unknown code shows none.
                loadingBar.setVisibility(View.GONE);
                switch (layoutCode) {
                    case "c":
                        frameLeftTop.setVisibility(View.VISIBLE);
                        frameRightTop.setVisibility(View.VISIBLE);
                        break;
                    case "bb":
                        frameLeftMiddle.setVisibility(View.VISIBLE);
                        frameRightMiddle.setVisibility(View.VISIBLE);
                        break;
                    case "bc":
                        frameLeftMiddle.setVisibility(View.VISIBLE);
                        frameRightTop.setVisibility(View.VISIBLE);
                        break;
                    case "bt":
                        frameLeftMiddle.setVisibility(View.VISIBLE);
                        frameTopRight.setVisibility(View.VISIBLE);
                        break;
                    case "cb":
                        frameLeftTop.setVisibility(View.VISIBLE);
                        frameRightMiddle.setVisibility(View.VISIBLE);
                        break;
                    case "cl":
                        frameLeftTop.setVisibility(View.VISIBLE);
                        frameBottomRight.setVisibility(View.VISIBLE);
                        break;
                    case "cr":
                        frameLeftTop.setVisibility(View.VISIBLE);
                        frameRightBottom.setVisibility(View.VISIBLE);
                        break;
                    case "ct":
                        frameLeftTop.setVisibility(View.VISIBLE);
                        frameTopRight.setVisibility(View.VISIBLE);
                        break;
                    case "lc":
                        frameLeftBottom.setVisibility(View.VISIBLE);
                        frameRightTop.setVisibility(View.VISIBLE);
                        break;
                    case "lr":
                        frameLeftBottom.setVisibility(View.VISIBLE);
                        frameRightBottom.setVisibility(View.VISIBLE);
                        break;
                    case "rl":
                        frameBottomLeft.setVisibility(View.VISIBLE);
                        frameBottomRight.setVisibility(View.VISIBLE);
                        break;
                    case "tb":
                        frameTopMiddle.setVisibility(View.VISIBLE);
                        frameRightMiddle.setVisibility(View.VISIBLE);
                        break;
                    case "tc":
                        frameTopMiddle.setVisibility(View.VISIBLE);
                        frameRightTop.setVisibility(View.VISIBLE);
                        break;
                    case "tt":
                        frameTopMiddle.setVisibility(View.VISIBLE);
                        frameTopRight.setVisibility(View.VISIBLE);
                        break;
                    default:
                        return false;
                }

                return false;
            }
        }).into(backgroundView);

        // Each preview gets its own FrameTouchListener built with this activity.
        firstPreview.setOnTouchListener(new FrameTouchListener(this));
        secondPreview.setOnTouchListener(new FrameTouchListener(this));

        RecyclerView simpleFramesView = findViewById(R.id.itemAssetFrames);

        tabIconThree = findViewById(R.id.tabViewIconThree);
        tabIconSix = findViewById(R.id.tabViewIconSix);
        frameListView = findViewById(R.id.fragmentRecyclerList);
        // Empty-canvas touches go to onCanvasTouch, which deselects the current sticker.
        canvasLayout.setOnTouchListener((v, ev) -> {return onCanvasTouch(v, ev);});

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        frameListView.setLayoutManager(mLayoutManager);

        LinearLayoutManager simpleListLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        simpleFramesView.setLayoutManager(simpleListLayoutManager);
        simpleFramesView.setAdapter(new AssetFrameAdapter(AppHelper.getFrameNames()));

        int spacingPixels = getResources().getDimensionPixelSize(R.dimen.frame_item_spacing);
        simpleFramesView.addItemDecoration(new SpacingDecoration(spacingPixels));
        // The remote frame list starts hidden; tab four toggles it and loadModelFrames fills it.
        frameListView.setVisibility(View.GONE);
        frameListView.addItemDecoration(new SpacingDecoration(spacingPixels));

        AdView leaderAdView = findViewById(R.id.mUFrameAdView);
        AdRequest leaderAdRequest = new AdRequest.Builder().build();
        leaderAdView.loadAd(leaderAdRequest);

        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();

        // Stores the progress for the active slot and tints that preview through a view color
        // filter built from it. The bitmap is untouched, and the tint is part of what the canvas
        // draws when saved.
        colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ImageView imageView;

                if (activeImageIndex == 1) {
                    firstColorProgress = progress;
                    imageView = firstPreview;
                } else {
                    secondColorProgress = progress;
                    imageView = secondPreview;
                }

                imageView.setColorFilter(ColorUtil.toColorFilter(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Reruns the contrast filter from the active slot's working bitmap at strength = progress.
        // Because it always starts from the working bitmap, it replaces a filter-button result on
        // screen instead of adding to it, and a missing bitmap shows a toast.
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                DualFrameActivity activity;
                float strength;
                FilterUtil.FilterType filterType;
                Bitmap source;

                if (activeImageIndex == 1) {
                    firstContrastProgress = progress;

                    activity = DualFrameActivity.this;
                    strength = progress;
                    filterType = FilterUtil.FilterType.CONTRAST;
                    source = firstBitmap;
                } else {
                    secondContrastProgress = progress;

                    activity = DualFrameActivity.this;
                    strength = progress;
                    filterType = FilterUtil.FilterType.CONTRAST;
                    source = secondBitmap;
                }

                activity.applyEffect(filterType, strength, source);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        panelSeven.setOnClickListener(this);
        panelTwo.setOnClickListener(this);
        panelThree.setOnClickListener(this);
        panelOne.setOnClickListener(this);
        panelSix.setOnClickListener(this);
        panelFour.setOnClickListener(this);
        panelFive.setOnClickListener(this);

        // Must exist before any sticker is added, since addSticker and the sticker callbacks use
        // it.
        stickerViews = new ArrayList();

        // Attaches the database listener that keeps the remote frame list up to date.
        loadModelFrames();

        // Firebase data analysis
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Dual");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Set last, after the whole screen is built.
        frameType = "dual";

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu2, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static text sticker so it does not keep a view of this finished activity.
        super.onDestroy();
        currentTextView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        // The toolbar's up button behaves exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }else if (id == R.id.action_save)
        {
            // Every panel is closed before the canvas is drawn and saved.
            hideWithAnimation(frameListView);
            hideWithAnimation(effectPanel);
            hideWithAnimation(toolPanel);
            hideWithAnimation(filterScroll);
            saveCanvasAsFrame();
        }
        // Every menu item is reported as handled, even an unknown one.
        return true;
    }
}
