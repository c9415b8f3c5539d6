// Stand-in for the gallery picker's image loader: decodes downsampled thumbnails.
package imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Loads a thumbnail of an image Uri into an ImageView. */
public class PickerImageLoader {
    private static final int TARGET_SIZE = 256;

    /** Decodes {@code uri} at about thumbnail size; leaves the view empty when it cannot be read. */
    public void load(Context context, Uri uri, ImageView view) {
        view.setImageBitmap(decode(context, uri));
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= TARGET_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
