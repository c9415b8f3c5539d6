package helper;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import pl.aprilapps.easyphotopicker.MediaSource;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.DefaultCallback;

/**
 * Shared paths and names, the system picker route for photos, and the loading dialog shown
 * around an interstitial.
 */
public class AppHelper {
    /** The folder under DCIM that saved frames go to, and that the gallery lists. */
    public static final String folderName = "GardenPhotoFrame";
    public static final String singleFramesChild = "SingleFrames";
    public static final String dualFramesChild = "DualFrames";
    public static final String borderPath = "Borders";
    public static final String overlayPath = "Overlays";
    public static final String scratchesPath = "Scratches";

    /** The request code of the system picker; GalleryPicker answers 27 instead. */
    public static final int PICK_REQUEST = 34962;

    private static ProgressDialog loadingDialog;
    private final Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppHelper getInstance(Context context) {
        return new AppHelper(context);
    }

    /**
     * Starts an app that can pick an image, for request 34962. Returns false when there is none,
     * and the caller then opens its own picker.
     */
    public boolean openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, PICK_REQUEST);
        return true;
    }

    public boolean hasStoragePermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Answers request 34962 only: the picked image is copied into the app's cache and handed on as
     * a file. Other request codes are left to the caller.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        if (requestCode != PICK_REQUEST) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (resultCode != Activity.RESULT_OK || uri == null) {
            callbacks.onCanceled(MediaSource.GALLERY);
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, MediaSource.GALLERY);
            return;
        }
        callbacks.onMediaFilesPicked(new MediaFile[]{new MediaFile(file)}, MediaSource.GALLERY);
    }

    /**
     * Shows a loading dialog while an ad gets ready; it closes by itself after the given seconds.
     */
    public static void showAdLoading(Activity activity, int seconds) {
        hideAdLoading();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage("Loading Ad...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        ProgressDialog shown = loadingDialog;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (loadingDialog == shown) {
                hideAdLoading();
            }
        }, seconds * 1000L);
    }

    public static void hideAdLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadingDialog = null;
    }

    /** The names of the bundled sticker-frame drawables. */
    public static ArrayList getFrameNames() {
        ArrayList names = new ArrayList();
        for (int i = 1; i <= 6; i++) {
            names.add("sticker_frame_" + i);
        }
        return names;
    }

    /** Fits the bitmap inside maxWidth by maxHeight, keeping its aspect ratio. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
