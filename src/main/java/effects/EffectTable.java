package effects;

import android.graphics.Color;

import com.ixrera.photoframe.R;

/**
 * The 37 thumbnails of the filters screen: index 0 is the plain image, index N the N-th filter of
 * PhotoFilters. viewIds, colors (the label bar of each thumbnail) and labels share that index.
 */
public class EffectTable {

    public static final int[] viewIds = {
            R.id.filter0,
            R.id.filter1,
            R.id.filter2,
            R.id.filter3,
            R.id.filter4,
            R.id.filter5,
            R.id.filter6,
            R.id.filter7,
            R.id.filter8,
            R.id.filter9,
            R.id.filter10,
            R.id.filter11,
            R.id.filter12,
            R.id.filter13,
            R.id.filter14,
            R.id.filter15,
            R.id.filter16,
            R.id.filter17,
            R.id.filter18,
            R.id.filter19,
            R.id.filter20,
            R.id.filter21,
            R.id.filter22,
            R.id.filter23,
            R.id.filter24,
            R.id.filter25,
            R.id.filter26,
            R.id.filter27,
            R.id.filter28,
            R.id.filter29,
            R.id.filter30,
            R.id.filter31,
            R.id.filter32,
            R.id.filter33,
            R.id.filter34,
            R.id.filter35,
            R.id.filter36
    };

    public static final int[] colors = {
            Color.parseColor("#555555"),
            Color.parseColor("#C8A878"),
            Color.parseColor("#3A6EA5"),
            Color.parseColor("#8B5A2B"),
            Color.parseColor("#800020"),
            Color.parseColor("#4B0082"),
            Color.parseColor("#C2577A"),
            Color.parseColor("#3EB489"),
            Color.parseColor("#2E8B57"),
            Color.parseColor("#2A8C82"),
            Color.parseColor("#D9A47A"),
            Color.parseColor("#7A8FA6"),
            Color.parseColor("#9E9E9E"),
            Color.parseColor("#C8743A"),
            Color.parseColor("#1F3A5F"),
            Color.parseColor("#B5651D"),
            Color.parseColor("#B0B0B0"),
            Color.parseColor("#2B2B2B"),
            Color.parseColor("#8A8275"),
            Color.parseColor("#2F6F9F"),
            Color.parseColor("#704214"),
            Color.parseColor("#3B3B4F"),
            Color.parseColor("#5A4632"),
            Color.parseColor("#6D5D4B"),
            Color.parseColor("#7B5E3B"),
            Color.parseColor("#4A4A4A"),
            Color.parseColor("#A0522D"),
            Color.parseColor("#D2452B"),
            Color.parseColor("#37474F"),
            Color.parseColor("#6B6B5A"),
            Color.parseColor("#5B4A3A"),
            Color.parseColor("#7E7466"),
            Color.parseColor("#7B3FA0"),
            Color.parseColor("#4F9A3A"),
            Color.parseColor("#A67B5B"),
            Color.parseColor("#9C8C6C"),
            Color.parseColor("#B5536E")
    };

    public static final String[] labels = {
            "Original", "Cream", "Blue", "Vintage", "Burgundy", "Indigo", "Rose", "Mint", "Emerald",
            "Teal", "Pastel", "Faded", "Soft", "Warm", "Night", "Retro", "HighKey", "LowKey",
            "Muted", "Cool", "Sepia", "Moody", "Vignette", "Double", "Frame", "Sketch", "Oil",
            "Comic", "Sharpen", "Grain", "Film", "Matte", "Purple", "Cross", "Nostalgia", "Paper",
            "Dusk"
    };
}
