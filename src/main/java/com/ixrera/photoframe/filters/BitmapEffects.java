/*
 * Reusable bitmap operations that the photo looks chain together: blurring, per-channel scaling,
 * brightness and contrast, inversion, grayscale, colour-range replacement, circular cropping,
 * stacking and mode-based blending. No state is kept between calls. Most methods draw into a fresh
 * bitmap through a Canvas with a ColorMatrix filter, a PorterDuff transfer mode or a RenderScript
 * blur, and leave their inputs untouched. Callers reassign the result to chain steps. scaleColors
 * returns its input unchanged if drawing throws.
 */
package com.ixrera.photoframe.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapEffects {

    /**
     * Blurs with RenderScript's intrinsic Gaussian blur into a new ARGB_8888 bitmap of the same
     * size. Only applyStrongBlur calls it.
     */
    private Bitmap blurBitmap(Bitmap image, float value, Context context) {

        // The intrinsic blur accepts radii above 0 and up to 25, so the radius is clamped into
        // that range: 0 or below becomes 0.1 and 40 becomes 25.
        if (value <= 0) {
            value = 0.1f;
        } else if (value > 25) {
            value = 25.0f;
        }

        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);

        // A RenderScript context is created for each call and destroyed before returning, so
        // repeated blurs pay its setup cost every time.
        RenderScript renderScript = RenderScript.create(context);

        Allocation stockAllocation = Allocation.createFromBitmap(renderScript, image);
        Allocation outAllocation = Allocation.createFromBitmap(renderScript, result);

        // U8_4 is four unsigned 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript));
        scriptIntrinsicBlur.setInput(stockAllocation);
        scriptIntrinsicBlur.setRadius(value);

        // The blur reads the input allocation set above and writes into outAllocation. copyTo then
        // moves those pixels back into result.
        scriptIntrinsicBlur.forEach(outAllocation);

        outAllocation.copyTo(result);
        renderScript.destroy();

        return result;
    }

    /**
     * Multiplies red, green, blue and alpha by the given factors through a ColorMatrix scale.
     * Results are clamped to 0..255, so red 200 with factor 1.57 gives 255.
     */
    Bitmap scaleColors(Bitmap image,
                       float redTone,
                       float greenTone,
                       float blueTone,
                       float alphaTone) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(image.getWidth(),
                    image.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            float a = redTone;
            float b = greenTone;
            float c = blueTone;
            float d = alphaTone;

            colorMatrix.setScale(a, b, c, d);

            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(image, 0, 0, paint);
        } catch (Exception ex) {
            result = image;
        }

        return result;
    }


    /**
     * Composites blendingImage over backgroundImage with a PorterDuff mode picked by an integer
     * code. The result always has the background's size.
     */
    Bitmap blendWithMode(Bitmap backgroundImage, Bitmap blendingImage, int mode) {

        // If the blend image is smaller in either dimension, it is stretched to exactly the
        // background size, which makes the centred crop below start at 0,0.
        if (blendingImage.getWidth() < backgroundImage.getWidth() || blendingImage.getHeight() < backgroundImage.getHeight()) {
            blendingImage = Bitmap.createScaledBitmap(blendingImage, backgroundImage.getWidth(), backgroundImage.getHeight(), false);
        }
        // Takes a background-sized window from the centre of the blend image. For an 800x600 blend
        // over 400x300, the window starts at x = 400 - 200 = 200 and y = 300 - 150 = 150.
        blendingImage = Bitmap.createBitmap(blendingImage, (blendingImage.getWidth() / 2) - (backgroundImage.getWidth() / 2),
                (blendingImage.getHeight() / 2) - (backgroundImage.getHeight() / 2),
                backgroundImage.getWidth(), backgroundImage.getHeight());

        Bitmap newImg = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newImg);

        // The background is drawn first so it acts as the destination for the transfer mode set
        // below.
        canvas.drawBitmap(backgroundImage, 0, 0, null);

        Paint paint = new Paint();

        // Codes not listed here leave the paint without a transfer mode, so the blend image is
        // drawn plainly over the background.
        switch (mode) {

            case 1:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
                break;

            case 5:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                break;

            case 8:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                break;

            case 10:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                break;

            case 2:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                break;

            case 7:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                break;

            case 6:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
                break;

            case 9:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                break;

            case 4:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                break;

            case 3:
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                break;
        }

        // Drawing a rectangle filled by a shader applies the transfer mode across the whole blend
        // image. CLAMP only matters outside the image, and the rectangle never reaches there.
        paint.setShader(new BitmapShader(blendingImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, blendingImage.getWidth(),
                blendingImage.getHeight(), paint);

        return newImg;

    }

    /**
     * Runs four blur passes, each at a quarter of the strength, so 10 gives four passes of radius
     * 2.5. Each pass is clamped separately, so any strength above 100 gives four passes of 25.
     */
    Bitmap applyStrongBlur(Bitmap originalBitmap, float strength, Context context) {
        originalBitmap = blurBitmap(originalBitmap,
                strength / 4,
                context);
        originalBitmap = blurBitmap(originalBitmap,
                strength / 4,
                context);
        originalBitmap = blurBitmap(originalBitmap,
                strength / 4,
                context);
        originalBitmap = blurBitmap(originalBitmap,
                strength / 4,
                context);
        return originalBitmap;
    }

    /**
     * Each colour channel becomes contrast * value + brightness, and alpha is kept. With contrast
     * 2.02 and brightness -125, a channel of 100 becomes 77 and one of 200 clamps to 255.
     */
    Bitmap adjustBrightnessContrast(Bitmap image, float contrast, float brightness) {

        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // The output keeps the input's pixel config, unlike most methods here, which force
        // ARGB_8888.
        Bitmap ret = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());

        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(image, 0, 0, paint);

        return ret;
    }

    /**
     * Inverts each colour channel one pixel at a time through getPixel and setPixel, and keeps
     * alpha. Red 30 becomes 225.
     */
    Bitmap invertColors(Bitmap originalBitmap) {
        Bitmap copyBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
                originalBitmap.getHeight(), originalBitmap.getConfig());

        int height = originalBitmap.getHeight();
        int width = originalBitmap.getWidth();

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                int pixel = originalBitmap.getPixel(x, y);
                int A = Color.alpha(pixel);
                int R = 255 - Color.red(pixel);
                int G = 255 - Color.green(pixel);
                int B = 255 - Color.blue(pixel);

                pixel = Color.argb(A, R, G, B);
                copyBitmap.setPixel(x, y, pixel);
            }
        }

        return copyBitmap;
    }

    /**
     * Draws originalBitmap and then layeredBitmap at the origin without scaling. Parts of the
     * layer beyond the original's size are clipped, and a smaller layer leaves the rest of the
     * original showing.
     */
    public Bitmap layerBitmaps(Bitmap originalBitmap, Bitmap layeredBitmap) {

        Bitmap mergedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(mergedBitmap);

        canvas.drawBitmap(originalBitmap, new Matrix(), null);

        canvas.drawBitmap(layeredBitmap, 0, 0, null);

        return mergedBitmap;
    }

    /**
     * Replaces every pixel whose red, green and blue each fall inside their inclusive min..max
     * ranges with newColor, and returns a new ARGB_8888 bitmap. A null input gives null.
     */
    Bitmap replaceColorRange(Bitmap bitmap, int minR, int maxR, int minG, int maxG, int minB, int maxB, int newColor) {
        if (bitmap == null) {
            return null;
        }

        Bitmap temp = bitmap;

        // Pixels are held row by row, so the pixel at row i and column j sits at i * width + j.
        int[] pixels = new int[temp.getWidth()*temp.getHeight()];
        temp.getPixels(pixels, 0, temp.getWidth(), 0, 0, temp.getWidth(), temp.getHeight());

        for (int i = 0; i < temp.getHeight(); i++) {
            for (int j = 0; j < temp.getWidth(); j++) {

                // Alpha is not tested. With ranges 50..255, 0..100 and 0..100, a pixel of (120,
                // 40, 60) matches and (120, 140, 60) does not.
                if (Color.red(pixels[i*temp.getWidth()+j]) >= minR && Color.red(pixels[i*temp.getWidth()+j]) <= maxR
                        && Color.green(pixels[i*temp.getWidth()+j]) >= minG && Color.green(pixels[i*temp.getWidth()+j]) <= maxG
                            && Color.blue(pixels[i*temp.getWidth()+j]) >= minB && Color.blue(pixels[i*temp.getWidth()+j]) <= maxB) {
                    pixels[i*temp.getWidth()+j] = newColor;
                }
            }
        }

        return Bitmap.createBitmap(pixels, temp.getWidth(), temp.getHeight(),
                Bitmap.Config.ARGB_8888);
    }

    /**
     * Keeps only the pixels inside a centred circle whose diameter is the shorter side, and leaves
     * the corners transparent. A 400x300 bitmap gets a circle of radius 150 centred at 200,150.
     */
    Bitmap makeCircular(Bitmap bitmap, double cornerRadius, float size) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = 0xff000000;
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        final Rect rect = new Rect(0, 0, width, height);

        int val = Math.min(width, height) / 2;

        // The output starts fully transparent, so the circle drawn next is the only opaque area.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(width / 2, height / 2, val, paint);

        // SRC_IN draws the bitmap only where the destination is opaque, which is inside the
        // circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * A saturation of 0 maps each pixel to its luminance, so the output is gray with the input's
     * alpha.
     */
    Bitmap toGrayscale(Bitmap grayImage) {

        Bitmap bwBitmap = Bitmap.createBitmap(grayImage.getWidth(), grayImage.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bwBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter =
                new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(grayImage, 0, 0, paint);

        return bwBitmap;
    }

}
