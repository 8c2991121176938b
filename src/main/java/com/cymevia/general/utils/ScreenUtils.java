/*
 * Turns dp into pixels with the system density: 16dp at density 2 is 32 pixels.
 */
package com.cymevia.general.utils;

import android.content.res.Resources;

public class ScreenUtils {

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
