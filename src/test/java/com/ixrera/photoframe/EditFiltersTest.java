/*
 * Runs the editor and filters screens under Robolectric from app launch, with a 300 x 200 frame
 * cached as "FrameFinal" in GardenFrameApplication in place of what the frame screens would
 * produce. The tests add border, overlay and scratch layers, flip the frame, save through the
 * MediaStore and the interstitial, and apply filters. Some of this work runs on real background
 * threads, so await alternates real sleeps with looper time. Filters_Act reads the cached frame,
 * and after an OK result the editor shows the bitmap Filters_Act cached back. The @After method
 * undoes any ad switches a test makes, since both live in static state.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrera.photoframe.filters.Filters_Act;
import com.ixrera.photoframe.filters.ImgView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import effects.EffectTable;

@RunWith(RobolectricTestRunner.class)
public class EditFiltersTest {
    /**
     * The right half of the test frame; the flip and filter checks look for it at the right edge.
     */
    static final int RED = Color.rgb(200, 50, 50);

    @After
    public void adsBackOn() throws Exception {
        GardenFrameApplication.showAds = true;
        AppRun.failAds(false);
    }

    /** From the start; the editor's save caches a 300x200 frame (blue left, red right) and opens Edit frame. */
    static EditFrameActivity openEditor() {
        MainActivity main = AppRun.startToMain();
        Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        frame.eraseColor(RED);
        Canvas canvas = new Canvas(frame);
        // The clip limits the next drawColor to x 0 to 149, so the left half turns blue and the
        // right half stays RED.
        canvas.clipRect(0, 0, 150, 200);
        canvas.drawColor(Color.BLUE);
        // Cached under the key that both the editor and Filters_Act read.
        GardenFrameApplication.getInstance().cacheBitmap("FrameFinal", frame);
        return (EditFrameActivity) AppRun.open(new Intent(main, EditFrameActivity.class));
    }

    static SaveActivity saveFromEditor(EditFrameActivity edit) {
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        AppRun.idle(100);
        // The editor moves on only from onAdClosed, so the Save screen's start is there to follow
        // only once the ad is closed.
        AppRun.closeAd();
        return (SaveActivity) AppRun.follow(edit);
    }

    /** The AsyncTasks run on real threads: waits for them, letting the main looper run. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1500 rounds of a 20 ms sleep and 10 ms of looper time, about 30 s of real sleep,
        // before the final assert fails.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppRun.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(Activity a, int tool, int list, int row) {
        // The click goes to the row's thumbnail view, not to the row itself.
        a.findViewById(tool).performClick();
        AppRun.idle(100);
        ((RecyclerView) a.findViewById(list)).getChildAt(row).findViewById(R.id.thumbnail).performClick();
        AppRun.idle(100);
    }

    static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    static Filters_Act openFilters(EditFrameActivity edit) throws Exception {
        edit.findViewById(R.id.Button_next).performClick();
        // Plain starts are recorded with request code -1, which startActivity passes to
        // startActivityForResult; they are skipped until the request for a result, which must
        // carry 50.
        await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        while (started.requestCode == -1) started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(50, started.requestCode);
        Filters_Act filters = (Filters_Act) AppRun.follow(edit);
        // Effect 36 has the last thumbnail; its background changing from the plain one marks all
        // thumbnails as drawn.
        View last = filters.findViewById(EffectTable.viewIds[36]);
        Drawable plain = last.getBackground();
        await(() -> last.getBackground() != plain); // the thumbnails are done
        return filters;
    }

    static void pick(Filters_Act filters, int index) throws Exception {
        filters.findViewById(EffectTable.viewIds[index]).performClick();
        // The progress bar shows while an effect is applied, so its hiding marks the preview as
        // final.
        await(() -> filters.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void editFrameFromTheStart() throws Exception {
        EditFrameActivity edit = openEditor();
        View box = edit.findViewById(R.id.previewContainer);
        // The preview box spans the screen width with the frame's 3:2 shape, height = width × 2 /
        // 3 within 1; a width of 320 gives 213.
        assertEquals(edit.getResources().getDisplayMetrics().widthPixels, box.getWidth());
        assertEquals(box.getWidth() * 2 / 3, box.getHeight(), 1);
        tap(edit, R.id.Button_border, R.id.Panel_border_list, 1);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.borderImage).getVisibility());
        tap(edit, R.id.Button_overlay, R.id.Panel_overlay_list, 1);
        ImageView overlay = edit.findViewById(R.id.overlayImage);
        // Overlay alpha starts at 76 and becomes 127 at progress 50, which matches 255 × 50 / 100
        // with the fraction dropped.
        assertEquals(76, overlay.getImageAlpha());
        ((SeekBar) edit.findViewById(R.id.overlaySeekBar)).setProgress(50);
        assertEquals(127, overlay.getImageAlpha());
        edit.findViewById(R.id.Button_flip).performClick();
        Bitmap flipped = shown(edit.findViewById(R.id.PreviewImage));
        // After the flip, the right half's RED is at the left edge and BLUE at the right: a
        // left-right mirror.
        assertEquals(RED, flipped.getPixel(1, 1));
        assertEquals(Color.BLUE, flipped.getPixel(flipped.getWidth() - 2, 1));
        AppRun.idle(600);
        AppRun.screenshot(edit, "EditFrame");

        SaveActivity save = saveFromEditor(edit);
        // The Save screen gets "No" for isfrom_gallery and a content uri whose authority is
        // "media", the MediaStore registered by startToMain.
        assertEquals("No", save.getIntent().getStringExtra("isfrom_gallery"));
        assertEquals("media", ((Uri) save.getIntent().getParcelableExtra("filepath123")).getAuthority());

        // With failing ads, show calls onAdStarted and then onAdFailed at once, and the editor
        // still starts SaveActivity, with no dialog to close.
        AppRun.failAds(true);
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        AppRun.idle(100);
        assertEquals(SaveActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void filtersFromTheStart() throws Exception {
        EditFrameActivity edit = openEditor();
        Filters_Act filters = openFilters(edit);
        for (int i : new int[]{1, 36}) {
            // Each thumbnail's pixel at 30 % across and 90 % down, (30, 90) on a 100 x 100
            // thumbnail, must be within 8 of EffectTable.colors in red and in blue.
            Bitmap thumb = ((BitmapDrawable) filters.findViewById(EffectTable.viewIds[i]).getBackground()).getBitmap();
            int bar = thumb.getPixel(thumb.getWidth() * 3 / 10, thumb.getHeight() * 9 / 10);
            assertEquals(Color.red(EffectTable.colors[i]), Color.red(bar), 8);
            assertEquals(Color.blue(EffectTable.colors[i]), Color.blue(bar), 8);
        }
        pick(filters, 2);
        ImgView effect = filters.findViewById(R.id.effectView);
        // Effect 2 starts at opacity 191, and the bar at 40 sets 102, which is 255 × 40 / 100
        // rounded down.
        assertEquals(191, effect.getOpacity());
        ((SeekBar) filters.findViewById(R.id.seekBar)).setProgress(40);
        assertEquals(102, effect.getOpacity());
        AppRun.screenshot(filters, "Filters");

        // Saving finishes the screen only after background work, so the test waits for finishing
        // and then expects RESULT_OK.
        filters.findViewById(R.id.saveButton).performClick();
        await(filters::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        Bitmap result = GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        // The result is handed to the editor by hand, and its preview must then hold the very
        // bitmap Filters_Act cached, whose right edge is no longer plain RED.
        shadowOf(edit).receiveResult(new Intent(edit, Filters_Act.class), Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertSame(result, shown(edit.findViewById(R.id.PreviewImage)));
        assertNotEquals(RED, result.getPixel(result.getWidth() - 2, 1));
        AppRun.screenshot(edit, "EditAfterFilters");
    }

    @Test
    public void noneEntriesTakeTheirLayerAway() {
        EditFrameActivity edit = openEditor();
        // Each row holds a tool button, its list, the layer view and the layer's seek bar, with 0
        // where border has no bar.
        int[][] layers = {{R.id.Button_border, R.id.Panel_border_list, R.id.borderImage, 0},
                {R.id.Button_overlay, R.id.Panel_overlay_list, R.id.overlayImage, R.id.overlaySeekBar},
                {R.id.Button_scratches, R.id.Panel_scratches_list, R.id.scratchesImage, R.id.scratchesSeekBar}};
        for (int[] layer : layers) {
            // Row 2 shows the layer; row 0, the none entry, hides it with GONE and sets its bar
            // back to 0.
            tap(edit, layer[0], layer[1], 2);
            assertEquals(View.VISIBLE, edit.findViewById(layer[2]).getVisibility());
            tap(edit, layer[0], layer[1], 0);
            assertEquals(View.GONE, edit.findViewById(layer[2]).getVisibility());
            if (layer[3] != 0) assertEquals(0, ((SeekBar) edit.findViewById(layer[3])).getProgress());
        }
    }

    @Test
    public void filterIndexesMapToTheirEffectsAndZeroGivesTheOriginal() throws Exception {
        EditFrameActivity edit = openEditor();
        Filters_Act filters = openFilters(edit);
        Bitmap original = GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        // A 40 x 30 copy limits each of the 36 filter runs to 1200 pixels.
        Bitmap src = Bitmap.createScaledBitmap(original, 40, 30, true);
        String[] names = {"CreamTint", "BlueTint", "VintageBrown", "BurgundyTint", "IndigoTint", "RoseTone",
                "MintTone", "EmeraldTone", "TealAmber", "PastelWarm", "FadedCool", "SoftFade", "WarmFade",
                "NightCool", "RetroGlow", "HighKey", "LowKeyContrast", "MutedFade", "CoolContrast", "SepiaFade",
                "MoodyDark", "VignetteTexture", "DoubleTexture", "FrameTexture", "SketchTexture", "Oil",
                "ComicSketch", "Sharpen", "GrainOverlay", "FilmTexture", "MatteTone", "PurpleTint",
                "CrossProcess", "Nostalgia", "PaperTexture", "Dusk"};
        // filterSet is private, so reflection fetches the object that holds the apply methods.
        Field set = Filters_Act.class.getDeclaredField("filterSet");
        set.setAccessible(true);
        Object photoFilters = set.get(filters);
        for (int n = 1; n <= 36; n++) {
            // Index n maps to names[n - 1], so n = 3 must match applyVintageBrown pixel for pixel
            // through sameAs.
            Method m = photoFilters.getClass().getDeclaredMethod("apply" + names[n - 1], Bitmap.class);
            m.setAccessible(true);
            assertTrue(names[n - 1], ((Bitmap) m.invoke(photoFilters, src)).sameAs(filters.applyFilter(src, n)));
        }
        // Index 0 returns the cached original itself rather than src, and 37, past the table,
        // returns null.
        assertSame(original, filters.applyFilter(src, 0));
        assertNull(filters.applyFilter(src, 37));
    }

    @Test
    public void backAsksWhileUnsavedAndThePlainImageSavesNothing() throws Exception {
        EditFrameActivity edit = openEditor();
        Filters_Act filters = openFilters(edit);
        // With effect 5 applied, back shows a dialog, and its negative button keeps the screen
        // open.
        pick(filters, 5);
        filters.findViewById(R.id.backButton).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(filters.isFinishing());
        Bitmap before = GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        // Picking 0 brings back the plain image; saving that finishes with RESULT_CANCELED and
        // leaves the same cached bitmap in place.
        pick(filters, 0);
        filters.findViewById(R.id.saveButton).performClick();
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filters).getResultCode());
        assertSame(before, GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal"));

        Filters_Act again = openFilters(edit);
        pick(again, 0);
        // A fresh filters screen showing only the plain image finishes at once on back, without
        // asking.
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void noCachedFrameShowsTheErrorToast() {
        MainActivity main = AppRun.startToMain();
        // With the cache emptied, Filters_Act has no frame to load and shows the toast.
        GardenFrameApplication.getInstance().clearCache();
        ImgView effect = AppRun.open(new Intent(main, Filters_Act.class)).findViewById(R.id.effectView);
        assertEquals("Could not load the image", ShadowToast.getTextOfLatestToast());
        pinch(effect);   // nothing to zoom, and nothing breaks
        EditFrameActivity edit = (EditFrameActivity) AppRun.open(new Intent(main, EditFrameActivity.class));
        // The editor, opened without a frame, answers a flip with the retry toast.
        edit.findViewById(R.id.Button_flip).performClick();
        assertEquals("please try again", ShadowToast.getTextOfLatestToast());
    }

    /** Two fingers 100 pixels apart spreading to 200, in the middle of the view. */
    static void pinch(View v) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Each step holds an action, a pointer count and half the finger distance; 1 << 8 puts
        // pointer index 1 into the action, as ACTION_POINTER_INDEX_SHIFT does, so the second
        // finger goes down.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, 50}, {MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, 50}, {MotionEvent.ACTION_MOVE, 2, 100}};
        for (int[] step : steps) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // The fingers sit on one line at x minus and plus the half distance: 100 apart, then
            // 200.
            at[0].x = x - step[2];
            at[1].x = x + step[2];
            at[0].y = at[1].y = y;
            // Coordinates are view-local, and the event goes straight to v instead of through the
            // window.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void saveWritesWhatTheScreenShowsThroughTheMediaStore() throws Exception {
        EditFrameActivity edit = openEditor();
        // After the overlay is added, the preview box is drawn into a bitmap of its own size as
        // the reference.
        tap(edit, R.id.Button_overlay, R.id.Panel_overlay_list, 1);
        View box = edit.findViewById(R.id.previewContainer);
        Bitmap screen = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(screen));
        Uri uri = saveFromEditor(edit).getIntent().getParcelableExtra("filepath123");
        // The MediaStore row must be named GardenFrame plus digits plus .png, lie under
        // DCIM/GardenPhotoFrame and have type image/png.
        try (Cursor row = edit.getContentResolver().query(uri, new String[]{"_display_name", "relative_path", "mime_type"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertTrue(row.getString(0).matches("GardenFrame\\d+\\.png"));
            assertEquals("DCIM/GardenPhotoFrame", row.getString(1));
            assertEquals("image/png", row.getString(2));
        }
        Bitmap saved;
        try (java.io.InputStream in = edit.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // A copy of the saved picture goes to target/screens for viewing.
        try (FileOutputStream out = new FileOutputStream("target/screens/SavedPicture.png")) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(screen.getWidth(), saved.getWidth());
        assertEquals(screen.getHeight(), saved.getHeight());
        // Samples a 40-pixel grid from (5, 5); a 320 x 213 box gives 8 x 6 points, and each must
        // match in both bitmaps.
        for (int x = 5; x < screen.getWidth(); x += 40) {
            for (int y = 5; y < screen.getHeight(); y += 40) {
                assertEquals(screen.getPixel(x, y), saved.getPixel(x, y));
            }
        }
    }
}
