/*
 * Exercises the share screen and the My Creation gallery over pictures saved through the
 * MediaStore. Static helpers add pictures under a DCIM folder, count all stored images, open the
 * share screen for a URI as if from the gallery, and answer the delete confirmation. Tests follow
 * a saved image from the editor through sharing and deletion. They check that the gallery lists
 * only the app's folder and reloads on restart, and they cover missing share targets and a denied
 * permission.
 */
package com.ixrera.photoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareGalleryTest {
    /**
     * Tests may turn the static ad switch off, so it is set back on before the next test.
     */
    @After
    public void adsBackOn() {
        GardenFrameApplication.showAds = true;
    }

    /** Saves a picture into DCIM/folder through the MediaStore, as the edit screen does. */
    static Uri addPicture(String folder) throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        // System.nanoTime in the name keeps two pictures in the same folder from sharing a display
        // name.
        return AppRun.insertPicture("DCIM/" + folder, "GardenFrame" + System.nanoTime() + ".png", picture);
    }

    /**
     * Counts every image row in external storage across all folders, so pictures outside the app's
     * folder count too.
     */
    static int pictures() {
        try (Cursor all = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return all.getCount();
        }
    }

    static SaveActivity openShare(Uri uri) {
        // filepath123 carries the picture URI, and isfrom_gallery "Yes" marks it as opened from
        // the gallery, which decides where a confirmed delete leads.
        return (SaveActivity) AppRun.open(new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("filepath123", uri).putExtra("isfrom_gallery", "Yes"));
    }

    static void answerDelete(SaveActivity share, int button) {
        shadowOf(share).clickMenuItem(R.id.action_delete);
        // The delete menu item only raises a confirmation; the latest dialog is taken and must be
        // showing before its button is pressed.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(button).performClick();
        // The idle lets the delete and any navigation that follows finish before the caller
        // asserts.
        AppRun.idle(100);
    }

    static ActivityController<GalleryActivity> openGallery(MainActivity main) {
        main.findViewById(R.id.imageView4).performClick();
        // The gallery is built from the intent the main screen started and brought to resumed,
        // because recording the start does not create the activity.
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppRun.idle(100);
        return gallery;
    }

    static RecyclerView grid(ActivityController<GalleryActivity> gallery) {
        return gallery.get().findViewById(R.id.collection);
    }

    static int emptyView(ActivityController<GalleryActivity> gallery) {
        return gallery.get().findViewById(R.id.empty_view).getVisibility();
    }

    @Test
    public void shareScreenFromTheStart() throws Exception {
        SaveActivity share = EditFiltersTest.saveFromEditor(EditFiltersTest.openEditor());
        // Saving from the editor should show a toast and open this screen with the saved picture's
        // URI in filepath123.
        assertEquals("Save Image", ShadowToast.getTextOfLatestToast());
        assertNotNull(((ImageView) share.findViewById(R.id.vi)).getDrawable());
        Uri uri = share.getIntent().getParcelableExtra("filepath123");
        share.findViewById(R.id.whatsappButton).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity();
        // The direct button targets one messaging app's package, while the share button wraps the
        // same stream in a chooser.
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        share.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        AppRun.screenshot(share, "Share");

        // Opened from the editor rather than the gallery, a confirmed delete goes to the main
        // screen and leaves no picture stored.
        answerDelete(share, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, pictures());
    }

    @Test
    public void deleteAsksFirstAndFromTheGalleryGoesBack() throws Exception {
        AppRun.registerHost();
        SaveActivity share = openShare(addPicture("GardenPhotoFrame"));
        // Opening from the gallery shows no save toast.
        assertNull(ShadowToast.getLatestToast());
        // Cancelling keeps both the screen and the picture; confirming removes the picture and
        // finishes without starting anything.
        answerDelete(share, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(share.isFinishing());
        assertEquals(1, pictures());
        answerDelete(share, AlertDialog.BUTTON_POSITIVE);
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals(0, pictures());
    }

    @Test
    public void aDeleteThatRemovesNothingKeepsTheScreen() throws Exception {
        AppRun.registerHost();
        Uri uri = addPicture("GardenPhotoFrame");
        SaveActivity share = openShare(uri);
        // The picture is removed before the screen deletes it, so its delete finds no row and the
        // screen stays open with nothing started.
        share.getContentResolver().delete(uri, null, null);
        answerDelete(share, AlertDialog.BUTTON_POSITIVE);
        assertFalse(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }

    @Test
    public void missingAppsSayNoAppFoundAndCloseGoesHome() throws Exception {
        AppRun.registerHost();
        SaveActivity share = openShare(addPicture("GardenPhotoFrame"));
        // With activity checking on and no matching apps registered, each share button should show
        // a toast instead of starting an app; the toast is reset first so each button is checked
        // on its own.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int button : new int[]{R.id.instagramButton, R.id.facebookButton, R.id.whatsappButton}) {
            ShadowToast.reset();
            share.findViewById(button).performClick();
            assertEquals("No App Found", ShadowToast.getTextOfLatestToast());
        }
        shadowOf(share).clickMenuItem(R.id.btnClose);
        assertTrue(share.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCreationFromTheStart() throws Exception {
        MainActivity main = AppRun.startToMain();
        Uri first = addPicture("GardenPhotoFrame");
        Uri second = addPicture("GardenPhotoFrame");
        // Only the two pictures in the app's own folder should appear; the Camera one is left out.
        addPicture("Camera");
        ActivityController<GalleryActivity> gallery = openGallery(main);
        RecyclerView grid = grid(gallery);
        assertEquals(2, grid.getChildCount());
        // Equal tops and a larger left show that the two items sit side by side in one row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        AppRun.screenshot(gallery.get(), "MyCreation");

        grid.getChildAt(0).findViewById(R.id.image).performClick();
        Intent open = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals("Yes", open.getStringExtra("isfrom_gallery"));
        // The order of the two items is not fixed by the test, so either URI is accepted.
        assertTrue(Arrays.asList(first, second).contains(open.getParcelableExtra("filepath123")));
        shadowOf(gallery.get()).clickMenuItem(R.id.menu_item01);
        assertEquals(Uri.parse("market://details?id=com.ixrera.photoframe"), shadowOf(main).getNextStartedActivity().getData());
        shadowOf(gallery.get()).clickMenuItem(R.id.menu_item02);
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.ixrera.photoframe"));

        // The gallery is stopped while the picture is deleted on the share screen, and restarting
        // it should reload from storage, leaving one item.
        gallery.pause().stop();
        answerDelete((SaveActivity) AppRun.open(open), AlertDialog.BUTTON_POSITIVE);
        gallery.restart().start().resume();
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void theEmptyViewShowsOnlyWhileTheGalleryIsEmpty() throws Exception {
        MainActivity main = AppRun.startToMain();
        ActivityController<GalleryActivity> none = openGallery(main);
        assertEquals(View.VISIBLE, emptyView(none));
        assertEquals(0, grid(none).getChildCount());

        Uri only = addPicture("GardenPhotoFrame");
        ActivityController<GalleryActivity> gallery = openGallery(main);
        assertEquals(1, grid(gallery).getChildCount());
        assertEquals(View.GONE, emptyView(gallery));
        // Deleting and then re-adding while the gallery is stopped checks that the empty view
        // follows the store on each restart.
        gallery.pause().stop();
        main.getContentResolver().delete(only, null, null);
        gallery.restart().start().resume();
        assertEquals(View.VISIBLE, emptyView(gallery));
        assertEquals(0, grid(gallery).getChildCount());
        gallery.pause().stop();
        addPicture("GardenPhotoFrame");
        gallery.restart().start().resume();
        assertEquals(View.GONE, emptyView(gallery));
    }

    @Test
    public void withoutThePermissionItSaysSo() throws Exception {
        MainActivity main = AppRun.startToMain();
        addPicture("GardenPhotoFrame");
        // Denying the permission and answering the launch screen's request with no clears the
        // application's granted flag before the gallery opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_MEDIA_IMAGES");
        AppRun.answerPermissions(AppRun.launch(), false);
        ActivityController<GalleryActivity> gallery = openGallery(main);
        // Without the permission the gallery shows a toast, lists nothing and also keeps the empty
        // view hidden.
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(gallery).getChildCount());
        assertEquals(View.GONE, emptyView(gallery));
    }
}
