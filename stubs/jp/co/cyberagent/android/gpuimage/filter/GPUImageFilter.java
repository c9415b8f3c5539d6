// Stand-in for GPUImage's filters: what GPUImage draws its source through, done in software.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

public interface GPUImageFilter {
    /** A new ARGB_8888 bitmap of the source's size: the source through this effect. */
    Bitmap apply(Bitmap source);

    /** The source drawn through a colour filter (GPUImage's colour-matrix filter). */
    static GPUImageFilter colors(ColorFilter filter) {
        return source -> {
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setColorFilter(filter);
            new Canvas(out).drawBitmap(source, 0, 0, paint);
            return out;
        };
    }

    // In the effects below, amount 0 keeps the source, 1 gives the full effect, and values between mix the two.

    /** A relief: the lower right neighbours less the upper left ones, around mid grey. */
    static GPUImageFilter emboss(float amount) {
        return kernel(new int[]{-1, -1, 0, -1, 0, 1, 0, 1, 1}, 128, amount);
    }

    /** 5 times the pixel less its four neighbours. */
    static GPUImageFilter sharpen(float amount) {
        return kernel(new int[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 0, amount);
    }

    /** Each pixel the mean colour of the least varying of the four (radius + 1)-square quadrants that meet at it. */
    static GPUImageFilter kuwahara(int radius, float amount) {
        return pixels((px, w, h, x, y) -> {
            float least = Float.MAX_VALUE, r = 0, g = 0, b = 0;
            int n = (radius + 1) * (radius + 1);
            for (int q = 0; q < 4; q++) {
                float sr = 0, sg = 0, sb = 0, squares = 0;
                for (int j = 0; j <= radius; j++) {
                    for (int i = 0; i <= radius; i++) {
                        int c = at(px, w, h, x + (q % 2 == 0 ? -i : i), y + (q < 2 ? -j : j));
                        sr += Color.red(c);
                        sg += Color.green(c);
                        sb += Color.blue(c);
                        squares += Color.red(c) * Color.red(c) + Color.green(c) * Color.green(c) + Color.blue(c) * Color.blue(c);
                    }
                }
                float variance = squares / n - (sr * sr + sg * sg + sb * sb) / (n * n);
                if (variance < least) {
                    least = variance;
                    r = sr / n;
                    g = sg / n;
                    b = sb / n;
                }
            }
            return rgb(px[y * w + x], r, g, b);
        }, amount);
    }

    /** Each channel cut to levels evenly spaced values. */
    static GPUImageFilter posterize(int levels, float amount) {
        float step = 255f / (levels - 1);
        return pixels((px, w, h, x, y) -> {
            int c = px[y * w + x];
            return rgb(c, Math.round(Color.red(c) / step) * step, Math.round(Color.green(c) / step) * step,
                    Math.round(Color.blue(c) / step) * step);
        }, amount);
    }

    /** Darkens by the squared distance from the centre: not at all there, to a quarter at the corners. */
    static GPUImageFilter vignette(float amount) {
        return pixels((px, w, h, x, y) -> {
            float dx = (2 * x + 1f) / w - 1, dy = (2 * y + 1f) / h - 1, keep = 1 - (dx * dx + dy * dy) * 3 / 8;
            int c = px[y * w + x];
            return rgb(c, Color.red(c) * keep, Color.green(c) * keep, Color.blue(c) * keep);
        }, amount);
    }

    /** Each channel through the power curve v^gamma, v on 0..1. */
    static GPUImageFilter gamma(float gamma, float amount) {
        return pixels((px, w, h, x, y) -> {
            int c = px[y * w + x];
            return rgb(c, curve(Color.red(c), gamma), curve(Color.green(c), gamma), curve(Color.blue(c), gamma));
        }, amount);
    }

    /** The new colour of pixel (x, y) from the source's pixels px, w wide and h high. */
    interface PixelRule {
        int at(int[] px, int w, int h, int x, int y);
    }

    private static GPUImageFilter pixels(PixelRule rule, float amount) {
        return source -> {
            int w = source.getWidth(), h = source.getHeight();
            int[] in = new int[w * h], out = new int[w * h];
            source.getPixels(in, 0, w, 0, 0, w, h);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = in[y * w + x], full = rule.at(in, w, h, x, y);
                    out[y * w + x] = rgb(c, Color.red(c) + amount * (Color.red(full) - Color.red(c)),
                            Color.green(c) + amount * (Color.green(full) - Color.green(c)),
                            Color.blue(c) + amount * (Color.blue(full) - Color.blue(c)));
                }
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            result.setPixels(out, 0, w, 0, 0, w, h);
            return result;
        };
    }

    /** The 3x3 kernel k (rows top to bottom) over each channel, plus offset; the edges repeat. */
    private static GPUImageFilter kernel(int[] k, float offset, float amount) {
        return pixels((px, w, h, x, y) -> {
            float r = offset, g = offset, b = offset;
            for (int i = 0; i < 9; i++) {
                int c = at(px, w, h, x + i % 3 - 1, y + i / 3 - 1);
                r += k[i] * Color.red(c);
                g += k[i] * Color.green(c);
                b += k[i] * Color.blue(c);
            }
            return rgb(px[y * w + x], r, g, b);
        }, amount);
    }

    private static int at(int[] px, int w, int h, int x, int y) {
        return px[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static float curve(int v, float gamma) {
        return 255 * (float) Math.pow(v / 255f, gamma);
    }

    /** The colour r, g, b (rounded into 0..255) with the alpha of c. */
    private static int rgb(int c, float r, float g, float b) {
        return Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
