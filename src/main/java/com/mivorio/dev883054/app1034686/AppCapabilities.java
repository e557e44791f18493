package com.mivorio.dev883054.app1034686;

import android.content.Context;
import android.content.Intent;

/**
 * The app's fixed capabilities and its share-the-app intent.
 */
public final class AppCapabilities {

    private AppCapabilities() {
    }

    public static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * A chooser of a plain-text message naming the app and its store page, built from the package
     * name.
     */
    public static Intent createShareIntent(Context context) {
        String appName = context.getString(R.string.app_name);
        String storeLink = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_share_text, appName, storeLink));
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
