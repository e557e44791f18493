/*
 * Base activity for dashboard screens. Subclasses decide, through two abstract hooks, whether the
 * action bar is hidden and whether a content ad is shown. When the bar stays visible, onCreate
 * records this activity's position among the names from getActivityClasses. The options menu adds
 * a share action that starts AppCapabilities' share intent. Other menu items go to AppIndex first
 * and then to the superclass.
 */
package com.mivorio.dev883054.app1034686;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    private ImageView backgroundImage;
    /**
     * Stays -1 when the action bar is hidden or no listed name matches this class.
     */
    int matchedIndex = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected abstract boolean shouldShowContentAd();

    protected abstract boolean shouldHideActionBar();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hiding the bar skips the index lookup, so matchedIndex stays -1.
        if (this.shouldHideActionBar()) {
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.hide();
            }
        } else if (this.matchedIndex == -1) {
            // Find the position of this activity among the listed activity names
            String[] activityClasses = getActivityClasses();
            String thisClass = this.getClass().getName();
            // Listed names are relative to the package. For example, package a.b with entry Home
            // matches class a.b.Home.
            String packageName = getPackageName() + ".";
            for (int i = 0, len = activityClasses.length; i < len; i++) {
                if (thisClass.equals(packageName + activityClasses[i])) {
                    this.matchedIndex = i;
                    break;
                }
            }
        }

        if (this.shouldShowContentAd()) {
            AdBanner.showContentAd(this, findViewById(R.id.contentAdLayout));
        }
        // The ad update runs whether or not a content ad was shown.
        AdBanner.update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }

        // The share item is added in code after the inflated menu items, always appears as an
        // action, and uses the R.id.share id that onOptionsItemSelected checks.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundImage != null) {
            // Prevent memory leaks
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled first, then AppIndex, then the superclass. The method returns false
        // only when none of them handles the item.
        if (item.getItemId() == R.id.share) {
            // Share the app
            startActivity(AppCapabilities.createShareIntent(this));
            return true;
        } else if (!AppIndex.handleOptionsItem(this, item)) {
            if (!super.onOptionsItemSelected(item)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
