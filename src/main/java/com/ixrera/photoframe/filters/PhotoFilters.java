/*
 * Named photo looks, each built by chaining BitmapEffects primitives with a few private helpers:
 * tone adjustment (linear contrast and brightness, then saturation, then per-channel scaling),
 * flattening onto white, solid-colour tints, alpha fading and texture overlays decoded from
 * drawables. Each look passes a working bitmap from step to step, and several start from other
 * looks such as applyRetroGlow, applyMatteTone or applyCoolContrast. The Context given at
 * construction supplies resources for textures and RenderScript for blurs. Blend codes follow
 * blendWithMode: 2 multiply, 3 add, 5 lighten, 6 overlay, 7 screen.
 */
package com.ixrera.photoframe.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixrera.photoframe.R;

import net.alhazmy13.imagefilter.ImageFilter;

class PhotoFilters {

    /**
     * Texture drawables picked by index in the texture looks: 0 paper, 1 frame, 2 double, 3
     * vignette, 4 film.
     */
    private int[] textureIds = new int[]{
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5};

    private BitmapEffects effects = new BitmapEffects();

    /**
     * Used to decode texture resources and to create the RenderScript context for blurs, so it
     * must stay valid while filters run.
     */
    private Context context;

    PhotoFilters(Context context) {
        this.context = context;
    }

    /**
     * Runs the cool-contrast tone look and then multiplies a near-white colour over it.
     */
    Bitmap applyCreamTint(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyCoolContrast(filteredBitmap);

        int filterColor = Color.parseColor("#ffffeb");

        filteredBitmap = applyColorTint(filteredBitmap, filterColor, 2);

        return filteredBitmap;
    }

    Bitmap applyBlueTint(Bitmap image) {

        Bitmap filteredBitmap = image;

        int filterColor = Color.parseColor("#205a85");

        filteredBitmap = applyColorTint(filteredBitmap, filterColor, 6);

        return filteredBitmap;
    }

    Bitmap applyVintageBrown(Bitmap image) {
        Bitmap filteredBitmap = image;

        // The blurred copy is overlaid on the original, which softens detail before the warm dark
        // tint is screened on.
        Bitmap blur = effects.applyStrongBlur(filteredBitmap, 10, context);

        filteredBitmap = effects.blendWithMode(filteredBitmap, blur, 6);

        int filterColor = Color.parseColor("#493c28");

        filteredBitmap = applyColorTint(filteredBitmap, filterColor, 7);

        return filteredBitmap;
    }

    Bitmap applyBurgundyTint(Bitmap image) {
        Bitmap filteredBitmap = image;

        // A solid bitmap of one colour. Lighten keeps, for each channel, the larger of the photo
        // and that colour.
        Bitmap tintedBitmap = Bitmap.createBitmap(filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        int filterColor = Color.parseColor("#6c2133");

        tintedBitmap.eraseColor(filterColor);

        filteredBitmap = effects.blendWithMode(filteredBitmap, tintedBitmap, 5);

        return filteredBitmap;
    }

    Bitmap applyIndigoTint(Bitmap image) {
        Bitmap filteredBitmap = image;

        int filterColor = Color.parseColor("#3d107b");

        filteredBitmap = applyColorTint(filteredBitmap, filterColor, 7);

        return filteredBitmap;
    }

    Bitmap applyRoseTone(Bitmap image) {
        Bitmap filteredBitmap = image;

        // Brightness +80 with contrast 1, faded to alpha 90 and laid over the photo, lifts tones
        // by about a third of that amount before two tints are applied.
        Bitmap brightness = applyLinearAdjust(image, 1.0f, 80.0f);
        brightness = withAlpha(brightness, 90);
        filteredBitmap = effects.layerBitmaps(filteredBitmap, brightness);

        int filterColor = Color.parseColor("#724549");

        filteredBitmap = applyColorTint(filteredBitmap, filterColor, 5);

        filterColor = Color.parseColor("#834d69");

        filteredBitmap = applyColorTint(filteredBitmap, filterColor, 6);

        return filteredBitmap;
    }

    Bitmap applyMintTone(Bitmap image) {
        Bitmap filteredBitmap = image;

        // The matte-tone result is faded to alpha 90 and laid over the original, which gives a
        // partial lift. The two tints that follow differ from applyEmeraldTone only in the final
        // colour.
        Bitmap colorLighten = applyMatteTone(filteredBitmap);

        filteredBitmap = withAlpha(colorLighten, 90);

        filteredBitmap = effects.layerBitmaps(image, filteredBitmap);

        int tintColor = Color.parseColor("#3f0f40");

        filteredBitmap = applyColorTint(filteredBitmap, tintColor, 7);

        tintColor = Color.parseColor("#81ae80");

        filteredBitmap = applyColorTint(filteredBitmap, tintColor, 6);

        return filteredBitmap;
    }

    Bitmap applyEmeraldTone(Bitmap image) {

        Bitmap filteredBitmap = image;

        Bitmap colorLighten = applyMatteTone(filteredBitmap);

        filteredBitmap = withAlpha(colorLighten, 90);

        filteredBitmap = effects.layerBitmaps(image, filteredBitmap);

        int tintColor = Color.parseColor("#3f0f40");

        filteredBitmap = applyColorTint(filteredBitmap, tintColor, 7);

        tintColor = Color.parseColor("#80aeab");

        filteredBitmap = applyColorTint(filteredBitmap, tintColor, 6);

        return filteredBitmap;
    }

    Bitmap applyTealAmber(Bitmap image) {

        Bitmap filteredBitmap = image;

        // After the retro glow and two tints, the result is faded to alpha 148 and drawn over the
        // untouched input, so roughly 58% of the effect shows.
        filteredBitmap = applyRetroGlow(filteredBitmap);

        int tintColor = Color.parseColor("#725546");

        filteredBitmap = applyColorTint(filteredBitmap, tintColor, 6);

        tintColor = Color.parseColor("#054e61");

        filteredBitmap = applyColorTint(filteredBitmap, tintColor, 5);

        filteredBitmap = withAlpha(filteredBitmap, 148);

        filteredBitmap = composite(image, filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyPastelWarm(Bitmap image) {

        Bitmap filteredBitmap = image;

        // Most tone looks follow this pattern: applyToneFilter with brightness, contrast,
        // saturation in percent and RGBA factors, then flattenOnWhite. An alpha factor below 1
        // lets white show through and lifts the whole image.
        filteredBitmap = applyToneFilter(
                filteredBitmap,
                7,
                1,
                140,
                1.57f,
                1.16f,
                0.84f,
                0.77f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyFadedCool(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -80,
                1.6f,
                46,
                1.49f,
                1.16f,
                0.84f,
                0.77f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applySoftFade(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -64,
                1.74f,
                114,
                1.1f,
                1.06f,
                1.06f,
                0.75f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyWarmFade(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -57,
                1.12f,
                114,
                1.1f,
                1.06f,
                1.11f,
                0.76f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyNightCool(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -16,
                1.0f,
                170,
                1.17f,
                0.97f,
                1.27f,
                0.85f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyRetroGlow(Bitmap image) {

        Bitmap filteredBitmap = image;

        // An alpha factor of 1.24 keeps opaque pixels opaque, so the flatten adds no white here.
        // The 128 fade then blends the toned copy half-and-half over the input.
        Bitmap toneApplied = applyToneFilter(
                filteredBitmap,
                -23,
                1.74f,
                114,
                1.1f,
                1.06f,
                1.14f,
                1.24f
        );
        toneApplied = withAlpha(flattenOnWhite(toneApplied), 128);

        filteredBitmap = composite(filteredBitmap, toneApplied);

        return filteredBitmap;
    }

    Bitmap applyHighKey(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                7,
                1.0f,
                0,
                1.1f,
                1.06f,
                1.13f,
                1.09f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyLowKeyContrast(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -125,
                2.02f,
                0,
                1.1f,
                1.06f,
                1.13f,
                0.83f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyMutedFade(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -74,
                1.0f,
                46,
                1.48f,
                1.16f,
                0.84f,
                0.77f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyCoolContrast(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -125,
                2.02f,
                128,
                1.1f,
                1.06f,
                1.13f,
                0.73f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applySepiaFade(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -43,
                1.34f,
                114,
                1.06f,
                1.01f,
                1.04f,
                0.82f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyMoodyDark(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -34,
                1.9f,
                0,
                1.1f,
                1.06f,
                1.13f,
                0.83f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyVignetteTexture(Bitmap image) {

        Bitmap filteredBitmap = image;

        // Each texture is decoded fresh on every call and stretched to the photo's exact size
        // without filtering before it is overlaid.
        Bitmap grainImage = BitmapFactory.decodeResource(context.getResources(), textureIds[3]);
        grainImage = Bitmap.createScaledBitmap(grainImage, filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), false);

        filteredBitmap = effects.blendWithMode(filteredBitmap, grainImage, 6);

        return filteredBitmap;
    }

    Bitmap applyDoubleTexture(Bitmap image) {

        Bitmap filteredBitmap = image;

        Bitmap grainImage = BitmapFactory.decodeResource(context.getResources(), textureIds[2]);
        grainImage = Bitmap.createScaledBitmap(grainImage, filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), false);

        filteredBitmap = effects.blendWithMode(filteredBitmap, grainImage, 6);
        // Overlaying the same texture twice strengthens its effect compared with one pass.
        filteredBitmap = effects.blendWithMode(filteredBitmap, grainImage, 6);

        return filteredBitmap;
    }

    Bitmap applyFrameTexture(Bitmap image) {

        Bitmap filteredBitmap = image;

        Bitmap rimTexture = BitmapFactory.decodeResource(context.getResources(), textureIds[1]);
        rimTexture = Bitmap.createScaledBitmap(rimTexture, filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), false);

        filteredBitmap = effects.blendWithMode(filteredBitmap, rimTexture, 6);

        return filteredBitmap;
    }

    Bitmap applySketchTexture(Bitmap image) {

        Bitmap filteredBitmap = image;
        // If any step throws, the catch leaves filteredBitmap as the unfiltered input.
        try {
            Bitmap processedBitmap = applyRetroGlow(filteredBitmap);

            Bitmap sketchTexture = BitmapFactory.decodeResource(context.getResources(), 2131231062);
            // The sketch texture is stretched to the photo's size and inverted before being
            // lightened onto the combined result.
            sketchTexture = effects.invertColors(
                    Bitmap.createScaledBitmap(sketchTexture, filteredBitmap.getWidth(),
                            filteredBitmap.getHeight(), false));

            Bitmap artisticImage = ImageFilter.applyFilter(processedBitmap, ImageFilter.Filter.SKETCH);
            Bitmap overlayImage = ImageFilter.applyFilter(processedBitmap, ImageFilter.Filter.BLOCK);

            // Multiplying the BLOCK output with the SKETCH output darkens the image wherever
            // either result is dark.
            Bitmap blendedImage = effects.blendWithMode(overlayImage, artisticImage, 2);
            filteredBitmap = effects.blendWithMode(blendedImage, sketchTexture, 5);
        } catch (Exception ex) {
            // Fall back to the unfiltered image
        }

        return filteredBitmap;
    }

    Bitmap applyOil(Bitmap image) {

        return ImageFilter.applyFilter(image, ImageFilter.Filter.OIL);
    }

    Bitmap applyComicSketch(Bitmap image) {

        Bitmap filteredImage = image;

        Bitmap processedBitmap = applyRetroGlow(filteredImage);

        Bitmap overlayImage = ImageFilter.applyFilter(processedBitmap, ImageFilter.Filter.BLOCK);
        Bitmap artisticImage = ImageFilter.applyFilter(processedBitmap, ImageFilter.Filter.SKETCH);

        filteredImage = effects.blendWithMode(artisticImage, overlayImage, 2);
        filteredImage = applyRetroGlow(filteredImage);

        // The second retro-glow result is faded to half alpha before being overlaid on the
        // original input.
        filteredImage = effects.blendWithMode(image, withAlpha(filteredImage, 128),
                6);

        return filteredImage;
    }

    Bitmap applySharpen(Bitmap image) {

        Bitmap filteredBitmap = image;

        // A blur at strength 10 is overlaid on the image before the library sharpen filter runs.
        Bitmap softeneImage = effects.applyStrongBlur(filteredBitmap, 10, context);

        filteredBitmap = effects.blendWithMode(filteredBitmap, softeneImage, 6);

        filteredBitmap = ImageFilter.applyFilter(filteredBitmap, ImageFilter.Filter.SHARPEN);

        return filteredBitmap;
    }

    Bitmap applyGrainOverlay(Bitmap image) {

        Bitmap filteredImage = image;

        Bitmap grainImage = BitmapFactory.decodeResource(context.getResources(), 2131231046);
        grainImage = Bitmap.createScaledBitmap(grainImage, filteredImage.getWidth(),
                filteredImage.getHeight(), false);
        // The photo is made gray first so the multiplied grain texture only darkens it and adds no
        // colour.
        filteredImage = effects.toGrayscale(filteredImage);
        filteredImage = effects.blendWithMode(filteredImage, grainImage, 2);

        return filteredImage;
    }

    Bitmap applyFilmTexture(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                30,
                1.0f,
                0,
                1.1f,
                1.06f,
                1.13f,
                0.73f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        Bitmap filmTexture = BitmapFactory.decodeResource(context.getResources(), textureIds[4]);
        filmTexture = Bitmap.createScaledBitmap(filmTexture, filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), false);

        // Add sums channels, so the film texture can only brighten the toned image, and values
        // clamp at 255.
        filteredBitmap = effects.blendWithMode(filteredBitmap, filmTexture, 3);

        return filteredBitmap;
    }

    Bitmap applyMatteTone(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -64,
                1.74f,
                114,
                1.1f,
                1.06f,
                1.11f,
                1.07f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyPurpleTint(Bitmap image) {

        Bitmap filteredBitmap = image;

        Bitmap tintedBitmap = Bitmap.createBitmap(filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        int filterColor = Color.parseColor("#bd59d4");

        tintedBitmap.eraseColor(filterColor);

        filteredBitmap = effects.blendWithMode(filteredBitmap, withAlpha(tintedBitmap, 100), 5);

        return filteredBitmap;
    }

    Bitmap applyCrossProcess(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -3,
                1.0f,
                108,
                1.49f,
                1.26f,
                1.13f,
                0.83f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        return filteredBitmap;
    }

    Bitmap applyNostalgia(Bitmap image) {

        Bitmap filteredImage = image;

        // Brightens by 40, then builds a mask from a 2.5x saturated copy. Pixels in the two
        // red-heavy colour ranges become transparent in that mask.
        filteredImage = applyLinearAdjust(filteredImage, 1.0f, 40f);

        Bitmap islandImageMask = applySaturation(filteredImage, 250);
        islandImageMask = effects.replaceColorRange(islandImageMask, 50, 255, 0, 100, 0, 100, Color.TRANSPARENT);
        islandImageMask = effects.replaceColorRange(islandImageMask, 190, 255, 0, 130, 0, 255, Color.TRANSPARENT);

        // DST_OUT removes the photo wherever the mask is still opaque, so only the areas cleared
        // in the mask keep their colour.
        Bitmap maskedImage = eraseWithMask(filteredImage, islandImageMask);

        Bitmap grayImage = effects.toGrayscale(filteredImage);
        // Those coloured areas get four blur passes of radius 10, are faded to half alpha and laid
        // over a grayscale copy. A final 2.5x saturation then boosts the remaining colour.
        Bitmap blur = withAlpha(effects.applyStrongBlur(maskedImage, 40, context), 128);
        filteredImage = effects.layerBitmaps(grayImage, blur);
        filteredImage = applySaturation(filteredImage, 250);

        return filteredImage;
    }

    Bitmap applyPaperTexture(Bitmap image) {

        Bitmap filteredBitmap = image;

        Bitmap frontImage = BitmapFactory.decodeResource(context.getResources(), textureIds[0]);
        frontImage = Bitmap.createScaledBitmap(frontImage, filteredBitmap.getWidth(),
                filteredBitmap.getHeight(), false);
        filteredBitmap = effects.blendWithMode(filteredBitmap, frontImage, 6);

        return filteredBitmap;
    }

    Bitmap applyDusk(Bitmap image) {

        Bitmap filteredBitmap = image;

        filteredBitmap = applyToneFilter(
                filteredBitmap,
                -37,
                1.83f,
                71,
                0.74f,
                0.9f,
                1.35f,
                0.85f
        );
        filteredBitmap = flattenOnWhite(filteredBitmap);

        // The toned copy is faded to half alpha and laid over the original, so the tone applies at
        // about half strength.
        Bitmap translucentMask = withAlpha(filteredBitmap, 128);
        filteredBitmap = effects.layerBitmaps(image, translucentMask);

        return filteredBitmap;
    }

    /**
     * Runs linear adjust, then saturation, then per-channel scale, in that order. The parameter
     * order here puts brightness before contrast, while applyLinearAdjust takes contrast first.
     */
    private Bitmap applyToneFilter(Bitmap image,
                                   float brightness,
                                   float contrast,
                                   int saturationLevel,
                                   float redMultiplier,
                                   float greenMultiplier,
                                   float blueMultiplier,
                                   float alphaMultiplier) {
        Bitmap filteredBitmap = image;

        filteredBitmap = applyLinearAdjust(filteredBitmap, contrast, brightness);
        filteredBitmap = applySaturation(filteredBitmap, saturationLevel);
        filteredBitmap = effects.scaleColors(
                filteredBitmap,
                redMultiplier,
                greenMultiplier,
                blueMultiplier,
                alphaMultiplier);

        return filteredBitmap;
    }

    private Bitmap applyLinearAdjust(Bitmap image,
                                     float contrast,
                                     float brightness) {
        return new BitmapEffects().adjustBrightnessContrast(
                image,
                contrast,
                brightness);
    }

    private Bitmap applySaturation(Bitmap image, int saturationLevel) {
        Bitmap result;
        ColorMatrix colorMatrix = new ColorMatrix();
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);
        result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The level is a percentage: 0 gives gray, 100 leaves colours as they are and 250 gives
        // 2.5x saturation.
        float val = saturationLevel / 100.0f;
        colorMatrix.setSaturation(val);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(image, 0, 0, paint);

        return result;
    }

    /**
     * Draws the original and then cuts the mask out of it with DST_OUT. Output alpha drops in
     * proportion to mask alpha, so an opaque mask pixel leaves a transparent hole.
     */
    private Bitmap eraseWithMask(Bitmap originalBitmap, Bitmap maskBitmap) {

        Bitmap maskedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Canvas mCanvas = new Canvas(maskedBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCanvas.drawBitmap(originalBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mCanvas.drawBitmap(maskBitmap, 0, 0, paint);
        return maskedBitmap;
    }

    /**
     * Fills a bitmap of the image's size with one colour and blends it over the image with the
     * given code. withAlpha(…, 255) leaves that fill fully opaque.
     */
    private Bitmap applyColorTint(Bitmap image, int filterColor, int blendMode) {
        Bitmap tintedBitmap = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), Bitmap.Config.ARGB_8888);

        tintedBitmap.eraseColor(filterColor);

        Bitmap filteredBitmap = effects.blendWithMode(image,
                withAlpha(tintedBitmap, 255),
                blendMode);

        return filteredBitmap;
    }

    /**
     * Draws the image over opaque white, so any translucency becomes a lighter colour. A pixel at
     * 77% alpha ends up as 0.77 * colour + 0.23 * 255.
     */
    private Bitmap flattenOnWhite(Bitmap layeredImage) {

        Bitmap whiteBg = Bitmap.createBitmap(layeredImage.getWidth(), layeredImage.getHeight(), Bitmap.Config.ARGB_8888);
        whiteBg.eraseColor(Color.WHITE);

        return composite(whiteBg, layeredImage);
    }

    /**
     * Multiplies every pixel's alpha by alpha/255 through DST_IN, so 128 roughly halves it and 255
     * leaves it unchanged. A mutable input is modified in place and returned; an immutable one is
     * copied first.
     */
    private Bitmap withAlpha(Bitmap originalBitmap, int alpha) {
        Bitmap c;
        if (!originalBitmap.isMutable())
            c = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        else
            c = originalBitmap;
        Canvas canvas = new Canvas(c);
        // Only the low 8 bits are kept, so 300 becomes 44. The value is shifted into the alpha
        // byte of an otherwise zero colour.
        int a = alpha & 0xFF;
        int color = a << 24;
        canvas.drawColor(color, PorterDuff.Mode.DST_IN);
        return c;
    }

    /**
     * Stacks the foreground over the background at the origin into a new ARGB_8888 bitmap of the
     * background's size. Alpha in the foreground controls how much of the background shows.
     */
    private Bitmap composite(Bitmap backgroundImage, Bitmap foregroundImage) {

        Bitmap mixedLayerImage = Bitmap.createBitmap(backgroundImage.getWidth(), backgroundImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mixedLayerImage);

        canvas.drawBitmap(backgroundImage, new Matrix(), null);

        canvas.drawBitmap(foregroundImage, 0, 0, null);

        return mixedLayerImage;
    }
}
