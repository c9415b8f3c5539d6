// Stand-in for the gallery image-picker library's fluent builder: collects settings and opens its picking screen.
package gallery;

import android.app.Activity;
import android.content.Intent;

import imageloader.PickerImageLoader;

/**
 * Settings for {@link GalleryPickerActivity}; {@link #start()} opens it for request code 27. The
 * screen picks a single image, so the counting, camera, video and "original" settings have no effect.
 */
public class GalleryPicker {
    private static final int REQUEST_CODE = 27;

    static final String EXTRA_TITLE = "gallery.title";
    static final String EXTRA_SPAN_COUNT = "gallery.span_count";
    static final String EXTRA_BACKGROUND = "gallery.background";
    static final String EXTRA_BAR_COLOR = "gallery.bar_color";
    static final String EXTRA_TEXT_COLOR = "gallery.text_color";
    static final String EXTRA_H_SPACING = "gallery.h_spacing";
    static final String EXTRA_V_SPACING = "gallery.v_spacing";
    static final String EXTRA_EMPTY_MESSAGE = "gallery.empty_message";

    private final Activity activity;
    private final Intent intent;
    private PickerImageLoader imageLoader = new PickerImageLoader();

    private GalleryPicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GalleryPickerActivity.class);
    }

    public static GalleryPicker from(Activity activity) {
        return new GalleryPicker(activity);
    }

    public GalleryPicker imageLoader(PickerImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    public GalleryPicker enableCount(boolean enable) {
        return this;
    }

    /** Only single picks are made; a tap returns the image at once. */
    public GalleryPicker maxCount(int count) {
        return this;
    }

    public GalleryPicker maxImageCount(int count) {
        return this;
    }

    public GalleryPicker spanCount(int columns) {
        intent.putExtra(EXTRA_SPAN_COUNT, columns);
        return this;
    }

    /** The screen's background, the title bar's colour; {@code lightBar} has no effect. */
    public GalleryPicker colors(int backgroundColor, int barColor, boolean lightBar) {
        intent.putExtra(EXTRA_BACKGROUND, backgroundColor).putExtra(EXTRA_BAR_COLOR, barColor);
        return this;
    }

    public GalleryPicker textColor(int color) {
        intent.putExtra(EXTRA_TEXT_COLOR, color);
        return this;
    }

    /** Gaps between grid cells, in dp. */
    public GalleryPicker spacing(int horizontal, int vertical) {
        intent.putExtra(EXTRA_H_SPACING, horizontal).putExtra(EXTRA_V_SPACING, vertical);
        return this;
    }

    public GalleryPicker showCamera(boolean show) {
        return this;
    }

    public GalleryPicker showVideo(boolean show) {
        return this;
    }

    public GalleryPicker showOriginal(boolean show) {
        return this;
    }

    /** The screen lists all images in one album, so the album label is not shown. */
    public GalleryPicker allLabel(String label) {
        return this;
    }

    public GalleryPicker title(String title) {
        intent.putExtra(EXTRA_TITLE, title);
        return this;
    }

    public GalleryPicker limitMessage(String message) {
        return this;
    }

    public GalleryPicker emptyMessage(String message) {
        intent.putExtra(EXTRA_EMPTY_MESSAGE, message);
        return this;
    }

    /** Opens the picking screen; its result arrives in the activity's onActivityResult for 27. */
    public void start() {
        GalleryPickerActivity.loader = imageLoader;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
