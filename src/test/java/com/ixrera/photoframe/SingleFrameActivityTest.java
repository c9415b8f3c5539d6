/*
 * Drives SingleFrameActivity through Robolectric as a user would, with clicks, seek bars and
 * synthetic touches, and checks the results in the views' drawables, image matrices and rendered
 * pixels. Test photos have a known left and right colour, so one sampled pixel can show each edit:
 * a flip swaps which half holds RIGHT, a filter changes the pixel set, and a new gallery pick
 * changes the colour. The long test goes from the main screen through frame choice and gallery
 * pick to saving. The other tests open the activity directly, with or without a photo file, to
 * check the no-photo messages, text sticker editing and deletion of a sticker by touch.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import text.TextSticker;

@RunWith(RobolectricTestRunner.class)
public class SingleFrameActivityTest {
    /**
     * Every channel differs between the two colours, so a sampled pixel tells which half of the
     * photo it came from and whether an edit changed it.
     */
    private static final int LEFT = Color.rgb(40, 60, 200);
    private static final int RIGHT = Color.rgb(200, 100, 50);

    // Photos are 200x150 PNGs: left half LEFT, right half the given colour, with a white speck at (150, 20).
    private static Bitmap photo(int right) {
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // The fill comes first and the speck next; the left half is painted over afterwards, so
        // the speck at x 150 stays inside the right half.
        b.eraseColor(right);
        b.setPixel(150, 20, Color.WHITE);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to columns 0 to 99; without it the whole bitmap, speck
        // included, would turn LEFT.
        c.clipRect(0, 0, 100, 150);
        c.drawColor(LEFT);
        return b;
    }

    /**
     * Returns every ARGB value, so two bitmaps' lists are equal only when all their pixels match;
     * the long test relies on this to count distinct filter results in a set.
     */
    private static List<Integer> pixels(Bitmap b) {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return Arrays.stream(px).boxed().toList();
    }

    private static void insertImage(int right) throws Exception {
        // The file name carries the colour int, for example Color.GREEN gives photo-16711936.png,
        // so each colour inserted gets its own name.
        AppRun.insertPicture("Pictures/", "photo" + right + ".png", photo(right));
    }

    private static void pickThroughGallery(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so this has to run right
        // after the activity started the picker, before anything else is started.
        Intent req = shadowOf(from).getNextStartedActivity();
        Activity picker = AppRun.open(req);
        GridView grid = (GridView) second(picker.getWindow().getDecorView());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric does not pass results between activities by itself; receiveResult hands the
        // picker's result code and data back to the requesting activity under the original
        // request.
        shadowOf(from).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppRun.idle(100);
    }

    // The second view of the stand-in screen's root layout: the ad's Close button, the picker's grid.
    private static View second(View decor) {
        // The casts expect the content root's first child to be a ViewGroup; getChildAt(1) gives
        // null when that group has fewer than two children.
        return ((ViewGroup) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
    }

    private static void touch(View v, int action, float x, float y) {
        // All events share down time and event time 0; coordinates are relative to v because the
        // events go straight to it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View v, float x, float y) {
        // A tap still sends a MOVE at the same point between DOWN and UP.
        drag(v, x, y, 0, 0);
    }

    /**
     * There is one MOVE straight to the end point, so a listener sees the whole offset in one
     * step: drag(photo, 100, 100, 30, 10) moves to (130, 110).
     */
    private static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static int preview(ImageView v, float fx) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Reads the drawable's bitmap, not what is drawn, on the middle row; for the 200x150
        // photo, fx 0.75 gives pixel (150, 75), in the right half and below the speck.
        return b.getPixel((int) (fx * b.getWidth()), b.getHeight() / 2);
    }

    // What the view shows (through its matrix and colour filter) at its centre.
    private static int drawn(View v) {
        // The view must be laid out: Bitmap.createBitmap throws IllegalArgumentException for a
        // width or height of 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static SingleFrameActivity open(boolean withPhoto) throws Exception {
        AppRun.registerHost();
        // The file is written even when withPhoto is false; only the imageUri extra decides
        // whether the activity is given its path.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            photo(RIGHT).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return (SingleFrameActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SingleFrameActivity.class)
                .putExtra("Drawable", "stubs/firebase/single1.png").putExtra("imageUri", withPhoto ? Uri.fromFile(f).toString() : null));
    }

    private static EditText editor(SingleFrameActivity s, TextSticker edit) {
        (edit == null ? s.findViewById(R.id.panelSeven) : edit.getChildAt(2)).performClick();
        return s.findViewById(R.id.text_input);
    }

    private static void chooseColour(Activity s, int index) {
        item(s, R.id.background_color_list, index).findViewById(R.id.item_color_swatch).performClick();
    }

    private static View item(Activity a, int list, int i) {
        // Gives null when the list has fewer than i + 1 children.
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    private static ViewGroup canvas(Activity s) {
        return s.findViewById(R.id.mainImageLayout);
    }

    private static View addBundledSticker(SingleFrameActivity s) {
        s.findViewById(R.id.panelThree).performClick();
        AppRun.idle(200);
        item(s, R.id.resourcesList, 0).findViewById(R.id.thumbnail).performClick();
        AppRun.idle(100);
        // Returns whatever activeSticker holds after the thumbnail click, which the callers take
        // to be the sticker just placed.
        return s.activeSticker;
    }

    // Just inside the delete corner of a newly placed first bundled sticker.
    private static float[] stickerCorner(Activity s) {
        Drawable d = s.getDrawable(R.drawable.sticker_frame_1);
        int w = canvas(s).getWidth(), h = canvas(s).getHeight();
        // The model is the drawable scaled to fit half the canvas on both axes and centred. For a
        // 400x600 canvas and a 100x100 drawable, scale = min(2, 3) = 2, the sticker is 200x200 at
        // (100, 200), and the point returned is (102, 202).
        float scale = Math.min(w / 2f / d.getIntrinsicWidth(), h / 2f / d.getIntrinsicHeight());
        return new float[]{(w - d.getIntrinsicWidth() * scale) / 2 + 2, (h - d.getIntrinsicHeight() * scale) / 2 + 2};
    }

    @Test
    public void editsAPhotoInAFrameFromTheStart() throws Exception {
        MainActivity main = AppRun.startToMain();
        insertImage(RIGHT);
        main.findViewById(R.id.imageView3).performClick();
        AppRun.idle(500);
        // The dialog must already be showing; otherwise getLatestDialog gives null and the call
        // throws.
        second(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        AppRun.idle(100);
        Activity select = AppRun.follow(main);
        item(select, R.id.frameList, 0).performClick();
        pickThroughGallery(select);
        SingleFrameActivity s = (SingleFrameActivity) AppRun.follow(select);
        assertEquals("stubs/firebase/single4.png", s.getIntent().getStringExtra("Drawable"));
        assertTrue(s.getIntent().getStringExtra("imageUri").startsWith("content://media/"));
        ImageView photo = s.findViewById(R.id.mainImageView), frame = s.findViewById(R.id.backgroundView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(frame.getDrawable());
        // RIGHT at 0.75 means the photo loaded unflipped.
        assertEquals(RIGHT, preview(photo, 0.75f));
        AppRun.screenshot(s, "SingleFrame_opened");

        float[] at = {0, 0}, moved = {0, 0};
        // The drawable's origin is mapped before and after the drag; a pure pan moves it by
        // exactly (30, 10), for example (12, 40) to (42, 50), within 0.01.
        photo.getImageMatrix().mapPoints(at);
        drag(photo, 100, 100, 30, 10);
        photo.getImageMatrix().mapPoints(moved);
        assertArrayEquals(new float[]{at[0] + 30, at[1] + 10}, moved, 0.01f);
        s.findViewById(R.id.panelOne).performClick();
        int before = drawn(photo);
        ((SeekBar) s.findViewById(R.id.sb_brightness)).setProgress(40);
        // This compares the rendered centre pixel, so the brightness may come from a view filter:
        // a green of 100 should read 138 to 142.
        assertEquals(Color.green(before) + 40, Color.green(drawn(photo)), 2);
        ((SeekBar) s.findViewById(R.id.sbContrast)).setProgress(60);
        // preview reads the bitmap itself, so this passes only if the contrast change rewrites the
        // drawable's pixels.
        assertNotEquals(RIGHT, preview(photo, 0.75f));

        s.findViewById(R.id.panelTwo).performClick();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) s.findViewById(R.id.panelTwoContainer)).getChildAt(0);
        // Set.of is immutable, so its contents are copied into a HashSet that can grow; the
        // unfiltered photo is in it from the start.
        Set<List<Integer>> looks = new HashSet<>(Set.of(pixels(photo(RIGHT))));
        // Child 0 is skipped; each later button's result is added after its idle.
        for (int i = 1; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).performClick();
            AppRun.idle(1100);
            looks.add(pixels(((BitmapDrawable) photo.getDrawable()).getBitmap()));
        }
        // The count reaches 19 only when at least 18 buttons give pixels that differ from the
        // photo and from one another; a repeat shrinks it.
        assertEquals(19, looks.size());   // 18 looks, none of them the photo's
        s.findViewById(R.id.btnReset).performClick();
        AppRun.idle(1100);
        assertEquals(RIGHT, preview(photo, 0.75f));

        // The sticker goes straight into the canvas layout, not into a wrapper.
        assertSame(canvas(s), addBundledSticker(s).getParent());

        s.findViewById(R.id.panelFour).performClick();
        AppRun.idle(300);
        Drawable oldFrame = frame.getDrawable();
        item(s, R.id.panelFrames, 1).performClick();
        AppRun.idle(300);
        // assertNotSame checks identity only, so any new drawable object passes, even one showing
        // the same frame.
        assertNotSame(oldFrame, frame.getDrawable());
        assertEquals(View.VISIBLE, photo.getVisibility());

        s.findViewById(R.id.panelSix).performClick();
        // The swapped halves are read from the bitmap, so the mirror rewrites pixels instead of
        // flipping the matrix.
        assertEquals(RIGHT, preview(photo, 0.25f));
        assertEquals(LEFT, preview(photo, 0.75f));

        editor(s, null).setText("Hello");
        // Without background_button pressed first, the chosen colour goes to the text; index 3
        // gives #007CF9.
        chooseColour(s, 3);
        s.findViewById(R.id.font_button).performClick();
        item(s, R.id.font_list, 1).performClick();
        s.findViewById(R.id.ok).performClick();
        // currentText is a static field, read from the class and not from s.
        TextSticker text = SingleFrameActivity.currentText;
        assertSame(canvas(s), text.getParent());
        assertEquals("Hello", text.getText());
        assertEquals(Color.parseColor("#007CF9"), text.getTextColor());
        // A fresh TextSticker holds the default typeface, so font index 1 has to differ from it.
        assertNotEquals(new TextSticker(s).getTypeFace(), text.getTypeFace());
        AppRun.idle(600);
        AppRun.screenshot(s, "SingleFrame_text");

        insertImage(Color.GREEN);
        s.findViewById(R.id.panelFive).performClick();
        pickThroughGallery(s);
        // GREEN in the right half shows that the new pick replaced the first photo.
        assertEquals(Color.GREEN, preview(photo, 0.75f));

        while (shadowOf(s).getNextStartedActivity() != null) ; // (Splash's permission request)
        shadowOf(s).clickMenuItem(R.id.save);
        // peekNextStartedActivity leaves the intent queued; the loop waits at most 50 rounds of a
        // 50 ms sleep plus an idle.
        for (int i = 0; i < 50 && shadowOf(s).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50); // the save task runs off the main thread
            AppRun.idle(50);
        }
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(EditFrameActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = GardenFrameApplication.getInstance().getCachedBitmap("FrameFinal");
        // The saved bitmap has to match the canvas layout's size, not the photo's.
        assertEquals(canvas(s).getWidth(), saved.getWidth());
        assertEquals(canvas(s).getHeight(), saved.getHeight());
        AppRun.screenshot(AppRun.open(next), "SingleFrame_saved_EditFrame");
    }

    @Test
    public void filtersWithoutAPhotoAskForOne() throws Exception {
        SingleFrameActivity s = open(false);
        // The no-photo messages differ in capitalisation, and assertEquals compares them exactly.
        assertEquals("File Not Found", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.btnSEPIA).performClick();
        assertEquals("Set image first", ShadowToast.getTextOfLatestToast());
        // The sepia button shows only a toast and no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        ((SeekBar) s.findViewById(R.id.sbContrast)).setProgress(30);
        assertEquals("Set Image First", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) s.findViewById(R.id.mainImageView)).getDrawable());
    }

    @Test
    public void textStickerIsAddedEditedAndDeleted() throws Exception {
        SingleFrameActivity s = open(true);
        editor(s, null).setText("Hi");
        // background_button redirects the next colour choice to the background: index 5 sets
        // #ffC939 and the text stays white.
        s.findViewById(R.id.background_button).performClick();
        chooseColour(s, 5);
        s.findViewById(R.id.ok).performClick();
        TextSticker text = SingleFrameActivity.currentText;
        assertEquals(Color.parseColor("#ffC939"), text.getBackTextColor());
        assertEquals(Color.WHITE, text.getTextColor());
        // Remembered so the edit below can be checked not to add a second view.
        int children = canvas(s).getChildCount();

        EditText input = editor(s, text);
        assertEquals("Hi", input.getText().toString());
        input.setText("Yo");
        chooseColour(s, 0);
        s.findViewById(R.id.ok).performClick();
        assertSame(text, SingleFrameActivity.currentText);
        // Editing reuses the sticker, so the child count stays the same.
        assertEquals(children, canvas(s).getChildCount());
        assertEquals("Yo", text.getText());
        assertEquals(Color.WHITE, text.getBackTextColor());
        assertEquals(Color.BLACK, text.getTextColor());
        // Pressing ok leaves the container with no children.
        assertEquals(0, ((ViewGroup) s.findViewById(R.id.container)).getChildCount());

        // Child 1 of the sticker removes it from the canvas and clears currentText.
        text.getChildAt(1).performClick();
        assertNull(text.getParent());
        assertNull(SingleFrameActivity.currentText);
    }

    @Test
    public void photoTouchEndsStickerSelectionAndHandleDeletes() throws Exception {
        SingleFrameActivity s = open(true);
        View first = addBundledSticker(s);
        float[] c = stickerCorner(s);
        ViewGroup canvas = canvas(s);
        // (3, 3) lies outside the centred sticker, so the touch reaches the photo's listener.
        tap(canvas, 3, 3); // beside the sticker: the photo's FrameTouchListener
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) s.findViewById(R.id.mainImageView)).getScaleType());
        // The first sticker is no longer selected here, so a tap on its delete corner must not
        // remove it.
        tap(canvas, c[0], c[1]);
        assertSame(canvas, first.getParent());
        View second = addBundledSticker(s);
        // Moving the second sticker from the centre by (50, 40) takes its own corner off the first
        // sticker's.
        drag(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 50, 40); // the second, off the first's corner
        tap(canvas, c[0], c[1]);
        // The first tap on the corner only selects the first sticker.
        assertSame(first, s.activeSticker);
        tap(canvas, c[0], c[1]);
        // Once it is selected, the same tap deletes the first sticker alone.
        assertNull(first.getParent());
        assertSame(canvas, second.getParent());
    }
}
