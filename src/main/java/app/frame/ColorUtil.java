package app.frame;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the editors' sliders. They go on a preview with ImageView.setColorFilter, so
 * the bitmap underneath stays as it is. Both sliders rest at 0, which changes nothing.
 */
public class ColorUtil {

    /**
     * The dual editor's colour slider: turns the hue by progress degrees around the grey axis,
     * keeping the luminance. 0 (and 360) leave the photo as it is.
     */
    public static ColorFilter toColorFilter(int progress) {
        double angle = Math.toRadians(progress);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lr = 0.213f;
        float lg = 0.715f;
        float lb = 0.072f;
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /**
     * The single editor's brightness slider: adds value to red, green and blue (on the 0..255
     * scale), so 0 leaves the photo as it is and larger values brighten it.
     */
    public static ColorFilter brightnessFilter(int value) {
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0}));
    }
}
