package com.mivorio.dev883054.app1034686;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

/**
 * The app's index of sections (R.array.activity_000_classes) and its shared options handling.
 */
public final class AppIndex {

    private AppIndex() {
    }

    /**
     * Position of the context's class among the listed sections, or -1 when it is not listed.
     */
    public static int getIndex(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
        String packagePrefix = context.getPackageName() + ".";
        for (int i = 0; i < classes.length; i++) {
            if (context.getClass().getName().equals(packagePrefix + classes[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Up finishes the screen; other items are left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
