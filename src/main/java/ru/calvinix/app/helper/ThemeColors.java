/*
 * Reads the two user colours from preferences, falling back to the defaults, and derives three
 * shades from them by scaling the HSV brightness.
 */
package ru.calvinix.app.helper;

import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The app's colours, from the "primario" and "secundario" settings.
 */
public final class ThemeColors {

    public static final int PRIMARY_DEFAULT = 0xFF2A52BE;
    public static final int SECONDARY_DEFAULT = 0xFF272A38;

    private ThemeColors() {
    }

    /**
     * [0] primary (toolbar, navigation bar, snackbars), [1] secondary (list rows),
     * [2] primary lightened, [3] secondary darkened, [4] primary darkened (status bar).
     */
    public static int[] getColors(SharedPreferences prefs) {
        final int primary = prefs.getInt("primario", PRIMARY_DEFAULT);
        final int secondary = prefs.getInt("secundario", SECONDARY_DEFAULT);
        return new int[]{primary, secondary, shade(primary, 1.2f), shade(secondary, 0.8f), shade(primary, 0.8f)};
    }

    /**
     * Multiplies the HSV value by factor, capped at 1, and keeps hue, saturation and alpha. For
     * example, 0.8 turns a value of 0.5 into 0.4, while 1.2 on 0.9 gives 1.0 rather than 1.08.
     */
    private static int shade(int color, float factor) {
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
