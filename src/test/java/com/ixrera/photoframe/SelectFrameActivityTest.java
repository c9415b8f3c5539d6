/*
 * Writes a database JSON file into a temporary folder, with frames that point at generated PNGs of
 * solid colours, and points the app at it through a system property. Each test then opens the
 * frame list and reads every row's thumbnail colour to check order and content. Tapping a single
 * frame leads through a photo picker, either the app's own grid or a system ACTION_PICK app, to
 * the single-frame editor with the frame and photo paths. A dual frame opens its editor directly
 * with its folder. Tests also cover a lost network, an empty category and cancelled picks.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;


/** The frame list from the database, and picking the photo for a single frame. */
@RunWith(RobolectricTestRunner.class)
public class SelectFrameActivityTest {
    /**
     * Holds the generated PNGs and the database file; newFile fails on a name that already exists,
     * so each colour can be used for only one frame per test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the test instance is built, before any test sets it, so restore can put the
     * old value back or clear a property that was unset.
     */
    private final String savedDb = System.getProperty("firebase.database.file");

    @After
    public void restore() {
        if (savedDb == null) System.clearProperty("firebase.database.file");
        else System.setProperty("firebase.database.file", savedDb);
    }

    @Test
    public void singleThenDualFromTheMainScreen() throws Exception {
        db("{\"SingleFrames\":{" + frame("1", "c", Color.RED) + "," + frame("2", "c", Color.GREEN) + "},"
                + "\"DualFrames\":{" + frame("1", "c", Color.BLUE) + "," + frame("2", "bb", Color.YELLOW) + ","
                + frame("3", "tt", Color.CYAN) + "}}");
        MainActivity main = AppRun.startToMain();
        Uri photo = photo();

        Activity list = throughAd(main, R.id.imageView3);
        AppRun.screenshot(list, "SelectFrame_single");
        // Single frames 1 RED and 2 GREEN are expected in reverse, as GREEN then RED.
        assertArrayEquals(new int[]{Color.GREEN, Color.RED}, thumbs(list));
        row(list, 0).performClick();
        // Here the row starts the app's own picker for a result, and the recorded launch is kept
        // so the picker's answer can be fed back to the list.
        IntentForResult pick = shadowOf(list).peekNextStartedActivityForResult();
        assertEquals(27, pick.requestCode);
        Activity picker = AppRun.follow(list);
        AppRun.screenshot(picker, "GalleryPicker");
        // The picker's grid is the second child of its root layout; clicking item 0 picks the
        // first image, which is the one photo inserted above, and sets the picker's result.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric does not route results between activities, so the picker's result code and
        // intent are handed to the list by hand.
        shadowOf(list).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent edit = shadowOf(list).peekNextStartedActivity();
        assertEquals(SingleFrameActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the full frame file, f plus the colour, rather than the thumbnail; GREEN
        // is expected because row 0 showed GREEN.
        assertEquals(tmp.getRoot() + "/f" + Color.GREEN + ".png", edit.getStringExtra("Drawable"));
        assertEquals(photo.toString(), edit.getStringExtra("imageUri"));
        AppRun.screenshot(AppRun.follow(list), "SingleFrame_from_list");

        Activity dualList = throughAd(main, R.id.button1);
        AppRun.screenshot(dualList, "SelectFrame_dual");
        // Dual frames 1 BLUE, 2 YELLOW and 3 CYAN are expected reversed, so row 1 is YELLOW with
        // folder bb, and it opens the editor with no picker.
        assertArrayEquals(new int[]{Color.CYAN, Color.YELLOW, Color.BLUE}, thumbs(dualList));
        row(dualList, 1).performClick();
        Intent dual = shadowOf(dualList).peekNextStartedActivity();
        assertEquals(DualFrameActivity.class.getName(), dual.getComponent().getClassName());
        assertEquals(tmp.getRoot() + "/f" + Color.YELLOW + ".png", dual.getStringExtra("Drawable"));
        assertEquals("bb", dual.getStringExtra("dir"));
        AppRun.screenshot(AppRun.follow(dualList), "DualFrame_from_list");
    }

    @Test
    public void withoutANetworkTheEmptyViewShowsAndNothingLoads() throws Exception {
        db("{\"SingleFrames\":{" + frame("1", "c", Color.RED) + "}}");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first list opens with an active network that is disconnected, the second with no
        // active network at all; both should show the empty view and no rows.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity disconnected = open("single");
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity none = open("dual");
        for (Activity list : new Activity[]{disconnected, none}) {
            assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
            assertEquals(0, ((RecyclerView) list.findViewById(R.id.frameList)).getChildCount());
        }
    }

    @Test
    public void aOneFrameCategoryShowsItsFrameAndAMissingOneShowsNone() throws Exception {
        db("{\"DualFrames\":{" + frame("7", "tb", Color.BLUE) + "}}");
        assertArrayEquals(new int[]{Color.BLUE}, thumbs(open("dual")));
        // A category missing from the database yields no rows, but unlike the no-network case the
        // empty view stays hidden.
        Activity single = open("single");
        assertEquals(0, ((RecyclerView) single.findViewById(R.id.frameList)).getChildCount());
        assertEquals(View.GONE, single.findViewById(R.id.emptyView).getVisibility());
    }

    @Test
    public void theEditorsListAOneFrameCategory() throws Exception {
        db("{\"DualFrames\":{" + frame("7", "tb", Color.BLUE) + "},\"SingleFrames\":{" + frame("8", "c", Color.RED) + "}}");
        AppRun.registerHost();
        // The frame strip in each editor should hold exactly one entry, matching the single frame
        // that category has in the database.
        Activity dual = DualFrameActivityTest.open("c");
        Activity single = AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SingleFrameActivity.class).putExtra("Drawable", "stubs/firebase/single1.png"));
        assertEquals(1, ((RecyclerView) dual.findViewById(R.id.fragmentRecyclerList)).getChildCount());
        assertEquals(1, ((RecyclerView) single.findViewById(R.id.panelFrames)).getChildCount());
    }

    @Test
    public void theSystemPickerCopiesThePickedImageToAFile() throws Exception {
        db("{\"SingleFrames\":{" + frame("1", "c", Color.RED) + "}}");
        AppRun.registerHost();
        Uri photo = photo();
        // With an app registered for ACTION_PICK, the row now starts the system picker with its
        // own request code instead of the in-app grid.
        systemPicker();
        Activity list = open("single");
        row(list, 0).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(list).getNextStartedActivity().getAction());
        IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(34962, pick.requestCode);

        // A content URI with id 99 names no inserted image, so nothing can be copied and no editor
        // starts.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
        assertNull(shadowOf(list).peekNextStartedActivity());

        // A real photo is copied into a file, and the editor gets that file's URI; its bytes must
        // match the source read through the resolver.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleFrameActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(tmp.getRoot() + "/f" + Color.RED + ".png", edit.getStringExtra("Drawable"));
        File copy = new File(Uri.parse(edit.getStringExtra("imageUri")).getPath());
        ContentResolver resolver = list.getContentResolver();
        try (InputStream in = resolver.openInputStream(photo)) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void aCancelledPickLeavesTheListAsItWas() throws Exception {
        db("{\"SingleFrames\":{" + frame("1", "c", Color.RED) + "," + frame("2", "c", Color.GREEN) + "}}");
        AppRun.registerHost();
        Activity list = open("single");
        row(list, 1).performClick();
        Intent pick = shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity picker = AppRun.follow(list);
        // Back on the in-app picker leaves the activity's default cancelled result, which is still
        // delivered to the list.
        picker.onBackPressed();
        shadowOf(list).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        systemPicker();
        row(list, 0).performClick();
        // The system pick is answered as cancelled with no data; neither cancel should start an
        // editor or change the rows or the empty view.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(list).peekNextStartedActivity());
        assertArrayEquals(new int[]{Color.GREEN, Color.RED}, thumbs(list));
        assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());
    }

    /** Taps a frame button on the main screen, closes the interstitial and opens the frame list. */
    private static Activity throughAd(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // The short idle lets the ad appear; after it closes, follow starts whatever activity the
        // main screen launched.
        AppRun.idle(100);
        AppRun.closeAd();
        return AppRun.follow(main);
    }

    private static Activity open(String category) {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SelectFrameActivity.class).putExtra("category", category));
    }

    /**
     * Returns the i-th laid-out row of the frame list, or null past the last laid-out child.
     */
    private static View row(Activity list, int i) {
        return ((RecyclerView) list.findViewById(R.id.frameList)).getChildAt(i);
    }

    /** The colour of each row's thumbnail, top left to bottom right. */
    private static int[] thumbs(Activity list) {
        int[] colors = new int[((RecyclerView) list.findViewById(R.id.frameList)).getChildCount()];
        for (int i = 0; i < colors.length; i++) {
            ImageView thumb = row(list, i).findViewById(R.id.vi);
            // Pixel (1,1) lies in the solid 20-pixel border of every generated image, so it reads
            // the colour even for a frame with a clear middle.
            colors[i] = ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(1, 1);
        }
        return colors;
    }

    /** An app that answers ACTION_PICK for images. */
    private static void systemPicker() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        ComponentName photos = new ComponentName("com.example.photos", "com.example.photos.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(photos);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(photos, filter);
    }

    /** A frame row; its thumbnail is t{color}.png, its frame f{color}.png (the colour with a clear middle). */
    private String frame(String id, String dir, int color) throws Exception {
        // Builds one JSON entry keyed by id with fid, fdir and the two file paths; for example
        // frame("1", "c", Color.RED) writes t-65536.png and f-65536.png, because Color.RED is the
        // int -65536.
        return "\"" + id + "\":{\"fid\":\"" + id + "\",\"fdir\":\"" + dir + "\",\"fthumburl\":\"" + png("t" + color, color, false)
                + "\",\"furl\":\"" + png("f" + color, color, true) + "\"}";
    }

    /**
     * The 100x100 bitmap is filled with the colour; with window set, the 60x60 block starting at
     * (20,20) is overwritten with zeros, which are transparent pixels, leaving a 20-pixel border.
     */
    private String png(String name, int color, boolean window) throws Exception {
        File file = tmp.newFile(name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        if (window) {
            bitmap.setPixels(new int[60 * 60], 0, 60, 20, 20, 60, 60);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Writes the single database file for the test, so a second call would fail on the existing
     * name; the property tells the app under test where to read from and is reset in restore.
     */
    private void db(String json) throws Exception {
        File file = tmp.newFile("database.json");
        Files.writeString(file.toPath(), json);
        System.setProperty("firebase.database.file", file.getAbsolutePath());
    }

    /** A photo inserted through the MediaStore provider. */
    private static Uri photo() throws Exception {
        // An 80x60 magenta image stored under Pictures, so it is distinct from the frame colours.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        return AppRun.insertPicture("Pictures", "photo.png", bitmap);
    }
}
