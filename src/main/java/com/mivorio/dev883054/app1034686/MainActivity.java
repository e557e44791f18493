package com.mivorio.dev883054.app1034686;

/**
 * The app's start: the dashboard of its sections, with the action bar shown and no content ad.
 */
public class MainActivity extends DashboardActivity {

    @Override
    protected String getTitleTag() {
        return "Dashboard";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.app_name);
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    protected boolean isAdEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowContentAd() {
        return false;
    }

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }
}
