/*
 * Converts density-independent pixels to pixels using the system display density.
 */
package com.velviren.app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ViewUtil {

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // For example, 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * (displayMetrics.density));
    }
}
