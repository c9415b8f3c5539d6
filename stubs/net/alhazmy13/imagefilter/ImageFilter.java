// Stand-in for the ImageFilter library: simple software versions of its sketch, block, oil and sharpen effects.
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class ImageFilter {
    public enum Filter { SKETCH, BLOCK, OIL, SHARPEN }

    private ImageFilter() {
    }

    /** Returns a new bitmap: the source with the effect applied. */
    public static Bitmap applyFilter(Bitmap src, Filter filter) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int v = switch (filter) {
                    case SKETCH -> sketch(in, w, h, x, y);
                    case BLOCK -> gray(c) >= 128 ? Color.WHITE : Color.BLACK;
                    case OIL -> oil(in, w, h, x, y);
                    case SHARPEN -> sharpen(in, w, h, x, y);
                };
                out[y * w + x] = (v & 0xFFFFFF) | (c & 0xFF000000);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int gray(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static int at(int[] px, int w, int h, int x, int y) {
        return px[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    /** Pencil sketch: the gray value colour-dodged with its inverted 5x5 blur (flat areas white, edges dark). */
    private static int sketch(int[] px, int w, int h, int x, int y) {
        int sum = 0;
        for (int dy = -2; dy <= 2; dy++)
            for (int dx = -2; dx <= 2; dx++) sum += 255 - gray(at(px, w, h, x + dx, y + dy));
        int blurInv = sum / 25, g = gray(at(px, w, h, x, y));
        int v = blurInv >= 255 ? 255 : Math.min(255, g * 255 / (255 - blurInv));
        return Color.rgb(v, v, v);
    }

    /** Oil paint: the mean colour of the most frequent of 20 intensity levels in the 5x5 neighbourhood. */
    private static int oil(int[] px, int w, int h, int x, int y) {
        int[] count = new int[20], r = new int[20], g = new int[20], b = new int[20];
        int best = 0;
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                int c = at(px, w, h, x + dx, y + dy), l = gray(c) * 19 / 255;
                count[l]++;
                r[l] += Color.red(c);
                g[l] += Color.green(c);
                b[l] += Color.blue(c);
                if (count[l] > count[best]) best = l;
            }
        }
        return Color.rgb(r[best] / count[best], g[best] / count[best], b[best] / count[best]);
    }

    /** 3x3 sharpen kernel: 5 times the centre minus its four neighbours, per channel. */
    private static int sharpen(int[] px, int w, int h, int x, int y) {
        int c = at(px, w, h, x, y), n = at(px, w, h, x, y - 1), s = at(px, w, h, x, y + 1);
        int e = at(px, w, h, x + 1, y), o = at(px, w, h, x - 1, y);
        int[] ch = new int[3];
        for (int i = 0; i < 3; i++) {
            int shift = 16 - 8 * i;
            int v = 5 * (c >> shift & 0xFF) - (n >> shift & 0xFF) - (s >> shift & 0xFF) - (e >> shift & 0xFF) - (o >> shift & 0xFF);
            ch[i] = Math.max(0, Math.min(255, v));
        }
        return Color.rgb(ch[0], ch[1], ch[2]);
    }
}
