/*
 * Robolectric tests of the start screen. The launcher intent reaches MainActivity, and its one
 * section opens the photo index. The share menu item sends the app's name with a store link. Up
 * finishes only the screens that show it, and AppIndex.getIndex finds a screen's position.
 */
package com.mivorio.dev883054.app1034686;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherListsItsSectionAndATapOpensThePhotoIndex() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must point at MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        RecyclerView sections = (RecyclerView) dashboard.findViewById(R.id.recycler);
        // One section, labelled from its manifest entry, so the row reads the label and not the
        // class name.
        assertEquals(1, sections.getChildCount());
        assertEquals("Photos", ((TextView) sections.getChildAt(0)).getText().toString());

        sections.getChildAt(0).performClick();
        ComponentName started = shadowOf(dashboard).getNextStartedActivity().getComponent();
        assertEquals(Gallery217802.class.getName(), started.getClassName());
    }

    @Test
    public void shareSendsTheAppsNameAndStoreLink() {
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(dashboard).getOptionsMenu().findItem(R.id.share).getIcon() != null);

        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
        // TestSupport.chosen gets the send intent out of the started chooser.
        Intent send = TestSupport.chosen(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Photo Gallery"));
        // The text starts with the app name and ends with the store link, whose id parameter is
        // the package name.
        assertTrue(text, text.endsWith("?id=com.mivorio.dev883054.app1034686"));
    }

    @Test
    public void upFinishesTheScreenThatShowsIt() {
        Gallery217802_Content pager = Robolectric.buildActivity(Gallery217802_Content.class).setup().get();
        ActionBar actionBar = pager.getSupportActionBar();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Home is handled by AppIndex.handleOptionsItem, which finishes the activity and reports
        // the item as consumed.
        assertTrue(shadowOf(pager).clickMenuItem(android.R.id.home));
        assertTrue(pager.isFinishing());

        Gallery217802 index = Robolectric.buildActivity(Gallery217802.class).setup().get();
        // The index is not given the Up arrow.
        assertTrue((index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0);
    }

    @Test
    public void indexIsTheScreensPositionAmongTheSections() {
        Gallery217802 index = Robolectric.buildActivity(Gallery217802.class).setup().get();
        assertEquals(0, index.contentIndex);
        // The application's own class is not listed among the sections, so the search falls
        // through to -1.
        assertEquals(-1, AppIndex.getIndex(RuntimeEnvironment.getApplication()));
    }
}
