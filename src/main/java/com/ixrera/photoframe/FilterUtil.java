package com.ixrera.photoframe;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import app.frame.ColorUtil;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Makes the editors' photo filters: the effect that GPUImage draws the photo through.
 * Emboss, sharpen, kuwahara, posterize, vignette and gamma are GPUImage's own effects of
 * those names; every other type is a colour matrix that comes close to its name.
 */
public class FilterUtil {

    /** Strength of the filter buttons, which have no slider: the full look. */
    private static final float DEFAULT_STRENGTH = 100f;

    public enum FilterType {
        LOOKUP_AMATORKA, COLOR_BALANCE, CONTRAST, EMBOSS, EXPOSURE, FALSE_COLOR, GAMMA, HAZE,
        LEVELS_FILTER_MIN, HUE, KUWAHARA, MONOCHROME, POSTERIZE, SATURATION, SEPIA, SHARPEN,
        TONE_CURVE, VIGNETTE
    }

    public static GPUImageFilter createFilter(Context context, FilterType type) {
        return createFilter(context, type, DEFAULT_STRENGTH);
    }

    /**
     * strength runs like the contrast slider, 0..100: 0 leaves the photo as it is, 100 gives the
     * full look, and values in between mix the two. HUE turns the hue by up to 180 degrees.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type, float strength) {
        float amount = strength / 100f;
        switch (type) {
            case HUE:
                return GPUImageFilter.colors(ColorUtil.toColorFilter(Math.round(180 * amount)));
            case EMBOSS:
                return GPUImageFilter.emboss(amount);
            case GAMMA:
                return GPUImageFilter.gamma(0.6f, amount);
            case KUWAHARA:
                return GPUImageFilter.kuwahara(3, amount);
            case POSTERIZE:
                return GPUImageFilter.posterize(4, amount);
            case SHARPEN:
                return GPUImageFilter.sharpen(amount);
            case VIGNETTE:
                return GPUImageFilter.vignette(amount);
            default:
                break;
        }
        float[] full = fullLook(type).getArray();
        float[] mixed = new ColorMatrix().getArray();
        for (int i = 0; i < mixed.length; i++) {
            mixed[i] += amount * (full[i] - mixed[i]);
        }
        return GPUImageFilter.colors(new ColorMatrixColorFilter(mixed));
    }

    /** The matrix of a colour-matrix type at strength 100. */
    private static ColorMatrix fullLook(FilterType type) {
        switch (type) {
            case LOOKUP_AMATORKA:
                return then(saturation(0.8f), channels(1.05f, 1.0f, 0.88f, 12, 8, 18));
            case COLOR_BALANCE:
                return channels(0.95f, 1.02f, 1.1f, -5, 8, 20);
            case CONTRAST:
                return contrast(2f);
            case EXPOSURE:
                return channels(1.6f, 1.6f, 1.6f, 0, 0, 0);
            case FALSE_COLOR:
                // Dark parts turn navy, light parts red.
                return new ColorMatrix(new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 0, 0,
                        -0.15f, -0.293f, -0.057f, 0, 128,
                        0, 0, 0, 1, 0});
            case HAZE:
                return channels(0.75f, 0.75f, 0.75f, 55, 60, 72);
            case LEVELS_FILTER_MIN:
                return channels(1.23f, 1.23f, 1.23f, -59, -59, -59);
            case MONOCHROME:
                return saturation(0f);
            case SATURATION:
                return saturation(2f);
            case SEPIA:
                return new ColorMatrix(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
            case TONE_CURVE:
                return channels(1.15f, 1.05f, 0.85f, -15, -5, 30);
            default:
                return new ColorMatrix();
        }
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    /** Scales each channel and adds an offset (on the 0..255 scale). */
    private static ColorMatrix channels(float r, float g, float b, float addR, float addG, float addB) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, addR,
                0, g, 0, 0, addG,
                0, 0, b, 0, addB,
                0, 0, 0, 1, 0});
    }

    /** Spreads the channels around mid grey by factor. */
    private static ColorMatrix contrast(float factor) {
        float add = 128 * (1 - factor);
        return channels(factor, factor, factor, add, add, add);
    }

    /** first, then second. */
    private static ColorMatrix then(ColorMatrix first, ColorMatrix second) {
        first.postConcat(second);
        return first;
    }
}
