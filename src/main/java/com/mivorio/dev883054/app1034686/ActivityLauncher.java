/*
 * Static-only launcher with a private constructor: start hands the intent, unchanged, to the given
 * activity's startActivity.
 */
package com.mivorio.dev883054.app1034686;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
