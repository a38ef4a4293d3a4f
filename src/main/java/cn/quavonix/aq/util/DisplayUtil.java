/*
 * Converts a size in sp to whole pixels with the display's font scale, rounding to nearest.
 */
package cn.quavonix.aq.util;

import android.content.Context;

public class DisplayUtil {

    public static int sp2px(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
