package com.mivorio.dev883054.app1034686;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * How the device sets a wallpaper: the "set as" chooser, or the system wallpaper picker as
 * fallback.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * The "set as" chooser exists from API 9 on.
     */
    public static boolean supportsSetAsChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * No fallback app is configured.
     */
    public static boolean hasFallback() {
        return false;
    }

    public static void launchFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
