/*
 * Runs a single-photo framing screen in which a frame image fills backgroundView and the user's
 * photo is shown in photoView, all inside canvasLayout. Bundled drawables can be added as movable
 * stickers, and frames listed in Firebase replace the background. The photo can be filtered,
 * brightened, contrast-adjusted and flipped, and text stickers can be added. Filters always
 * re-render from workingBitmap, which stays null until an image loads, and several actions are
 * refused until then. Saving renders canvasLayout into one bitmap, caches it in the application
 * off the UI thread, then starts EditFrameActivity. The static currentText is shared with the text
 * editor fragment and is cleared when the activity is left or destroyed.
 */
package com.ixrera.photoframe;

import android.annotation.SuppressLint;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.android.gms.ads.AdRequest;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

import java.lang.reflect.Method;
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

import text.TextSticker;

import helper.AppHelper;
import helper.FrameTouchListener;

public class SingleFrameActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Text sticker that applyTextStyle, editCurrentText and removeText act on. It is static, so it
     * is shared across instances; onDestroy and the final back press set it to null.
     */
    public static TextSticker currentText;

    /**
     * Sticker currently in edit mode. It is null until the first sticker is added, then always
     * refers to the most recently selected one, even after clearActiveSticker turns its edit mode
     * off.
     */
    public StickerView activeSticker;
    int backTextColor;
    /**
     * Last progress of brightnessBar. Opening panel one or calling restoreSliders writes it back
     * to the bar.
     */
    int brightness;
    private SeekBar brightnessBar;
    private ImageView tabIconOne;
    private LinearLayout tabLayoutOne;
    private RelativeLayout panelOne;


    private ImageView backgroundView;
    ProgressBar loadingBar;
    private ImageView tabIconTwo;
    private LinearLayout tabLayoutTwo;
    /**
     * Last progress of contrastBar, restored alongside brightness.
     */
    int contrast;
    private SeekBar contrastBar;
    private RecyclerView framePanel;

    private HorizontalScrollView panelTwo;
    /**
     * Bitmap exactly as Glide delivered it, which is what photoView first displays.
     */
    private Bitmap loadedBitmap;
    private ImageView tabIconThree;
    private LinearLayout tabLayoutThree;
    private LinearLayout panelThree;
    private ImageView tabIconFive;
    private LinearLayout tabLayoutFive;
    private ImageView tabIconFour;
    private LinearLayout tabLayoutFour;

    private ImageView tabIconSix;
    private LinearLayout tabLayoutSix;

    private ImageView tabIconSeven;
    private LinearLayout tabLayoutSeven;
    /**
     * Bitmap that the reset button shows. At load it is the same object as workingBitmap; a flip
     * reassigns workingBitmap but not this field, so reset returns to the image as loaded.
     */
    private Bitmap unfilteredBitmap;
    private RelativeLayout canvasLayout;

    /**
     * Raw list of ModelFrame objects. Each Firebase change replaces it with a new list in reverse
     * key order, and it is null before the first callback.
     */
    private ArrayList modelFrames;
    ProgressDialog progressDialog;

    ImageView photoView;


    int textColor;
    String textContent;
    Typeface textTypeface;


    /**
     * Z-order record of added StickerView objects, where the last element is treated as the front
     * one.
     */
    private ArrayList stickers;

    /**
     * String that Glide loads the photo from. It comes from the "imageUri" intent extra or from a
     * picker result.
     */
    private String imageUrl;
    /**
     * Source image for every filter and the flip. A null value means no photo is loaded, and
     * several actions then show a "Set Image First" toast instead.
     */
    private Bitmap workingBitmap;

    private String selectedFrameUrl;

    private TextView tabLabelFive, tabLabelFour, tabLabelSix, tabLabelOne, tabLabelThree, tabLabelSeven, tabLabelTwo;

    /**
     * Centers canvasLayout and gives it explicit pixel dimensions. It also reports the same size
     * to the application object, so both agree on the frame size.
     */
    private void resizeCanvas(int w, int h) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        params.width = w;
        params.height = h;
        GardenFrameApplication.getInstance().setFrameSize(w, h);
        canvasLayout.setLayoutParams(params);
        canvasLayout.requestLayout();
    }

    /**
     * Adds a sticker over the whole canvas. A non-null bmp takes precedence; otherwise the
     * drawable resource id is used. The sticker is registered in stickers and becomes the active
     * one.
     */
    private void addSticker(int resource, Bitmap bmp) {
        final StickerView sticker = new StickerView(this);
        if (bmp == null) {
            sticker.setImageResource(resource);
        } else {
            sticker.setBitmap(bmp);
        }
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Deleting must drop the sticker from both the list and the view tree, or the list
                // would keep a detached view.
                stickers.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // If the sticker is already last, it is already in front and nothing changes.
                int pos = stickers.indexOf(stickerView);
                if (pos == stickers.size() - 1) {
                    return;
                }

                // Moves the sticker to the end of the list. For example, [a, b, c] bringing a to
                // front removes index 0 to give [b, c], then adds at index 2 to give [b, c, a].
                // This method changes only the list, not canvasLayout's child order.
                StickerView s = (StickerView) stickers.remove(pos);
                stickers.add(stickers.size(), s);
            }

            @Override
            public void onSelected(StickerView stickerView) {
                // Switches edit mode from the previous active sticker to the tapped one, so only
                // one sticker shows its edit state at a time.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                stickerView.setInEdit(true);
            }
        });

        // MATCH_PARENT lets the sticker draw and be dragged anywhere within the canvas.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        canvasLayout.addView(sticker, params);
        stickers.add(sticker);
        // The new sticker becomes active, which turns edit mode off on whichever sticker was
        // active before.
        selectSticker(sticker);
    }

    private boolean hasStoragePermission() {
        return AppHelper.getInstance(this).hasStoragePermission();
    }

    /**
     * Passes the whole bitmap through an identity 1:1 scale with filtering on, so the result has
     * the input's width and height.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0F, 1.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // mode 1 flips vertically, mode 2 horizontally; any other mode gives null
    public static Bitmap flipBitmap(Bitmap bitmap, int mode) {
        // A negative scale is mapped back into positive coordinates by createBitmap, so a 640x480
        // input flipped either way is still 640x480.
        Matrix matrix = new Matrix();
        if (mode == 1) {
            matrix.preScale(1.0F, -1.0F);
        } else {
            if (mode != 2) {
                return null;
            }
            matrix.preScale(-1.0F, 1.0F);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Resolves a drawable by its name in this package. getIdentifier returns 0 when no drawable
     * has that name.
     */
    private int getDrawableId(String name) {
        return getResources().getIdentifier(getPackageName() + ":drawable/" + name, null, null);
    }

    /**
     * Any touch on the empty canvas ends sticker editing. Returning false leaves the event
     * unconsumed, so the view's normal touch handling still runs.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        clearActiveSticker();
        return false;
    }

    /**
     * Clears every tab highlight before moving on. SaveFrameTask calls this only after the final
     * bitmap has been cached.
     */
    private void openEditor() {
        resetTabs(null);
        Intent editIntent = new Intent(SingleFrameActivity.this, EditFrameActivity.class);
        startActivity(editIntent);
    }

    /**
     * Snapshots the current text sticker's style. It is read back through getTextColor,
     * getBackTextColor, getTextTypeface and getTextContent.
     */
    private void storeTextState(int color, int backcolor, Typeface tf, String txt) {
        this.textColor = color;
        textContent = txt;
        textTypeface = tf;
        backTextColor = backcolor;
    }

    /**
     * Hides a visible panel with a slide-out, or shows a hidden one with a slide-in. Visibility is
     * set right after the animation starts. Only tabs one to four have their icon and label
     * restored when their panel closes.
     */
    private void togglePanel(View panel, View tab) {
        if (panel.getVisibility() == View.VISIBLE) {
            final Animation animation = createSlideOutAnimation();
            panel.startAnimation(animation);
            panel.setVisibility(View.GONE);

            // Tabs are identified by reference to the icon view that onClick passes in.
            if (tab == tabIconOne) {
                tabIconOne.setImageResource(R.drawable.effects);
                tabLabelOne.setTextColor(getResources().getColor(R.color.menu_text));
            } else if (tab == tabIconTwo) {
                tabIconTwo.setImageResource(R.drawable.adjust);
                tabLabelTwo.setTextColor(getResources().getColor(R.color.menu_text));
            } else if (tab == tabIconThree) {
                tabIconThree.setImageResource(R.drawable.frame);
                tabLabelThree.setTextColor(getResources().getColor(R.color.menu_text));
            } else if (tab == tabIconFour) {
                tabIconFour.setImageResource(R.drawable.frames);
                tabLabelFour.setTextColor(getResources().getColor(R.color.menu_text));
            }
        } else {
            final Animation animation = createSlideInAnimation();
            panel.startAnimation(animation);
            panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the in-app gallery limited to a single image, with camera, video and original-size
     * options off. Its result is handled in onActivityResult.
     */
    private void openImagePicker() {
        gallery.GalleryPicker.from(this).imageLoader(new imageloader.PickerImageLoader()).enableCount(false).maxCount(1).maxImageCount(1).spanCount(4).colors(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorRed), androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.colorRed), false).textColor(Color.parseColor("#ffffff")).spacing(2, 4).showCamera(false).showVideo(false).showOriginal(false).allLabel("All").title("Image Library").limitMessage("Do not select more then one").emptyMessage("Nothing Selected").start();
    }

    /**
     * Adds TextEditorFragment into R.id.container and onto the back stack, so a back press can pop
     * it. edit is true only when editing currentText.
     */
    private void showTextEditor(boolean edit) {
        getSupportFragmentManager().beginTransaction().add(R.id.container, TextEditorFragment.newInstance(edit)).addToBackStack(TextEditorFragment.class.getName()).commit();
    }

    /**
     * Slides a panel in from one parent width to the right to its resting place over 500 ms.
     */
    private Animation createSlideInAnimation() {
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0F, TranslateAnimation.RELATIVE_TO_PARENT, 0.0F, TranslateAnimation.RELATIVE_TO_PARENT, 0.0F, TranslateAnimation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(500L);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Mirror of the slide-in: moves from the resting place to one parent width right over 500 ms.
     */
    private Animation createSlideOutAnimation() {
        Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0F, TranslateAnimation.RELATIVE_TO_PARENT, 1.0F, TranslateAnimation.RELATIVE_TO_PARENT, 0.0F, TranslateAnimation.RELATIVE_TO_PARENT, 0.0F);
        animation.setDuration(500L);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Below Android Q, an already granted storage permission goes straight to the in-app picker.
     * Otherwise, and always on Q and later, AppHelper.openGallery is tried first. A true return
     * ends the method; false falls back to the in-app picker. For example, API 28 with permission
     * skips openGallery, while API 30 always tries it.
     */
    private void requestImagePick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!this.hasStoragePermission()) {
                // adsEnabledFlag is cleared around the gallery launch and set back to true only
                // when openGallery returns false.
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

        this.openImagePicker();
    }

    /**
     * Does nothing for a panel that is already hidden, so callers can hide every other panel
     * without checking first.
     */
    private void hidePanel(View panel) {
        if (panel.getVisibility() == View.VISIBLE) {
            final Animation animation = createSlideOutAnimation();
            panel.startAnimation(animation);
            panel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the selection on the current text sticker, if there is one.
     */
    private void deselectText() {
        if (SingleFrameActivity.currentText != null) {
            SingleFrameActivity.currentText.deselect(SingleFrameActivity.currentText);
        }
    }

    /**
     * Reverses the list in place; loadModelFrames uses it to put the last key first.
     */
    private void reverseList(List list) {
        Collections.reverse(list);
    }

    /**
     * Shows a bitmap in photoView without changing workingBitmap, so previews never compound.
     */
    private void showPreview(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Ends sticker editing and deselects text first, so the capture is drawn with no sticker in
     * edit mode and no text selected. It then pins canvasLayout to its cached pixel size, draws it
     * into a fresh bitmap and hands that to SaveFrameTask.
     */
    private void saveFrame() {
        clearActiveSticker();
        deselectText();
        // Turning the drawing cache off and on again discards any earlier cache, so
        // getDrawingCache builds from the current state.
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.setDrawingCacheEnabled(true);
        final Bitmap frame = canvasLayout.getDrawingCache();
        // Replaces MATCH_PARENT or WRAP_CONTENT, which are negative constants, with real pixel
        // sizes. The width and height read below are then usable by createBitmap. For example, a
        // 1080x1350 cache gives a 1080x1350 ARGB_8888 bitmap of 5,832,000 bytes.
        resizeCanvas(frame.getWidth(), frame.getHeight());
        System.gc();
        try {
            final int w = canvasLayout.getLayoutParams().width;
            final int h = canvasLayout.getLayoutParams().height;
            final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bmp);
            // Lays the view out again at its current bounds after the size change, so draw uses
            // up-to-date children positions.
            canvasLayout.layout(canvasLayout.getLeft(), canvasLayout.getTop(), canvasLayout.getRight(), canvasLayout.getBottom());
            canvasLayout.draw(canvas);
            // Caching happens in doInBackground, off the UI thread.
            new SaveFrameTask().execute(new Bitmap[]{bmp});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all seven tab icons and labels to their normal state, then highlights the tab
     * matching current. Passing null clears every highlight. The first tab is matched against the
     * panelOne container, because onClick passes that view.
     */
    private void resetTabs(View current) {

        tabIconOne.setImageResource(R.drawable.effects);
        tabIconTwo.setImageResource(R.drawable.adjust);
        tabIconThree.setImageResource(R.drawable.frame);
        tabIconFour.setImageResource(R.drawable.frames);
        tabIconFive.setImageResource(R.drawable.camera);
        tabIconSix.setImageResource(R.drawable.flip);
        tabIconSeven.setImageResource(R.drawable.text);
        tabTextColorReset();

        if (current != null) {
            if (current == tabLayoutSix) {
                tabIconSix.setImageResource(R.drawable.flip_select);
                tabLabelSix.setTextColor(getResources().getColor(R.color.colorAccent));
            } else if (current == panelOne) {
                tabIconOne.setImageResource(R.drawable.effects_select);
                tabLabelOne.setTextColor(getResources().getColor(R.color.colorAccent));
            } else if (current == tabLayoutTwo) {
                tabIconTwo.setImageResource(R.drawable.adjust_select);
                tabLabelTwo.setTextColor(getResources().getColor(R.color.colorAccent));
            } else if (current == tabLayoutThree) {
                tabIconThree.setImageResource(R.drawable.frame_select);
                tabLabelThree.setTextColor(getResources().getColor(R.color.colorAccent));
            } else if (current == tabLayoutFour) {
                tabIconFour.setImageResource(R.drawable.frames_select);
                tabLabelFour.setTextColor(getResources().getColor(R.color.colorAccent));
            } else if (current == tabLayoutFive) {
                tabIconFive.setImageResource(R.drawable.camera_select);
                tabLabelFive.setTextColor(getResources().getColor(R.color.colorAccent));
            } else if (current == tabLayoutSeven) {
                tabIconSeven.setImageResource(R.drawable.text_select);
                tabLabelSeven.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }

    }

    /**
     * Sets every tab label back to the menu_text color.
     */
    private void tabTextColorReset() {
        tabLabelFour.setTextColor(getResources().getColor(R.color.menu_text));
        tabLabelFive.setTextColor(getResources().getColor(R.color.menu_text));
        tabLabelSix.setTextColor(getResources().getColor(R.color.menu_text));
        tabLabelOne.setTextColor(getResources().getColor(R.color.menu_text));
        tabLabelThree.setTextColor(getResources().getColor(R.color.menu_text));
        tabLabelSeven.setTextColor(getResources().getColor(R.color.menu_text));
        tabLabelTwo.setTextColor(getResources().getColor(R.color.menu_text));
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one is turned off before the new
     * one is turned on.
     */
    private void selectSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * A new adapter is built on each Firebase update, so the list always reflects the latest
     * modelFrames.
     */
    private void showModelFrames() {
        final ModelFrameAdapter adapter = new ModelFrameAdapter(modelFrames);
        this.framePanel.setAdapter(adapter);
    }

    /**
     * Restyles currentText. The typeface is kept when tf is null. The text is replaced only when
     * color is non-zero; with color 0 the color is still set to 0, but the text stays unchanged.
     */
    public void applyTextStyle(int color, int backcolor, Typeface tf, String text) {
        if (SingleFrameActivity.currentText != null) {
            currentText.setTextColor(color);
            if (tf != null) {
                currentText.setTypefaceN(tf);
            }
            currentText.setBackTextColor(backcolor);
            if (color != 0) {
                currentText.setText(text);
            }
        }
    }

    /**
     * Creates a text sticker and makes it currentText after deselecting the previous one. A color
     * of 0 becomes -1, which is opaque white (0xFFFFFFFF). A bgColor of 0 leaves the sticker's
     * default background. The sticker handles its own touches.
     */
    public void addTextSticker(int color, int bgColor, Typeface typeface, String text) {

        TextSticker sticker = new TextSticker(this);
        sticker.setText(text);
        if (typeface != null) {
            sticker.setTypefaceN(typeface);
        }
        if (bgColor != 0) {
            sticker.setBackTextColor(bgColor);
        }
        if (color == 0) {
            color = -1;
        }
        sticker.setTextColor(color);
        deselectText();
        sticker.setOnTouchListener(sticker);
        canvasLayout.addView(sticker);
        currentText = sticker;
    }

    /**
     * Returns the background color stored by storeTextState.
     */
    public int getBackTextColor() {
        return backTextColor;
    }

    /**
     * Returns the text color stored by storeTextState.
     */
    public int getTextColor() {
        return textColor;
    }

    /**
     * Returns the text stored by storeTextState.
     */
    public String getTextContent() {
        return textContent;
    }

    /**
     * Listens on the AppHelper.singleFramesChild node ordered by key. addValueEventListener fires
     * on every change, and each call rebuilds modelFrames and its adapter. Children with keys k1,
     * k2, k3 end up as k3, k2, k1. A cancelled listener leaves the last list in place.
     */
    public void loadModelFrames() {

        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().child(AppHelper.singleFramesChild).orderByKey().addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                modelFrames = new ArrayList();
                List tempList = new ArrayList();
                final Iterator iterator = dataSnapshot.getChildren().iterator();
                while (iterator.hasNext()) {
                    // Maps each child snapshot onto a ModelFrame instance.
                    ModelFrame frame = (ModelFrame) ((com.google.firebase.database.DataSnapshot) iterator.next()).getValue(ModelFrame.class);
                    tempList.add(frame);
                }
                if (tempList.size() > 0) {
                    reverseList(tempList);
                    modelFrames.addAll(tempList);
                }
                showModelFrames();
            }
        });
    }

    /**
     * Runs the filter on a GPUImage built from workingBitmap and shows only the result. Because
     * the source is always workingBitmap, each slider step re-renders from the same base instead
     * of stacking on the last preview.
     */
    public void applyFilter(final FilterUtil.FilterType type, float intensity) {
        if (workingBitmap != null) {
            final GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(workingBitmap);
            gpuImage.setFilter(FilterUtil.createFilter(this, type, intensity));
            showPreview(gpuImage.getBitmapWithFilterApplied());
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the overload above, using FilterUtil's filter for the type without an intensity
     * argument.
     */
    public void applyFilter(final FilterUtil.FilterType type) {
        if (workingBitmap != null) {
            final GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(workingBitmap);
            gpuImage.setFilter(FilterUtil.createFilter(this, type));
            showPreview(gpuImage.getBitmapWithFilterApplied());
        } else {
            Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the typeface stored by storeTextState.
     */
    public Typeface getTextTypeface() {
        return textTypeface;
    }

    /**
     * Removes the current text sticker from the canvas and forgets it; nothing happens when there
     * is none.
     */
    public void removeText() {
        if (currentText != null) {
            canvasLayout.removeView(currentText);
            currentText = null;
        }

    }

    /**
     * Adds the fullscreen window flag and pops the top back stack entry. From onBackPressed, that
     * entry is the open TextEditorFragment.
     */
    public void enterFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Requests the photo at a 640x480 target size, and get() waits for the result. Any exception
     * from the load or the wait is caught and printed, so workingBitmap stays as it was.
     */
    public void loadImage() {
        try {
            com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap().load(imageUrl).listener(new RequestListener<Bitmap>() {
                // Runs on the UI thread. It keeps the delivered bitmap, derives workingBitmap from
                // it and shows the original. workingBitmap and unfilteredBitmap are the same
                // object at this point.
                private void showBitmap(Bitmap bitmap) {
                    loadedBitmap = bitmap;
                    if (loadedBitmap != null) {
                        workingBitmap = copyBitmap(loadedBitmap);
                        unfilteredBitmap = workingBitmap;
                        photoView.setImageBitmap(loadedBitmap);
                    }
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                    // Returning false lets Glide continue its normal failure handling after the
                    // toast.
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap bitmap, final Object model, final Target<Bitmap> target, DataSource dataSource, final boolean isFirstResource) {
                    // The ready callback may not run on the main thread, so view updates are
                    // posted with runOnUiThread.
                    runOnUiThread(() -> showBitmap(bitmap));
                    return false;
                }
            }).submit(640, 480).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the stored values back to both bars. A change in progress fires their listeners,
     * which reapply brightness and contrast. It is skipped while no image is loaded.
     */
    public void restoreSliders() {
        clearActiveSticker();
        if (workingBitmap != null) {
            brightnessBar.setProgress(brightness);
            contrastBar.setProgress(contrast);
        }
    }

    /**
     * Shows a progress dialog, applies the filter for the tapped button synchronously, then
     * dismisses the dialog 1000 ms later. btnReset shows unfilteredBitmap instead of filtering. An
     * id not listed here only shows and hides the dialog.
     */
    public void buttonClicked(View v) {
        if (workingBitmap != null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Applying Effect");
            progressDialog.show();
            if (v.getId() == R.id.btnReset) {
                showPreview(unfilteredBitmap);
            } else if (v.getId() == R.id.btnLOOKUPAMATORKA) {
                applyFilter(FilterUtil.FilterType.LOOKUP_AMATORKA);
            } else if (v.getId() == R.id.btnCOLORBALANCE) {
                applyFilter(FilterUtil.FilterType.COLOR_BALANCE);
            } else if (v.getId() == R.id.btnCONTRAST) {
                applyFilter(FilterUtil.FilterType.CONTRAST);
            } else if (v.getId() == R.id.btnEMBOSS) {
                applyFilter(FilterUtil.FilterType.EMBOSS);
            } else if (v.getId() == R.id.btnEXPOSURE) {
                applyFilter(FilterUtil.FilterType.EXPOSURE);
            } else if (v.getId() == R.id.btnFALSECOLOR) {
                applyFilter(FilterUtil.FilterType.FALSE_COLOR);
            } else if (v.getId() == R.id.btnGAMMA) {
                applyFilter(FilterUtil.FilterType.GAMMA);
            } else if (v.getId() == R.id.btnHAZE) {
                applyFilter(FilterUtil.FilterType.HAZE);
            } else if (v.getId() == R.id.btnLEVELSMINMAX) {
                applyFilter(FilterUtil.FilterType.LEVELS_FILTER_MIN);
            } else if (v.getId() == R.id.btnHUE) {
                applyFilter(FilterUtil.FilterType.HUE);
            } else if (v.getId() == R.id.btnKUWAHARA) {
                applyFilter(FilterUtil.FilterType.KUWAHARA);
            } else if (v.getId() == R.id.btnMONOCHROME) {
                applyFilter(FilterUtil.FilterType.MONOCHROME);
            } else if (v.getId() == R.id.btnPOSTERIZE) {
                applyFilter(FilterUtil.FilterType.POSTERIZE);
            } else if (v.getId() == R.id.btnSATURATION) {
                applyFilter(FilterUtil.FilterType.SATURATION);
            } else if (v.getId() == R.id.btnSEPIA) {
                applyFilter(FilterUtil.FilterType.SEPIA);
            } else if (v.getId() == R.id.btnSHARPEN) {
                applyFilter(FilterUtil.FilterType.SHARPEN);
            } else if (v.getId() == R.id.btnTONECURVEMANUAL) {
                applyFilter(FilterUtil.FilterType.TONE_CURVE);
            } else if (v.getId() == R.id.btnVIGNETTE) {
                applyFilter(FilterUtil.FilterType.VIGNETTE);
            }
            final SingleFrameActivity activiy = this;
            // A no-argument Handler posts to the current thread's looper, so the dismissal runs on
            // this thread one second later.
            new Handler().postDelayed(() -> activiy.dismissProgress(), 1000);
        } else {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Closes the dialog created by the most recent buttonClicked call.
     */
    private void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Turns edit mode off but keeps the activeSticker reference, so the next selectSticker can
     * still switch it off safely.
     */
    public void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }

    }

    /**
     * Copies the current sticker's style into the text fields, then opens the editor in edit mode.
     * It does nothing when no text sticker exists.
     */
    public void editCurrentText() {
        if (currentText != null) {
            storeTextState(currentText.getTextColor(),
                    currentText.getBackTextColor(), currentText.getTypeFace(), currentText.getText());
            showTextEditor(true);
        }
    }

    /**
     * Acts only on RESULT_OK. The result first goes through AppHelper's picker handling, then
     * request code 27 is checked separately. The camera tab icon is restored for every result,
     * including cancellations.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            AppHelper.getInstance(this).handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onCanceled(MediaSource source) {
                }

                @Override
                public void onImagePickerError(Throwable throwable, MediaSource source) {
                    throwable.printStackTrace();
                }

                @Override
                public void onMediaFilesPicked(MediaFile[] files, MediaSource source) {
                    if (files.length > 0) {
                        if (requestCode == AppHelper.PICK_REQUEST) {
                            imageUrl = Uri.fromFile(files[0].getFile()).toString();
                            if (imageUrl != null) {
                                // If the bars were not already at 0, their listeners fire and
                                // reset the brightness and contrast fields.
                                brightnessBar.setProgress(0);
                                contrastBar.setProgress(0);
                                loadImage();
                            }
                        }
                    } else {
                        // An empty file array is reported as a denied all-files-access permission.
                        Toast.makeText(SingleFrameActivity.this, R.string.all_files_access_permission_denied, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (requestCode == 27 && resultCode == RESULT_OK) {
                // Request code 27 returns a list of Uris under the "intent_path" extra; only the
                // first one is used.
                ArrayList<Uri> list = data.getParcelableArrayListExtra("intent_path");
                if (list.size() > 0) {
                    imageUrl = list.get(0).toString();
                    if (imageUrl != null) {
                        brightnessBar.setProgress(0);
                        // Glide shows the picked image in photoView directly, while loadImage also
                        // sets up the bitmaps used for editing.
                        com.bumptech.glide.Glide.with(this).load(imageUrl).into(photoView);
                        loadImage();
                    }
                }
            }
        }

        // Restores the normal camera icon, since the tab-five highlight was set when picking
        // began.
        tabIconFive.setImageResource(R.drawable.camera);
    }

    /**
     * Clears tab highlights, then closes the first visible panel in the order one, two, three,
     * frames. With no panel open, it pops the text editor if that fragment is showing. Otherwise
     * it clears currentText and leaves the activity.
     */
    @Override
    public void onBackPressed() {
        resetTabs(null);
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (panelOne.getVisibility() == View.VISIBLE) {
            hidePanel(panelOne);
        } else if (panelTwo.getVisibility() == View.VISIBLE) {
            hidePanel(panelTwo);
        } else if (panelThree.getVisibility() == View.VISIBLE) {
            hidePanel(panelThree);
        } else if (framePanel.getVisibility() == View.VISIBLE) {
            hidePanel(framePanel);
        } else {
            if (fragment instanceof TextEditorFragment) {
                enterFullscreen();
            } else {
                SingleFrameActivity.currentText = null;
                super.onBackPressed();
            }
        }
    }

    /**
     * Ends sticker editing, then handles the tapped tab. Each panel case hides every other panel
     * before toggling its own, so at most one panel is open after any click.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        clearActiveSticker();
        switch (v.getId()) {
            case R.id.panelOne:
                // The effects panel needs a loaded photo, since its sliders filter workingBitmap.
                if (workingBitmap != null) {
                    resetTabs(panelOne);
                    hidePanel(framePanel);
                    hidePanel(panelThree);
                    hidePanel(panelTwo);
                    togglePanel(panelOne, tabIconOne);
                    // The bars are reset to the stored fields. Listeners fire only if a value
                    // actually differs.
                    brightnessBar.setProgress(brightness);
                    contrastBar.setProgress(contrast);
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.panelTwo:
                resetTabs(tabLayoutTwo);
                hidePanel(framePanel);
                hidePanel(panelThree);
                hidePanel(panelOne);
                togglePanel(panelTwo, tabIconTwo);
                return;
            case R.id.panelThree:
                resetTabs(tabLayoutThree);
                hidePanel(framePanel);
                hidePanel(panelTwo);
                hidePanel(panelOne);
                togglePanel(panelThree, tabIconThree);
                return;
            case R.id.panelFour:
                resetTabs(tabLayoutFour);
                hidePanel(panelTwo);
                hidePanel(panelThree);
                hidePanel(panelOne);
                togglePanel(framePanel, tabIconFour);
                return;
            case R.id.panelFive:
                resetTabs(tabLayoutFive);
                hidePanel(framePanel);
                hidePanel(panelThree);
                hidePanel(panelTwo);
                hidePanel(panelOne);
                // Starts image picking; the camera tab stays highlighted until onActivityResult
                // resets its icon.
                requestImagePick();
                return;

            case R.id.panelSix:
                if (workingBitmap != null) {
                    final ImageView image
                            = photoView;
                    // Takes whatever photoView currently shows, including a filter preview. The
                    // drawable must be a BitmapDrawable for this cast to succeed.
                    Bitmap realImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
                    Bitmap newBitmap = flipBitmap(realImage, 2);
                    photoView.setImageBitmap(newBitmap);
                    // The flipped image becomes the new filter source. unfilteredBitmap is left
                    // pointing at the pre-flip bitmap.
                    workingBitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
                    hidePanel(panelTwo);
                    hidePanel(panelThree);
                    hidePanel(panelOne);
                    hidePanel(framePanel);
                    resetTabs(tabLayoutSix);
                } else {
                    Toast.makeText(getApplicationContext(), "Set Image First", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.panelSeven:
                resetTabs(tabLayoutSeven);
                hidePanel(framePanel);
                hidePanel(panelThree);
                hidePanel(panelOne);
                hidePanel(panelTwo);
                // Opens the text editor for a new text sticker, not for editing currentText.
                showTextEditor(false);
        }
    }

    /**
     * Binds views and listeners, loads the photo from the "imageUri" extra and the frame from the
     * "Drawable" extra, and fetches model frames. photoView is hidden until the frame finishes
     * loading, so the photo never appears without its frame.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Photo Frame");

        // Lets file:// URIs be handed to other apps on Android 7+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by name and invoked with a null receiver because it is
                // static. Any failure is printed and ignored.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        canvasLayout = findViewById(R.id.mainImageLayout);

        backgroundView = findViewById(R.id.backgroundView);
        photoView = findViewById(R.id.mainImageView);
        tabIconTwo = findViewById(R.id.tabIconTwo);
        tabIconOne = findViewById(R.id.tabIconOne);
        brightnessBar = findViewById(R.id.sb_brightness);
        contrastBar = findViewById(R.id.sbContrast);
        tabIconSeven = findViewById(R.id.tabIconSeven);
        tabIconFour = findViewById(R.id.tabIconFour);
        tabIconFive = findViewById(R.id.tabIconFive);
        panelTwo = findViewById(R.id.panelTwoContainer);
        panelThree = findViewById(R.id.panelThreeContainer);
        loadingBar = findViewById(R.id.sampleBar);

        tabLayoutTwo = findViewById(R.id.panelTwo);
        tabLayoutSeven = findViewById(R.id.panelSeven);
        tabLayoutThree = findViewById(R.id.panelThree);
        tabLayoutOne = findViewById(R.id.panelOne);
        tabLayoutSix = findViewById(R.id.panelSix);
        tabLayoutFour = findViewById(R.id.panelFour);
        tabLayoutFive = findViewById(R.id.panelFive);

        tabLabelFour = findViewById(R.id.tabLabelFour);
        tabLabelFive = findViewById(R.id.tabLabelFive);
        tabLabelSix = findViewById(R.id.tabLabelSix);
        tabLabelOne = findViewById(R.id.tabLabelOne);
        tabLabelThree = findViewById(R.id.tabLabelThree);
        tabLabelSeven = findViewById(R.id.tabLabelSeven);
        tabLabelTwo = findViewById(R.id.tabLabelTwo);

        panelOne = findViewById(R.id.panelOneContainer);
        photoView.setOnTouchListener(new FrameTouchListener(this));
        final RecyclerView resourceList = findViewById(R.id.resourcesList);
        tabIconThree = findViewById(R.id.tabIconThree);
        tabIconSix = findViewById(R.id.tabIconSix);
        framePanel = findViewById(R.id.panelFrames);
        // A touch on the canvas outside a sticker ends sticker editing.
        this.canvasLayout.setOnTouchListener((v, event) -> onCanvasTouch(v, event));


        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        framePanel.setLayoutManager(linearLayoutManager);
        final LinearLayoutManager resourceLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        resourceList.setLayoutManager(resourceLayoutManager);
        // Thumbnails of bundled frames come from AppHelper.getFrameNames(); tapping one adds it as
        // a sticker.
        resourceList.setAdapter(new ResourceFrameAdapter(AppHelper.getFrameNames()));
        final int space = getResources().getDimensionPixelSize(R.dimen.space_small);
        resourceList.addItemDecoration(new SpacingDecoration(space));
        // The frames panel starts hidden and is shown by tab four.
        framePanel.setVisibility(View.GONE);
        framePanel.addItemDecoration(new SpacingDecoration(space));
        final AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                brightness = progress;
                // Brightness is a color filter on photoView, so no bitmap is rewritten. The saved
                // capture still includes it, because the view is drawn as displayed.
                photoView.setColorFilter(ColorUtil.brightnessFilter(brightness));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                contrast = progress;
                // Each contrast step re-renders from workingBitmap and replaces photoView's
                // bitmap. The brightness color filter on the view stays in effect on top.
                applyFilter(FilterUtil.FilterType.CONTRAST, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        tabLayoutSeven.setOnClickListener(this);
        tabLayoutTwo.setOnClickListener(this);
        tabLayoutThree.setOnClickListener(this);
        tabLayoutOne.setOnClickListener(this);
        tabLayoutSix.setOnClickListener(this);
        tabLayoutFour.setOnClickListener(this);
        tabLayoutFive.setOnClickListener(this);

        final Intent callerIntent = getIntent();
        final String url = callerIntent.getStringExtra("Drawable");
        imageUrl = callerIntent.getStringExtra("imageUri");
        loadImage();
        // Hidden until the frame background is ready; the listener below shows it again.
        photoView.setVisibility(View.GONE);



        com.bumptech.glide.Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                     // Once the frame is displayed, the photo is shown and the loading spinner
                     // hidden.
                     photoView.setVisibility(View.VISIBLE);
                     loadingBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure photoView stays hidden; only a toast is shown.
                        Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                        return false;
                    }
                })
                .into(backgroundView);

        // Created before any sticker can be added, since addSticker and its listeners read this
        // list.
        this.stickers = new ArrayList();
        loadModelFrames();
        // Records this screen's frame type in DualFrameActivity's static field.
        DualFrameActivity.frameType = "single";

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_preview, which holds the save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field so it no longer refers to a view of this destroyed activity.
        currentText = null;
    }

    /**
     * Save closes every panel before capturing the canvas. Home behaves like the back button.
     * Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.save) {
            hidePanel(framePanel);
            hidePanel(panelOne);
            hidePanel(panelThree);
            hidePanel(panelTwo);
            saveFrame();
        }
        else {
            if (id == android.R.id.home) {
                onBackPressed();
            }
        }

        return true;
    }

    /**
     * Lists bundled frame drawables by name. Each thumbnail loads the drawable resolved from its
     * name, and tapping one adds it to the canvas as a sticker.
     */
    public class ResourceFrameAdapter extends RecyclerView.Adapter {
        ArrayList items;

        ResourceFrameAdapter(ArrayList list) {
            this.items = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            final View root = layoutInflater.inflate(R.layout.item_frame_thumb, parent, false);
            return new ResourceViewHolder(root);
        }

        @Override
        public int getItemCount() {
            // Item count follows the list of frame names passed in.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ResourceViewHolder) {
                final ResourceViewHolder viewHolder = (ResourceViewHolder) holder;
                // Resolves the name the same way as getDrawableId, giving 0 when no drawable
                // matches.
                final int drawable = getResources().getIdentifier(getPackageName() + ":drawable/" + (String) items.get(position), null, null);
                com.bumptech.glide.Glide.with(SingleFrameActivity.this).load(drawable).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The spinner is hidden on both success and failure, so it never stays
                        // visible on a finished load.
                        viewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        viewHolder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(viewHolder.imageView);
            }
        }

        class ResourceViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            ResourceViewHolder(View root) {
                super(root);
                this.imageView = root.findViewById(R.id.thumbnail);
                this.progressBar = root.findViewById(R.id.loadingBar);
                // Only the thumbnail image reacts to taps, not the whole item.
                imageView.setOnClickListener(v-> onPick(v));
            }

            private void onPick(View v) {
                // Reads the position at tap time, so the sticker matches the item currently bound
                // to this holder.
                final int frame = getDrawableId((String) items.get(getAdapterPosition()));
                addSticker(frame, null);
            }
        }
    }

    /**
     * Shows thumbnails of the Firebase frames. Tapping one loads that frame's full URL into
     * backgroundView. It holds the list passed at construction, and loadModelFrames builds a new
     * adapter for each new list.
     */
    class ModelFrameAdapter extends RecyclerView.Adapter {
        private ModelFrameAdapter(ArrayList data) {
            frames = data;
            if (inflater == null) {
                // The inflater is taken from the application context and reused for every view
                // holder.
                inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            }
        }

        final SingleFrameActivity activity = SingleFrameActivity.this;
        LayoutInflater inflater;
        private ArrayList frames;

        @Override
        public int getItemCount() {
            return frames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ModelViewHolder holder = (ModelViewHolder) viewHolder;
            final ModelFrame frame = (ModelFrame) frames.get(position);
            // Holders are recycled, so the old thumbnail is cleared and the spinner shown before
            // the new load.
            holder.thumbnail.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);

            // Loads the thumbnail URL returned by getFthumburl into the item; the spinner hides
            // when the load ends either way.
            com.bumptech.glide.Glide.with(SingleFrameActivity.this).load(frame.getFthumburl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.thumbnail);

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View v = inflater.inflate(R.layout.item_frame_thumb, viewGroup, false);
            ModelViewHolder holder = new ModelViewHolder(v);
            return holder;
        }
        class ModelViewHolder extends RecyclerView.ViewHolder {
            final ModelFrameAdapter adapter = ModelFrameAdapter.this;
            ImageView thumbnail;
            ProgressBar progressBar;


            private ModelViewHolder(View view) {
                super(view);

                progressBar = view.findViewById(R.id.loadingBar);
                thumbnail = view.findViewById(R.id.thumbnail);
                // The whole item view is clickable, unlike ResourceFrameAdapter, where only the
                // image is.
                view.setOnClickListener(u->onFrameClick(u));
            }

            /**
             * Stores the tapped frame's URL, shows the loading bar and hides photoView, then loads
             * the frame into backgroundView. An ImageLoadListener given this holder observes the
             * load.
             */
            private void onFrameClick(View v) {
                final ModelFrame frame = (ModelFrame) frames.get(getAdapterPosition());
                final String furl = frame.getUrl();


                selectedFrameUrl = furl;
                loadingBar.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);
                com.bumptech.glide.Glide.with(SingleFrameActivity.this).load(selectedFrameUrl).listener(new ImageLoadListener(this)).into(backgroundView);

            }
        }
    }

    /**
     * Caches the rendered frame off the UI thread. On success it opens the editor; on failure it
     * asks the user to try again.
     */
    private class SaveFrameTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try {
                final GardenFrameApplication app = GardenFrameApplication.getInstance();
                // The application cache is cleared before the new bitmap is stored under
                // "FrameFinal".
                app.clearCache();
                app.cacheBitmap("FrameFinal", params[0]);
                return true;
            } catch (Exception e) {
                // Any exception while caching becomes false, which onPostExecute reports with a
                // toast.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            // Runs on the UI thread after doInBackground, so starting the editor activity here is
            // allowed.
            if (saved) {
                openEditor();
            } else {
                Toast.makeText(getApplicationContext(), "please try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
