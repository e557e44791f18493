package com.mivorio.dev883054.app1034686;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads and leaves the ad
 * layouts empty, so that the screens that call it run.
 */
public final class AdBanner {

    private AdBanner() {
    }

    public static void showContentAd(Activity activity, LinearLayout adLayout) {
    }

    public static void update() {
    }

    public static void load(Activity activity, LinearLayout adLayout) {
    }

    public static void load(Activity activity, LinearLayout adLayout, AdSettings.AdPlacement placement) {
    }
}
