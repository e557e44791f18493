package com.mivorio.dev883054.app1034686;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: the theme from the manifest, the content layout, the title, the Up
 * arrow and the ads of each screen come from the hooks below.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Whether ads of a network show; the network "none" shows none.
     */
    public static class AdHelper {
        public boolean isEnabled(Context context, String network) {
            return !"none".equals(network);
        }
    }

    /**
     * Class names of the app's sections, relative to the package.
     */
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Short tag of the screen.
     */
    protected abstract String getTitleTag();

    /**
     * Title shown in the action bar.
     */
    protected abstract String getTitleText();

    /**
     * Whether the action bar shows the Up arrow.
     */
    protected abstract boolean isBackEnabled();

    protected abstract boolean isAdEnabled();

    /**
     * Sets the content view.
     */
    protected abstract void setLayout();

    /**
     * Loads the ads of the screen.
     */
    public void loadAds() {
    }

    /**
     * The activity's theme from the manifest (or the application's).
     */
    public int getThemeResId() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return getApplicationInfo().theme;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        setLayout();
    }

    /**
     * Title, Up arrow and, where they are enabled, ads.
     */
    protected void setupActivity() {
        setTitle(getTitleText());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled());
        }
        if (isAdEnabled()) {
            loadAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return AppIndex.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
