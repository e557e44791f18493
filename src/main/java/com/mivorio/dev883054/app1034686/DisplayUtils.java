/*
 * Static reads of the current resources: the boolean resource use_adaptive_columns, and the
 * display width in pixels taken from the display metrics.
 */
package com.mivorio.dev883054.app1034686;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static boolean useAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
