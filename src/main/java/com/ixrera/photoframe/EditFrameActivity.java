/*
 * Drives a photo frame editing screen: it shows a working bitmap from the application's
 * "FrameFinal" cache slot in a preview sized to the screen height left after two fixed dimensions
 * and an anchored banner, along with border, overlay and scratches image layers. Three Firebase
 * listeners fill horizontal thumbnail lists. A tool button records selectedType and slides its
 * panel in, and a thumbnail tap then loads that entry's full image into the matching layer. Next
 * writes the preview back to the "FrameFinal" slot and opens the filter screen, whose OK result
 * rereads that slot. Save captures the preview container's drawing as a PNG in a DCIM subfolder,
 * then shows an interstitial ad that leads to the save screen.
 */
package com.ixrera.photoframe;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import app.frame.BaseActivity;
import app.frame.SpacingDecoration;
import util.AdManager;
import helper.AppHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrera.photoframe.filters.Filters_Act;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Activity that owns all editing state and is its own click listener for the five tool buttons;
 * its inner adapter and task read and write its fields (selectedType, frameUrl, the layer views
 * and progressBar) directly rather than receiving them as arguments.
 */
public class EditFrameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The working image: set by setPreview, replaced by a flip and by the filter result, and
     * handed to SaveFrameTask by Next. It stays null if the cache held no bitmap at start.
     */
    Bitmap previewBitmap = null;
    RelativeLayout overlayPanel;
    LinearLayout borderButton;
    LinearLayout frameContainer;
    TextView labelBorder, labelScratches, labelOverlay, labelNext, labelFlip;
    LinearLayout nextButton;
    LinearLayout flipButton;
    RelativeLayout scratchesPanel;
    SeekBar scratchesSeekBar;
    RecyclerView borderList, overlayList, scratchesList;
    ImageView scratchesImage, overlayImage, previewImage, borderImage, iconNext, iconFlip, iconBorder, iconOverlay, iconScratches;
    SeekBar overlaySeekBar;
    LinearLayout overlayButton;
    LinearLayout scratchesButton;
    /**
     * URL of the thumbnail entry tapped last; overwritten on each tap before its layer is loaded.
     */
    String frameUrl;
    /**
     * Uri of the last successful gallery write: a content Uri on Android Q and later, a file Uri
     * before. openSaveActivity passes it on, and a failed write leaves the previous value in
     * place.
     */
    private Uri savedUri;
    /**
     * Which layer a thumbnail tap edits: "border", "overlay" or "scratches", set by the matching
     * tool button. Next and Flip reset it to empty, which matches no case in the row click
     * handler.
     */
    String selectedType = "";
    /**
     * Raw lists rebuilt on every Firebase update; each holds ModelFrame entries in key order and
     * backs one FrameAdapter.
     */
    private ArrayList borderFrames;
    private ArrayList scratchesFrames;
    private ArrayList overlayFrames;
    /**
     * Bounds for the scaled preview, filled by measureScreen; both are 0 until it runs, so
     * setPreview must come after it.
     */
    int previewMaxHeight, screenWidth;
    RelativeLayout previewContainer;
    ProgressBar progressBar;

    /**
     * Computes the largest preview height as the display height minus the ButtonHeight and
     * BottomLayout dimensions and the anchored banner height; for example 2000 px minus 150, 200
     * and 130 leaves 1520 px. The width bound is the full display width.
     */
    private void measureScreen() {
        // maxPreviewHeight holds the height in pixels of the banner size from getScreenSizeInfo.
        int maxPreviewHeight = getScreenSizeInfo().getHeightInPixels(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Dimensions are rounded to whole pixels so the subtraction below stays in ints.
        int premarginHeight = Math.round(getResources().getDimension(R.dimen.ButtonHeight));
        int postmarginHeight = Math.round(getResources().getDimension(R.dimen.BottomLayout));
        int screenHeight = dm.heightPixels;


        previewMaxHeight = (screenHeight - (premarginHeight + postmarginHeight + maxPreviewHeight));
        screenWidth = dm.widthPixels;

    }

    /**
     * Sets previewContainer's exact pixel width and height, normally those of the scaled bitmap
     * from setPreview, then requests layout on it and on frameContainer so the new size takes
     * effect.
     */
    private void resizePreview(int w, int h) {
        previewContainer.getLayoutParams().height = h;
        previewContainer.getLayoutParams().width = w;
        previewContainer.requestLayout();
        frameContainer.requestLayout();
    }

    /**
     * @param bitmap:   bitmap to flip
     * @param mirrorId: 1=Vertical, 2=Horizontal
     */

    public static Bitmap flipBitmap(Bitmap bitmap, int mirrorId) {
        Bitmap resultBitmap = bitmap;
        try {
            Matrix matrix = new Matrix();

            // preScale(1, -1) negates y and turns the image upside down; (-1, 1) negates x and
            // gives a left-right mirror, which is what the Flip button uses with id 2.
            if (mirrorId == 1) {
                matrix.preScale(1.0f, -1.0f);
            } else if (mirrorId == 2) {
                matrix.preScale(-1.0f, 1.0f);
            } else {
                // Any id other than 1 or 2 yields null rather than the input bitmap.
                return null;
            }

            // createBitmap applies the matrix to the whole bitmap and returns a new bitmap of the
            // same size; the true flag turns on filtering.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // the original bitmap is returned
        }
        // Reached only when createBitmap throws an Exception; the caller then gets the unflipped
        // input back.
        return resultBitmap;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {

        // Each tool branch hides the panels it does not own. The three panel buttons toggle their
        // own panel and pass that panel to highlightTool, which maps it back to the button's icon
        // and label.
        switch (view.getId()) {
            case R.id.Button_next:
                selectedType = "";
                hideSlide(scratchesPanel);
                hideSlide(overlayPanel);
                hideSlide(borderList);
                // Caches previewBitmap off the main thread and then opens the filter screen for
                // result 50.
                new SaveFrameTask().execute(previewBitmap);
                highlightTool(iconNext);

                break;
            case R.id.Button_flip:
                selectedType = "";
                hideSlide(scratchesPanel);
                hideSlide(overlayPanel);
                hideSlide(borderList);
                highlightTool(iconFlip);
                //flip here
                if (previewImage != null && previewImage.getDrawable() != null && previewBitmap != null) {
                    previewBitmap = EditFrameActivity.flipBitmap(previewBitmap, 2);
                    previewImage.setImageBitmap(previewBitmap);
                } else {
                    Toast.makeText(this.getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.Button_border:
                selectedType = "border";
                toggleSlide(borderList);
                hideSlide(overlayPanel);
                hideSlide(scratchesPanel);

                // The panel view, not the button, is passed because highlightTool keys the border,
                // overlay and scratches highlights on the panels.
                highlightTool(borderList);
                break;
            case R.id.Button_overlay:
                selectedType = "overlay";
                toggleSlide(overlayPanel);
                hideSlide(scratchesPanel);
                hideSlide(borderList);
                highlightTool(overlayPanel);
                break;
            case R.id.Button_scratches:
                selectedType = "scratches";
                toggleSlide(scratchesPanel);
                hideSlide(overlayPanel);
                hideSlide(borderList);
                highlightTool(scratchesPanel);
                break;
        }
    }


    /**
     * Opens SaveActivity with the last saved Uri as a Parcelable extra under "filepath123" and the
     * "isfrom_gallery" flag set to "No"; called only from the ad callbacks.
     */
    private void openSaveActivity() {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("filepath123", this.savedUri);
        intent.putExtra("isfrom_gallery", "No");
        startActivity(intent);
    }

    /**
     * Used only on Android Q and later: inserts a MediaStore image row under DCIM/folderName via
     * RELATIVE_PATH, then streams the compressed bitmap into it. On an IOException the inserted
     * row is deleted before rethrowing, so no empty entry is left, and the stream is closed in
     * every case.
     */
    private Uri saveBitmapToMediaStore(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String mimeType, String displayName, String folderName) throws IOException {
        Uri uri = null;
        OutputStream outputStream = null;

        String PATH = Environment.DIRECTORY_DCIM + "/" + folderName;
        File dir = new File(PATH);
        boolean exists = dir.exists();                      // checking dir
        if (exists) {
            dir.mkdir();
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, PATH);

        ContentResolver contentResolver = context.getContentResolver();

        try {
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputStream = contentResolver.openOutputStream(uri);

            // Quality 100 has no effect for PNG, which is lossless; it matters only if a lossy
            // format is passed.
            bitmap.compress(format, 100, outputStream);
        } catch (IOException e) {
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            throw e;
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }

        return uri;
    }

    /**
     * Captures previewContainer as drawn on screen, writes it as a timestamped PNG into
     * DCIM/folderName, records its Uri and asks the media scanner to index it. The interstitial ad
     * is shown whether or not the write succeeded, because exceptions are only printed.
     */
    private void saveFrameToGallery(String folderName) {
        // Turning the drawing cache off and on discards any earlier capture, so getDrawingCache
        // renders the container's current contents.
        previewContainer.setDrawingCacheEnabled(false);
        previewContainer.setDrawingCacheEnabled(true);
        Bitmap addFrameBitmap = previewContainer.getDrawingCache();
        try {
            Uri uri;
            // Millisecond timestamps keep names distinct between saves, so the delete below seldom
            // finds a file.
            String imageName = "GardenFrame" + System.currentTimeMillis() + ".png";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                uri = saveBitmapToMediaStore(this.getApplicationContext(), addFrameBitmap, Bitmap.CompressFormat.PNG, "image/png", imageName, folderName);
            } else {
                // Before Q the file is written directly into the public DCIM folder; mkdirs
                // creates folderName if it is missing.
                File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + folderName);
                myDir.mkdirs();
                File file = new File(myDir, imageName);
                if (file.exists()) {
                    file.delete();
                }
                if (!file.exists())
                    file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                addFrameBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();

                uri = Uri.fromFile(file);
            }
            this.savedUri = uri;
            // The scan broadcast asks the media scanner to index the new image, so gallery apps
            // can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(this.savedUri);
            this.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        showInterstitialAd();
    }

    /**
     * Resets all five tool icons and labels to their normal look, then marks at most one as
     * selected. Passing null, or a view that matches no case, leaves everything reset. For
     * example, highlightTool(overlayPanel) swaps in the overlay hover icon and turns labelOverlay
     * red.
     */
    private void highlightTool(View view) {
        iconNext.setImageResource(R.drawable.custom_tab_next);
        iconOverlay.setImageResource(R.drawable.custom_tab_overlaybtn);
        iconScratches.setImageResource(R.drawable.custom_tab_scratchesbtn);
        iconBorder.setImageResource(R.drawable.custom_tab_border);
        iconFlip.setImageResource(R.drawable.custom_tab_flip);

        labelNext.setTextColor(getResources().getColor(R.color.textColorCustomise));
        labelFlip.setTextColor(getResources().getColor(R.color.textColorCustomise));
        labelOverlay.setTextColor(getResources().getColor(R.color.textColorCustomise));
        labelScratches.setTextColor(getResources().getColor(R.color.textColorCustomise));
        labelBorder.setTextColor(getResources().getColor(R.color.textColorCustomise));

        if (view != null) {
            TextView labelSelected;
            if (view == iconFlip) {

                iconFlip.setImageResource(R.drawable.custom_tab_flip_hover);
                labelSelected = labelFlip;

            } else if (view == iconNext) {

                iconNext.setImageResource(R.drawable.custom_tab_next_hover);
                labelSelected = labelNext;

            } else if (view == overlayPanel) {

                iconOverlay.setImageResource(R.drawable.custom_tab_overlaybtn_hover);
                labelSelected = labelOverlay;

            } else if (view == scratchesPanel) {

                iconScratches.setImageResource(R.drawable.custom_tab_scratchesbtn_hover);
                labelSelected = labelScratches;

            } else if (view == borderList) {

                iconBorder.setImageResource(R.drawable.custom_tab_border_hover);
                labelSelected = labelBorder;

            } else {
                return;
            }
            labelSelected.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Scales the bitmap to fit within screenWidth by previewMaxHeight, sizes the container to the
     * result, shows it and keeps it as previewBitmap. A null bitmap leaves the preview untouched.
     */
    private void setPreview(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap scaledBitmap = AppHelper.scaleBitmap(bitmap, screenWidth, previewMaxHeight);
            resizePreview(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            previewImage.setImageBitmap(scaledBitmap);
            previewBitmap = scaledBitmap;
        }
    }

    /**
     * Binds views, sets up three horizontal lists with equal spacing, sizes the preview from the
     * cached bitmap, wires the opacity seek bars, starts the three Firebase listeners and
     * registers the tool buttons last.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame_customise_edit);
        setSupportActionBar(findViewById(R.id.toolbar));
        // requireNonNull fails fast if the toolbar did not become the action bar; the two calls
        // after it rely on that.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Edit Frame");
        previewImage = findViewById(R.id.PreviewImage);

        overlayImage = findViewById(R.id.overlayImage);
        scratchesImage = findViewById(R.id.scratchesImage);
        nextButton = findViewById(R.id.Button_next);
        flipButton = findViewById(R.id.Button_flip);
        overlayButton = findViewById(R.id.Button_overlay);
        scratchesButton = findViewById(R.id.Button_scratches);
        overlayPanel = findViewById(R.id.overlayPanel);
        overlaySeekBar = findViewById(R.id.overlaySeekBar);
        scratchesList = findViewById(R.id.Panel_scratches_list);
        borderList = findViewById(R.id.Panel_border_list);
        scratchesPanel = findViewById(R.id.scratchesPanel);
        scratchesSeekBar = findViewById(R.id.scratchesSeekBar);
        borderImage = findViewById(R.id.borderImage);
        borderButton = findViewById(R.id.Button_border);
        frameContainer = findViewById(R.id.frameContainer);
        iconFlip = findViewById(R.id.iconFlip);
        iconNext = findViewById(R.id.iconNext);
        iconOverlay = findViewById(R.id.iconOverlay);
        iconScratches = findViewById(R.id.iconScratches);
        iconBorder = findViewById(R.id.iconBorder);
        labelNext = findViewById(R.id.labelNext);
        labelFlip = findViewById(R.id.labelFlip);
        labelOverlay = findViewById(R.id.labelOverlay);
        labelScratches = findViewById(R.id.labelScratches);
        labelBorder = findViewById(R.id.labelBorder);
        overlayList = findViewById(R.id.Panel_overlay_list);
        previewContainer = findViewById(R.id.previewContainer);
        progressBar = findViewById(R.id.progressBar);


        LinearLayoutManager scratchesLM = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        scratchesList.setLayoutManager(scratchesLM);
        int margin = getResources().getDimensionPixelSize(R.dimen.space);
        scratchesList.addItemDecoration(new SpacingDecoration(margin));

        LinearLayoutManager overlayLM = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayList.setLayoutManager(overlayLM);
        overlayList.addItemDecoration(new SpacingDecoration(margin));

        LinearLayoutManager borderLM = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        borderList.setLayoutManager(borderLM);
        borderList.addItemDecoration(new SpacingDecoration(margin));

        // Must run before setPreview, which reads screenWidth and previewMaxHeight.
        measureScreen();

        // Reads the bitmap held in the application's "FrameFinal" cache slot; SaveFrameTask writes
        // the same slot and onActivityResult rereads it.
        setPreview(GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal"));
        overlaySeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                        // Maps progress to an ImageView alpha: 2.55 per step turns 100 into 255,
                        // and the 30 set on a thumbnail tap gives 76 (76.5 truncated).
                        overlayImage.setImageAlpha((int) (2.55 * progress));
                    }
                });
        scratchesSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Same mapping as the overlay bar: progress 30 gives alpha 76.
                        scratchesImage.setImageAlpha((int) (2.55 * progress));
                    }
                });

        // Each call registers a lasting listener, so the lists refill whenever the remote data
        // changes.
        loadBorderFrames();
        loadOverlayFrames();
        loadScratchesFrames();

        nextButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        borderButton.setOnClickListener(this);
        overlayButton.setOnClickListener(this);
        scratchesButton.setOnClickListener(this);
    }


    /**
     * Home acts like back, so it closes an open panel before leaving. Save clears the highlight,
     * hides the overlay and scratches panels, then writes the capture under the shared folder
     * name. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_save:
                highlightTool(null);
                hideSlide(scratchesPanel);
                hideSlide(overlayPanel);
                saveFrameToGallery(AppHelper.folderName);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the anchored adaptive banner size for the current orientation. The SDK takes width
     * in dp, so pixels are divided by density, e.g. 1080 / 2.625 gives 411 after truncation.
     */
    private AdSize getScreenSizeInfo() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);


        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Moves the view from one parent width to the right back to its place, so a panel slides in
     * from the right edge over 500 ms, speeding up as it goes.
     */
    private Animation slideInAnimation() {
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,                 // toXDelta
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animate.setDuration(500);
        animate.setInterpolator(new AccelerateInterpolator());
        return animate;
    }

    /**
     * Opens a hidden panel or closes a visible one. The animation starts before the visibility
     * change so that, when hiding, the parent keeps drawing the view until the slide-out ends.
     */
    private void toggleSlide(View panel) {
        int visibility;
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(slideOutAnimation());
            visibility = View.GONE;
        } else {
            panel.startAnimation(slideInAnimation());
            visibility = View.VISIBLE;
        }
        panel.setVisibility(visibility);

    }

    /**
     * Mirror of slideInAnimation: moves the view from its place to one parent width to the right
     * over 500 ms.
     */
    private Animation slideOutAnimation() {
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animate.setDuration(500);
        animate.setInterpolator(new AccelerateInterpolator());
        return animate;
    }

    /**
     * Acts only on a visible panel, so calling it on a closed panel does not replay the slide-out.
     */
    private void hideSlide(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(slideOutAnimation());
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the filter screen's return for request 50: on RESULT_OK with data, the edited bitmap
     * is reread from the "FrameFinal" slot. Unlike setPreview, this shows it without rescaling or
     * resizing the container. Any other code or a null intent leaves the preview as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    switch (requestCode) {
                        case 50:

                            previewBitmap = GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal");
                            previewImage.setImageBitmap(previewBitmap);
                            highlightTool(null);
                            break;
                        default:
                            break;
                    }

                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back closes panels one at a time, overlay first, then scratches, then the border list, and
     * leaves the screen only when none is open. The highlight is cleared on every press.
     */
    @Override
    public void onBackPressed() {
        highlightTool(null);

        if (overlayPanel.getVisibility() == View.VISIBLE) {
            hideSlide(overlayPanel);
        } else if (scratchesPanel.getVisibility() == View.VISIBLE) {
            hideSlide(scratchesPanel);
        } else if (borderList.getVisibility() == View.VISIBLE) {
            hideSlide(borderList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the Save item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each bind creates a new adapter over the freshly built list, replacing the one from the
     * previous update.
     */
    private void bindBorderList() {
        FrameAdapter adapter = new FrameAdapter(borderFrames);
        borderList.setAdapter(adapter);
    }

    private void bindScratchesList() {
        FrameAdapter adapter = new FrameAdapter(scratchesFrames);
        scratchesList.setAdapter(adapter);
    }

    private void bindOverlayList() {
        FrameAdapter adapter = new FrameAdapter(overlayFrames);
        overlayList.setAdapter(adapter);
    }

    /**
     * Listens on the border path in key order. Every snapshot rebuilds borderFrames from scratch
     * and rebinds, so removed entries disappear; an empty snapshot binds an empty list, and a
     * cancelled read binds nothing.
     */
    public void loadBorderFrames() {
        FirebaseDatabase.getInstance().getReference().child(AppHelper.borderPath).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                borderFrames = new ArrayList();
                List<ModelFrame> dataList = new ArrayList<>();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    // Each child is mapped into a ModelFrame by Firebase from its fields; no entry
                    // is skipped.
                    ModelFrame frame = item.getValue(ModelFrame.class);
                    dataList.add(frame);
                }
                // For an empty snapshot this check changes nothing; the adapter is still bound
                // with zero items.
                if (dataList.size() > 0) {
                    borderFrames.addAll(dataList);
                }

                bindBorderList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same pattern as loadBorderFrames, for the scratches path and list.
     */
    public void loadScratchesFrames() {
        FirebaseDatabase.getInstance().getReference().child(AppHelper.scratchesPath).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                scratchesFrames = new ArrayList();
                List<ModelFrame> dataList = new ArrayList<>();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    ModelFrame frame = item.getValue(ModelFrame.class);
                    dataList.add(frame);
                }
                if (dataList.size() > 0) {
                    scratchesFrames.addAll(dataList);
                }

                bindScratchesList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same pattern as loadBorderFrames, for the overlay path and list.
     */
    public void loadOverlayFrames() {
        FirebaseDatabase.getInstance().getReference().child(AppHelper.overlayPath).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                overlayFrames = new ArrayList();
                List<ModelFrame> dataList = new ArrayList<>();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    ModelFrame frame = item.getValue(ModelFrame.class);
                    dataList.add(frame);
                }
                if (dataList.size() > 0) {
                    overlayFrames.addAll(dataList);
                }

                bindOverlayList();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Adapter shared by all three lists. It only renders thumbnails; on a tap, the layer to change
     * comes from the activity's selectedType, not from which list the row belongs to.
     */
    public class FrameAdapter extends RecyclerView.Adapter {

        /**
         * Kept by reference; each update builds a new list and a new adapter, so this list is not
         * changed after binding.
         */
        ArrayList<ModelFrame> frames;

        FrameAdapter(ArrayList<ModelFrame> frames) {
            this.frames = frames;

        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        /**
         * Loads the entry's thumbnail URL center-cropped into the row and hides the row spinner on
         * both success and failure. Returning false lets Glide still set the image or its failure
         * placeholder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameAdapter.FrameViewHolder itemHolder = (FrameAdapter.FrameViewHolder) holder;
            ModelFrame datum = frames.get(position);
            Glide.with(EditFrameActivity.this).load(datum.getFthumburl()).apply(new RequestOptions().centerCrop())
                    .listener(new RequestListener() {
                        // A helper, not an override: onResourceReady casts to Drawable and
                        // delegates here, because the raw listener type delivers the resource as
                        // Object.
                        public boolean onImageReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            itemHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            itemHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }
                    }).into(itemHolder.thumbnail);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frame_job_item_row, parent, false);
            // Inflated without attaching, since RecyclerView attaches rows itself.
            return new FrameAdapter.FrameViewHolder(itemView);
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView thumbnail;
            ProgressBar progressBar;

            /**
             * Only the thumbnail is clickable; the listener is set once per holder, so recycled
             * rows keep it.
             */
            FrameViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progress_bar);
                thumbnail = view.findViewById(R.id.thumbnail);
                thumbnail.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.thumbnail:
                        // the activity's progress bar, not the row's
                        EditFrameActivity.this.progressBar.setVisibility(View.VISIBLE);
                        // getAdapterPosition reads the tapped entry from the current data rather
                        // than the bind-time position.
                        frameUrl = frames.get(getAdapterPosition()).getUrl();

                        switch (selectedType) {
                            case "border":
                                // An entry whose fid is "0" acts as a none choice: the layer is
                                // hidden and no image is loaded.
                                if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                                    EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                    borderImage.setVisibility(View.GONE);
                                } else {
                                    borderImage.setVisibility(View.VISIBLE);
                                    // Shows the layer first, then loads the full image from
                                    // frameUrl; the activity spinner is hidden when Glide reports
                                    // ready or failed.
                                    Glide.with(EditFrameActivity.this).load(frameUrl).apply(new RequestOptions()).listener(new RequestListener() {
                                        public boolean onImageReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                            EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }
                                    }).into(borderImage);
                                }
                                break;
                            case "overlay":
                                if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                                    EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                    overlayImage.setVisibility(View.GONE);
                                    // Resetting progress to 0 keeps the seek bar in step with the
                                    // hidden layer.
                                    overlaySeekBar.setProgress(0);
                                } else {
                                    overlayImage.setVisibility(View.VISIBLE);
                                    Glide.with(EditFrameActivity.this).load(frameUrl).apply(new RequestOptions()).listener(new RequestListener() {
                                        public boolean onImageReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                            EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }
                                    }).into(overlayImage);
                                    // setProgress fires the seek bar listener only when the value
                                    // changes, setting alpha 76 for 30; if the bar was already at
                                    // 30, the alpha stays as it was.
                                    overlaySeekBar.setProgress(30);
                                }


                                break;
                            case "scratches":
                                // Same none rule and opacity handling as the overlay case, applied
                                // to the scratches layer.
                                if (frames.get(getAdapterPosition()).getFid().equals("0")) {
                                    EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                    scratchesImage.setVisibility(View.GONE);
                                    scratchesSeekBar.setProgress(0);
                                } else {
                                    scratchesImage.setVisibility(View.VISIBLE);
                                    Glide.with(EditFrameActivity.this).load(frameUrl).apply(new RequestOptions()).listener(new RequestListener() {
                                        public boolean onImageReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                            EditFrameActivity.this.progressBar.setVisibility(View.GONE);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                            return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                                        }
                                    }).into(scratchesImage);
                                    scratchesSeekBar.setProgress(30);
                                }
                                break;
                        }

                        break;

                }
            }
        }
    }

    /**
     * Writes the bitmap into the "FrameFinal" slot on a background thread, then on the main thread
     * opens the filter screen with request code 50, so onActivityResult can reload the edited
     * result.
     */
    private class SaveFrameTask extends AsyncTask<Bitmap, Integer, Boolean> {

        protected void onPreExecute() {
        }

        protected Boolean doInBackground(Bitmap... params) {
            try {
                // Any exception from the cache write becomes FALSE instead of escaping the worker.
                GardenFrameApplication.getInstance().cacheBitmap("FrameFinal", params[0]);
                return Boolean.TRUE;
            } catch (Exception e) {
                return Boolean.FALSE;
            }
        }

        protected void onPostExecute(Boolean result) {
            openFilters(result);
        }

        /**
         * The request code 50 must match the case in onActivityResult, or the edited bitmap is
         * never reread.
         */
        protected void openFilters(Boolean result) {
            Intent intent = new Intent(EditFrameActivity.this, Filters_Act.class);
            startActivityForResult(intent, 50);
        }
    }

    /**
     * Only a closed ad clears showAds. A closed or failed ad opens SaveActivity; a skipped ad just
     * hides the loader.
     */
    public void showInterstitialAd() {
        AdManager.getInstance().show(this, new AdManager.AdCallback() {
            @Override
            public void onAdStarted() {
                // Shows the loading indicator while the ad starts; AdManager then reports exactly
                // how the ad ended through one of the callbacks below.
                AppHelper.showAdLoading(EditFrameActivity.this, 3);
            }

            @Override
            public void onAdFailed(AdError error) {
                AppHelper.hideAdLoading();
                openSaveActivity();
            }

            @Override
            public void onAdClosed() {
                AppHelper.hideAdLoading();
                GardenFrameApplication.showAds = false;
                openSaveActivity();
            }

            @Override
            public void onAdDismissed() {
                AppHelper.hideAdLoading();
            }
        }, true, true);

    }

}
