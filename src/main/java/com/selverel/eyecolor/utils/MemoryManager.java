/*
 * Sizes bitmap and icon budgets from the device's memory class, heap limit and largest screen
 * width, fixed once in a static initializer, then scales them by a memory multiplier that persists
 * across sessions. loadMemoryMultiplier reads the previous session's start and end multipliers
 * from shared preferences and picks this session's start. reduceForLowMemory shrinks the
 * multiplier and saves it as the end value for the next load. The pixel-count getters read the
 * multiplier at call time, so they follow any reduction made earlier in the session.
 */
package com.selverel.eyecolor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.selverel.eyecolor.base.R;
import com.selverel.libs.utils.BitmapUtils;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;
import com.selverel.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

public class MemoryManager {

    public static final String TAG = "MemoryManager";

    protected static final String PREFS_NAME_MEMORY = "memory";
    protected static final String PREFS_MM_START = "mm_start";
    protected static final String PREFS_MM_END = "mm_end";
    protected static final String PREFS_MM_MAX = "mm_max";

    /**
     * Fractions of memory passed to BitmapUtils.getPixelCountForPercentMemory; the tier check
     * below may cut each to 75%.
     */
    private static double photoPercentMem;
    private static double photoThumbPercentMem;
    private static double addonPercentMem;

    private static int fitScreenSize;
    /**
     * These negative tier values are returned unchanged by the icon and hair getters, except where
     * a low multiplier doubles them.
     */
    private static int scaleIconLarge;
    private static int scaleIconMedium;
    private static int scaleIconSmall;
    private static int scaleHair;
    public static int undoStackSize;
    /**
     * Starts at 1; reduceForLowMemory never takes it below 0.4, but loadMemoryMultiplier sets
     * whatever value the stored history produces.
     */
    private static double mMemoryMultiplier;

    private static boolean isLowMemory;

    static {
        int defMemory = DeviceInfo.getMemoryClass();
        int maxMemory = DeviceInfo.getMaxMemory();
        int maxScreenSize = DeviceInfo.getLargestWidth();
        int minScreenSize = DeviceInfo.getSmallestWidth();
        Log.d(TAG, "Memory: " + defMemory + "/" + maxMemory);
        Log.d(TAG, "Screen sizes: min " +minScreenSize + " max "+ maxScreenSize);

        // Clamps a narrow or unreported width up to 320, so fitScreenSize is at least 320 before
        // any 0.75 cut.
        if (maxScreenSize < 320) {
            maxScreenSize = 320;
        }

        photoPercentMem = 0.10;
        photoThumbPercentMem = 0.025;
        addonPercentMem = 0.005;
        fitScreenSize = maxScreenSize;

        isLowMemory=false;
        // There are four tiers by memory class: up to 24, 25 to 48, 49 to 64, and above 64. The
        // undo stack grows from 3 to 20 across them.
        if(defMemory <= 24) {
            scaleIconLarge = -2;
            scaleIconMedium = -2;
            scaleIconSmall = -1;
            scaleHair = -4;
            isLowMemory = true;
            undoStackSize = 3;
        } else if(defMemory <= 48) {
            scaleIconLarge = -2;
            scaleIconMedium = -1;
            scaleIconSmall = -1;
            scaleHair = -2;
            undoStackSize = 5;
        } else if(defMemory <= 64) {
            scaleIconLarge = -1;
            scaleIconMedium = -1;
            scaleIconSmall = -1;
            scaleHair = -2;
            undoStackSize = 10;
        } else {
            scaleIconLarge = -1;
            scaleIconMedium = -1;
            scaleIconSmall = -1;
            scaleHair = -1;
            undoStackSize = 20;
        }

        //if the memory growth is nominal, reduce photo breakpoints to provide growth room
        if(defMemory > 24 && defMemory <= 64) {
            int extraMemory = maxMemory - defMemory;
            // For example, a memory class of 48 with a max of 64 gives 16 extra, which is below
            // 24. The photo share becomes 0.075 and a 720 fit size becomes 540. The compound
            // assignment truncates back to int.
            if(extraMemory < (defMemory / 2)) {
                photoPercentMem *= 0.75;
                photoThumbPercentMem *= 0.75;
                addonPercentMem *= 0.75;
                fitScreenSize *= 0.75;
                scaleIconLarge = -2;
                isLowMemory=true;
            }
        }

        mMemoryMultiplier = 1;
    }

    protected static SharedPreferences getPreference() {
        return AppKeys.getContext().getSharedPreferences(PREFS_NAME_MEMORY, Context.MODE_PRIVATE);
    }

    public static void recordMemoryMultiplier() {
        SharedPreferences appPrefs = getPreference();
        SharedPreferences.Editor p_editor = appPrefs.edit();

        // SharedPreferences has no double type, so the value is stored as its raw long bits and
        // decoded with longBitsToDouble.
        p_editor.putLong(PREFS_MM_END, Double.doubleToRawLongBits(mMemoryMultiplier));
        p_editor.commit();
    }

    public static void loadMemoryMultiplier() {
        SharedPreferences appPrefs = getPreference();
        SharedPreferences.Editor p_editor = appPrefs.edit();

        // Each missing key defaults to 1.0, so the first run starts at 1.0.
        double currentMax = Double.longBitsToDouble(appPrefs.getLong(PREFS_MM_MAX, Double.doubleToRawLongBits(1.0)));
        double lastStart = Double.longBitsToDouble(appPrefs.getLong(PREFS_MM_START, Double.doubleToRawLongBits(1.0)));
        double lastEnd = Double.longBitsToDouble(appPrefs.getLong(PREFS_MM_END, Double.doubleToRawLongBits(1.0)));
        double thisMax = currentMax;
        double thisStart;

        //if we are top scale down.
        if(lastStart > lastEnd) {
            thisMax=lastStart;
            thisStart = ((lastStart + lastEnd) / 2.0);

        } else { //decay to top.
            // With end 0.905 and max 1.0, the start climbs halfway to 0.9525.
            thisStart = lastEnd + (thisMax-lastEnd) * .5;
        }

        Log.d(TAG, "MemoryMultiplier: last start " + lastStart + ", last end " + lastEnd + ", max " + thisMax + ", new start " + thisStart);

        p_editor.putLong(PREFS_MM_MAX, Double.doubleToRawLongBits(thisMax));
        p_editor.putLong(PREFS_MM_START, Double.doubleToRawLongBits(thisStart));
        p_editor.commit();

        // Getters use 1 until this runs.
        mMemoryMultiplier = thisStart;
    }

    public static boolean isDeviceLowInMemory() {
        return isLowMemory;
    }

    public static double getMemoryMultiplier() {
        return mMemoryMultiplier;
    }

    public static void reduceForLowMemory() {
        // Successive calls give 1.0, 0.9, 0.81 and so on, floored at 0.4.
        mMemoryMultiplier *= 0.90;
        if(mMemoryMultiplier < .4 )
            mMemoryMultiplier =.4;
        Log.d(TAG, "Memory Multiplier reduced: " + mMemoryMultiplier);
        recordMemoryMultiplier();
    }

    public static void onOutOfMemoryDetected(boolean silent) {

        if (!silent) {
            DialogUtils.makeToast(R.string.toast_nomem_message);
        }
        Log.e(TAG, "Out of memory detected.");
        // Marks the device as low on memory but leaves the multiplier unchanged; only
        // reduceForLowMemory shrinks it.
        isLowMemory = true;
        System.gc();
        flurryTrackingOfOutOfMemory(DeviceInfo.getMemoryClass(), DeviceInfo.getMaxMemory());

    }

    public static void flurryTrackingOfOutOfMemory(int def, int max) {
        Map<String, String> map = new HashMap<String, String>();
        // Both values are sent as strings: the memory class, and the class and max joined as
        // "def/max".
        map.put("class", "" + def);
        map.put("combo", "" + def + "/" + max);
        FlurryAgent.logEvent("device_out_of_memory", map);

    }

    public static int getPixelCountForPhoto() {
        // The multiplier is applied twice here. A multiplier of 0.9 turns the base 0.10 into
        // 0.081.
        double percent = photoPercentMem * mMemoryMultiplier * mMemoryMultiplier;
        return BitmapUtils.getPixelCountForPercentMemory(percent, Bitmap.Config.ARGB_8888);
    }

    public static int getPixelCountForPhotoThumb() {
        double percent = photoThumbPercentMem * mMemoryMultiplier;
        return BitmapUtils.getPixelCountForPercentMemory(percent, Bitmap.Config.ARGB_8888);
    }

    public static int getPixelCountForAddon() {
        double percent = addonPercentMem * mMemoryMultiplier;
        return BitmapUtils.getPixelCountForPercentMemory(percent, Bitmap.Config.ARGB_8888);
    }

    public static int getPixelCountForFitScreen() {
        // Scales linearly and truncates, so 540 × 0.9 gives 486.
        int size = (int) (fitScreenSize * mMemoryMultiplier);
        return BitmapUtils.getPixelCountForSize(size, DeviceInfo.getMemoryClass());
    }

    public static int getPixelCountForHair() {
        int scale = scaleHair;
        // Below 0.5 the hair value doubles, so -2 becomes -4.
        if (mMemoryMultiplier < .5) scale *= 2;
        return scale;
    }

    public static int getPixelCountForLargeIcon() {
        int scale = scaleIconLarge;
        // Only -1 is doubled, so -2 stays at -2.
        if (mMemoryMultiplier < .5 && scale == -1) scale *= 2;
        return scale;
    }

    public static int getPixelCountForMediumIcon() {
        int scale = scaleIconMedium;
        if (mMemoryMultiplier < .5 && scale == -1) scale *= 2;
        return scale;
    }

    public static int getPixelCountForSmallIcon() {
        // The multiplier does not affect this value.
        return scaleIconSmall;
    }

    public static String getMemoryInfo() {
        return "Memory: " + DeviceInfo.getMemoryClass() + " / " + DeviceInfo.getMaxMemory() + ". mm = " + mMemoryMultiplier;
    }

    public static void printBitmapInfo(Bitmap bmp, String bmpName) {
        // Row bytes times height are multiplied as ints before widening to long.
        long bmpSize = bmp.getRowBytes() * bmp.getHeight();
        Log.d(TAG, "Bitmap (" + bmpName + ") config: " + bmp.getConfig() + " size: " + bmp.getWidth() + " x " + bmp.getHeight() + " = " + DeviceInfo.formatSize(bmpSize));
    }

    public static void printStringInfo(String str, String strName) {
        Log.d(TAG, "String (" + strName + ") size: " + DeviceInfo.formatSize(str.length()));
    }

}
