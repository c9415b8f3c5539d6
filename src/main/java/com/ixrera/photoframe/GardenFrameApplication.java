/*
 * This Application holds process-wide state. It keeps static flags that activities read and write,
 * a static instance set in onCreate, frame size fields, and a Bitmap LruCache keyed by String.
 * getInstance returns null until onCreate has run. The cache methods need mMemoryCache, which
 * stays null if building it throws, and they would then throw NullPointerException.
 */
package com.ixrera.photoframe;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.LruCache;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class GardenFrameApplication extends Application {
    public static boolean adsEnabledFlag = true;
    public static boolean permissionGranted = false;
    private static GardenFrameApplication instance = null;
    /**
     * Raw LruCache with String keys and Bitmap values. Its limit and each entry's size are counted
     * in kilobytes.
     */
    private static LruCache mMemoryCache;
    public static boolean showAds = true;
    int frameWidth = 0;
    int frameHeight = 0;
    int frameIndex = 0;

    public static GardenFrameApplication getInstance() {
        return instance;
    }

    /**
     * LruCache.put throws NullPointerException on a null key or value. Adding an entry may evict
     * the least recently used ones once the kilobyte limit is passed.
     */
    public void cacheBitmap(String key, Bitmap value) {
        mMemoryCache.put(key, value);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }

    /**
     * Each call builds a new list of 23 opaque colours as int values, in a fixed order starting
     * with white, grey and black.
     */
    public ArrayList getColorPalette() {
        ArrayList arrayList = new ArrayList();
        arrayList.add(Color.parseColor("#FFFFFF"));
        arrayList.add(Color.parseColor("#5D5D5D"));
        arrayList.add(Color.parseColor("#000000"));
        arrayList.add(Color.parseColor("#007CF9"));
        arrayList.add(Color.parseColor("#00C04E"));
        arrayList.add(Color.parseColor("#ffC939"));
        arrayList.add(Color.parseColor("#ff7527"));
        arrayList.add(Color.parseColor("#EC1A25"));
        arrayList.add(Color.parseColor("#FF127A"));
        arrayList.add(Color.parseColor("#C800F6"));
        arrayList.add(Color.parseColor("#DDACFA"));
        arrayList.add(Color.parseColor("#FF8BC1"));
        arrayList.add(Color.parseColor("#FF9499"));
        arrayList.add(Color.parseColor("#FFC08F"));
        arrayList.add(Color.parseColor("#FFDE6F"));
        arrayList.add(Color.parseColor("#5AFFC1"));
        arrayList.add(Color.parseColor("#8EC9FC"));
        arrayList.add(Color.parseColor("#00458A"));
        arrayList.add(Color.parseColor("#006333"));
        arrayList.add(Color.parseColor("#614D12"));
        arrayList.add(Color.parseColor("#823A0F"));
        arrayList.add(Color.parseColor("#690509"));
        arrayList.add(Color.parseColor("#6D0230"));
        return arrayList;
    }

    /**
     * Returns null on a miss; a hit makes that entry the most recently used.
     */
    public Bitmap getCachedBitmap(String key) {
        return (Bitmap) mMemoryCache.get(key);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This is the same reflective StrictMode call as in GalleryActivity; failures are only
        // printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure", new Class[0]);
                m.invoke(null, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For example, a 256 MB heap gives 262144 KB, and one eighth is 32768. sizeOf counts
        // each bitmap in KB, so this number limits the cache's kilobytes.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        try {
            // Integer division rounds down, so a bitmap under 1024 bytes counts as 0. A 1000×1000
            // ARGB_8888 bitmap is 4,000,000 bytes, which counts as 3906.
            mMemoryCache = new LruCache((int) (maxMemory / 8)) {
                @Override
                protected int sizeOf(Object key, Object value) {
                    return ((Bitmap) value).getByteCount() / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
