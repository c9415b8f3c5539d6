/*
 * Drives DualFrameActivity under Robolectric, either from app launch or opened directly with a
 * "Drawable" frame path and a "dir" code. It checks which slot placeholders are visible, what each
 * slot's image shows and what a save caches. expected turns a dir code into the placeholder ids
 * that should show, and shown reads the ids that do, so most checks compare those two sets. pick,
 * tapOnScreen and write act for the user. insertImage puts test pictures into the MediaStore that
 * AppRun.registerHost sets up, so registerHost has to run before any pick.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import sticker.StickerView;
import text.TextSticker;

@RunWith(RobolectricTestRunner.class)
public class DualFrameActivityTest {
    /** A dir code's first letter names slot 1's placeholder, the second slot 2's. */
    static final String FIRST = "cbltr", SECOND = "cbtlr";
    /**
     * Indexed by a letter's position in FIRST: for 't', FIRST.indexOf gives 3, so slot 1's
     * placeholder is imageViewFrameTopMiddle.
     */
    static final int[] FIRST_IDS = {R.id.imageViewFrameLeftTop, R.id.imageViewFrameLeftMiddle, R.id.imageViewFrameLeftBottom, R.id.imageViewFrameTopMiddle, R.id.imageViewFrameBottomLeft};
    /**
     * Indexed by a letter's position in SECOND: for 'b', SECOND.indexOf gives 1, so slot 2's
     * placeholder is imageViewFrameRightMiddle; with the line above, code "tb" expects exactly
     * those two.
     */
    static final int[] SECOND_IDS = {R.id.imageViewFrameRightTop, R.id.imageViewFrameRightMiddle, R.id.imageViewFrameTopRight, R.id.imageViewFrameBottomRight, R.id.imageViewFrameRightBottom};
    /**
     * A path relative to the working directory; it is the opened frame, every frame of the written
     * database and the reference for the saved corner pixel.
     */
    static final String FRAME = "stubs/firebase/dual1.png";
    /**
     * The fourteen dir codes, written into the test database in this order; the one-letter "c" is
     * read by expected as "cc".
     */
    static final String[] CODES = {"c", "bb", "bc", "bt", "cb", "cl", "cr", "ct", "lc", "lr", "rl", "tb", "tc", "tt"};

    @Test
    public void dualFrameFromTheStart() throws Exception {
        MainActivity main = AppRun.startToMain();
        main.findViewById(R.id.button1).performClick();
        AppRun.idle(500);
        // The latest dialog is closed through its "Close" text, and only after that is the next
        // started screen followed.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close").performClick();
        AppRun.idle(500);
        SelectFrameActivity select = (SelectFrameActivity) AppRun.follow(main);
        ((RecyclerView) select.findViewById(R.id.frameList)).getChildAt(0).performClick();
        DualFrameActivity dual = (DualFrameActivity) AppRun.follow(select);
        // The test expects the first listed frame to carry code "tb", so only TopMiddle and
        // RightMiddle may be visible.
        assertEquals(expected("tb"), shown(dual));
        AppRun.screenshot(dual, "DualFrame_open");

        // Slot 1 gets the red-left, green-right picture, so pixel 0 of its first row is red, and
        // only slot 2's placeholder stays visible.
        pick(dual, dual.firstPreview, insertImage(Color.RED, Color.GREEN));
        assertEquals(Color.RED, px(dual.firstPreview, 0));
        assertEquals(Set.of(R.id.imageViewFrameRightMiddle), shown(dual));

        dual.findViewById(R.id.panel_four).performClick();
        RecyclerView frames = dual.findViewById(R.id.fragmentRecyclerList);
        frames.getChildAt(3).performClick();   // the database's frame "c", second slot still empty
        AppRun.idle(200);
        // expected("c") is {imageViewFrameLeftTop, imageViewFrameRightTop}, so both placeholders
        // of the new frame are checked as visible here.
        assertEquals(expected("c"), shown(dual));

        pick(dual, dual.secondPreview, insertImage(Color.BLUE, Color.YELLOW));
        assertEquals(Color.BLUE, px(dual.secondPreview, 0));
        frames.getChildAt(3).performClick();   // both filled: the new frame shows no placeholder
        AppRun.idle(200);
        assertTrue(shown(dual).isEmpty());

        dual.findViewById(R.id.panel_one).performClick();
        // The bars act on the active slot; slot 2, filled last, is active, so setting them gives
        // it a colour filter.
        SeekBar colour = dual.findViewById(R.id.colorSeekbar), contrast = dual.findViewById(R.id.contrastSeekBar);
        colour.setProgress(120);
        contrast.setProgress(60);
        assertNotNull(dual.secondPreview.getColorFilter());
        // Each slot keeps its own bar values: slot 1 is set to colour 30 while slot 2 keeps 120
        // and 60, and each tap restores that slot's pair, with contrast 0 for slot 1, which was
        // never set.
        tapOnScreen(dual, dual.firstPreview);
        colour.setProgress(30);
        tapOnScreen(dual, dual.secondPreview);
        assertEquals("120 60", colour.getProgress() + " " + contrast.getProgress());
        tapOnScreen(dual, dual.firstPreview);
        assertEquals("30 0", colour.getProgress() + " " + contrast.getProgress());

        dual.findViewById(R.id.panel_two).performClick();
        // Slot 2's pixel is kept so the later checks can show that effects on slot 1 leave it
        // alone.
        int second = px(dual.secondPreview, 0);
        dual.findViewById(R.id.sepia).performClick();
        // Slot 1 was tapped last, so sepia changes only its picture, and original brings red back.
        assertNotEquals(Color.RED, px(dual.firstPreview, 0));
        assertEquals(second, px(dual.secondPreview, 0));
        dual.findViewById(R.id.original).performClick();
        assertEquals(Color.RED, px(dual.firstPreview, 0));
        // After panel_six, slot 1's left edge shows green, the picture's right-half colour, while
        // slot 2 is unchanged.
        dual.findViewById(R.id.panel_six).performClick();
        assertEquals(Color.GREEN, px(dual.firstPreview, 0));
        assertEquals(second, px(dual.secondPreview, 0));
        AppRun.idle(1500);

        dual.findViewById(R.id.panel_three).performClick();
        ((RecyclerView) dual.findViewById(R.id.itemAssetFrames)).getChildAt(0).findViewById(R.id.ivThumbnail).performClick();
        dual.findViewById(R.id.panel_seven).performClick();
        write(dual, "Hello");
        TextSticker text = DualFrameActivity.currentTextView;
        tapOnScreen(dual, text);
        // Tapping the sticker selects it, and its child with text "E" reopens entry for that same
        // sticker, so "Garden" replaces its text; the asserts check it is still child 4, above the
        // StickerView at 3.
        find(text, "E").performClick();
        write(dual, "Garden");
        ViewGroup canvas = dual.findViewById(R.id.fragment_layout);
        assertTrue(canvas.getChildAt(3) instanceof StickerView);
        assertSame(text, canvas.getChildAt(4));
        assertEquals("Garden", text.getText());
        AppRun.screenshot(dual, "DualFrame_done");

        shadowOf(dual).clickMenuItem(R.id.action_save);
        Intent next = null;
        // Polls at most 100 rounds of a 50 ms sleep and 50 ms of looper time, stopping once a
        // started intent with a component appears.
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            Thread.sleep(50);   // the frame is cached off the main thread
            AppRun.idle(50);
            next = shadowOf(dual).peekNextStartedActivity();
        }
        // follow consumes that intent and opens EditFrameActivity.
        AppRun.screenshot((EditFrameActivity) AppRun.follow(dual), "DualFrame_edit");
        Bitmap saved = GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        // The cached "FrameFinal" has the canvas's width and carries the frame image's corner
        // pixel at (1, 1).
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(BitmapFactory.decodeFile(FRAME).getPixel(0, 0), saved.getPixel(1, 1));
    }

    @Test
    public void placeholdersFollowTheDirCodeInOnCreateAndFrameLoadListener() throws Exception {
        // Builds {"DualFrames":{"00":{...},...}} with keys from %02d; i = 0 gives key "00" with
        // fdir "c".
        StringBuilder json = new StringBuilder("{\"DualFrames\":{");
        for (int i = 0; i < CODES.length; i++) {
            // %4$s reuses the fourth argument, FRAME, as furl, so thumbnail and frame are the same
            // file.
            json.append(String.format("%s\"%02d\":{\"fdir\":\"%s\",\"fthumburl\":\"%s\",\"furl\":\"%4$s\"}", i == 0 ? "" : ",", i, CODES[i], FRAME));
        }
        File db = File.createTempFile("dual", ".json");
        Files.writeString(db.toPath(), json.append("}}").toString());
        // The temp file's path goes into this system property; the previous value is kept so the
        // finally block can restore or clear it.
        String key = "firebase.database.file", before = System.getProperty(key);
        System.setProperty(key, db.getPath());
        try {
            DualFrameActivity dual = null;
            // Each code opens a fresh activity through its "dir" extra, checking the placeholders
            // set up on create.
            for (String code : CODES) {
                dual = open(code);
                assertEquals(code, expected(code), shown(dual));
            }
            // The last activity opened, with code "tt", then switches frames from its own list,
            // checking the placeholders set when a frame loads.
            dual.findViewById(R.id.panel_four).performClick();
            RecyclerView frames = dual.findViewById(R.id.fragmentRecyclerList);
            for (int i = 0; i < CODES.length; i++) {
                frames.getChildAt(i).performClick();   // the list shows the database's frames last first
                AppRun.idle(100);
                // Row i holds CODES[13 - i]: row 0 is "tt" and row 13 is "c".
                String code = CODES[CODES.length - 1 - i];
                assertEquals(code, expected(code), shown(dual));
            }
        } finally {
            if (before == null) System.clearProperty(key); else System.setProperty(key, before);
        }
    }

    @Test
    public void aCancelledPickRearmsTheSlot() throws Exception {
        AppRun.registerHost();
        DualFrameActivity dual = open("c");
        tapOnScreen(dual, dual.firstPreview);
        // get removes the request from the shadow's queue, so the next check sees only starts made
        // after it.
        Intent request = shadowOf(dual).getNextStartedActivityForResult().intent;
        tapOnScreen(dual, dual.firstPreview);
        assertNull(shadowOf(dual).peekNextStartedActivityForResult());   // a pick is under way
        Activity picker = AppRun.open(request);
        // Backing out of the picker leaves its result code, which is delivered with no data
        // intent, as a cancelled pick arrives.
        picker.onBackPressed();
        shadowOf(dual).receiveResult(request, shadowOf(picker).getResultCode(), null);
        tapOnScreen(dual, dual.firstPreview);
        // Once the cancelled result arrives, a tap starts a new pick with request code 27, and
        // both placeholders of "c" stay visible.
        assertEquals(27, shadowOf(dual).getNextStartedActivityForResult().requestCode);
        assertEquals(expected("c"), shown(dual));
    }

    @Test
    public void filtersWithoutAnImageOnlyAskForOne() throws Exception {
        AppRun.registerHost();
        DualFrameActivity dual = open("c");
        // With no slot chosen, sepia only shows the toast "Set image first", and no dialog is ever
        // created.
        dual.findViewById(R.id.sepia).performClick();   // no slot chosen yet
        assertEquals("Set image first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // With slot 2 filled and the empty slot 1 active, sepia shows the toast "Set Image First"
        // and leaves slot 2's picture untouched.
        pick(dual, dual.secondPreview, insertImage(Color.BLUE, Color.YELLOW));
        tapOnScreen(dual, dual.firstPreview);            // the first slot is active and empty
        dual.findViewById(R.id.sepia).performClick();
        assertEquals("Set Image First", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.BLUE, px(dual.secondPreview, 0));
        // A dialog does appear in this case, and after 1.1 s of looper time it is no longer
        // showing.
        AppRun.idle(1100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The intent carries the frame path as "Drawable" and the dir code as "dir".
     */
    static DualFrameActivity open(String dir) {
        return (DualFrameActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), DualFrameActivity.class)
                .putExtra("Drawable", FRAME).putExtra("dir", dir));
    }

    static Set<Integer> expected(String code) {
        // A one-letter code is doubled, so "c" becomes "cc" and expects LeftTop and RightTop; a
        // letter missing from FIRST or SECOND gives an empty set, the same result as no
        // placeholder shown.
        String c = code.length() == 1 ? code + code : code;
        int f = FIRST.indexOf(c.charAt(0)), s = SECOND.indexOf(c.charAt(1));
        return f < 0 || s < 0 ? Set.of() : Set.of(FIRST_IDS[f], SECOND_IDS[s]);
    }

    /**
     * Collects the ids from both groups whose view is VISIBLE; GONE and INVISIBLE both count as
     * hidden.
     */
    static Set<Integer> shown(Activity a) {
        Set<Integer> ids = new HashSet<>();
        for (int[] group : new int[][]{FIRST_IDS, SECOND_IDS})
            for (int id : group) if (a.findViewById(id).getVisibility() == View.VISIBLE) ids.add(id);
        return ids;
    }

    static void write(Activity a, String text) {
        ((TextView) a.findViewById(R.id.text_input)).setText(text);
        // Fills the text entry field and confirms with ok; the 200 ms idle lets posted work run
        // before the caller checks.
        a.findViewById(R.id.ok).performClick();
        AppRun.idle(200);
    }

    static int px(ImageView v, int x) {
        // Reads row 0 of the bitmap behind the view's drawable; on a 40 x 20 test picture x = 0
        // lies in the left half.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(x, 0);
    }

    /** A finger down and up on the middle of the view, delivered to the window. */
    static void tapOnScreen(Activity a, View v) {
        // The event goes through the decor view in window coordinates, so it reaches whatever view
        // lies on top at v's middle; a 200 x 100 view at (10, 50) is tapped at (110, 100).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppRun.idle(200);
    }

    /** Taps the slot, follows to the picking screen, taps the image and delivers the result. */
    static void pick(Activity from, View slot, Uri image) {
        tapOnScreen(from, slot);
        // peek leaves the request queued so follow can still take it; the intent is kept to match
        // the delivered result.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity picker = AppRun.follow(from);
        // The grid is found by position: the second child of the content view's first child.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Scans positions until the item equals the inserted uri.
        int pos = 0;
        while (!image.equals(grid.getItemAtPosition(pos))) pos++;
        // A fresh item view from the adapter goes with the click, together with its position and
        // id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        // The picker's result code and intent are handed back as if it had finished.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle(200);
    }

    static View find(View v, String text) {
        // Depth-first; returns the first TextView whose whole text equals text, or null when none
        // matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A 40 x 20 PNG, left half one colour and right half another, put into the MediaStore. */
    static Uri insertImage(int left, int right) throws Exception {
        // The bitmap is filled with the right colour, then columns 0 to 19 are painted with the
        // left, leaving columns 20 to 39 right.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, left);
        // The display name is the colour's int value, so Color.RED gives "-65536.png".
        return AppRun.insertPicture("Pictures/Test", left + ".png", bitmap);
    }
}
