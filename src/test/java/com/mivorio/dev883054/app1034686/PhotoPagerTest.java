/*
 * Robolectric tests that drive the photo detail screen Gallery217802_Content through its options
 * menu, long-press context menu, pager and permission callback, then check the pages, captions,
 * share and wallpaper intents, and theme. Each test builds the activity with open(), which passes
 * an optional starting page. page() reaches a page's view through the reference the adapter keeps
 * for each page the pager has created, so only created pages can be inspected. Several steps idle
 * the main looper so pending pager and fragment work settles before asserting.
 */
package com.mivorio.dev883054.app1034686;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    /**
     * The permission the wallpaper export asks for, which the wallpaper test grants by hand.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With a null position the extra is left out, and the first test shows the screen then starts
     * on page 0.
     */
    private ActivityController<Gallery217802_Content> open(Integer position) {
        Intent intent = new Intent(app, Gallery217802_Content.class);
        if (position != null) {
            intent.putExtra("index_position", position.intValue());
        }
        return Robolectric.buildActivity(Gallery217802_Content.class, intent).setup();
    }

    /**
     * A position with no entry, such as 3 in the last test, makes the chained get() throw
     * NullPointerException, so callers must only ask for pages the pager has created.
     */
    private static View page(Gallery217802_Content screen, int position) {
        return screen.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static int captionVisibility(Gallery217802_Content screen, int position) {
        return page(screen, position).findViewById(R.id.caption).getVisibility();
    }

    /**
     * Hides one page's caption directly, bypassing the menu, so a later refresh can be seen
     * turning it back on.
     */
    private static void hideCaptionOf(Gallery217802_Content screen, int position) {
        ((PhotoViewerFragment) screen.pagerAdapter.fragmentRefs.get(position).get()).setCaptionVisible(false, false);
    }

    @Test
    public void pagesShowEachPhotoFittedWithItsTitleAndCaption() throws Exception {
        final Gallery217802_Content screen = open(2).get();
        assertEquals(3, screen.pagerAdapter.getCount());
        assertEquals(2, screen.pager.getCurrentItem());
        View page = page(screen, 2);
        assertEquals("Meadow", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A placeholder in green, square.", ((TextView) page.findViewById(R.id.caption)).getText().toString());

        final ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo is decoded off the main thread, so this polls until a drawable is set and the
        // image is laid out at the pager's full width.
        TestSupport.waitUntil(() -> photo.getDrawable() != null && photo.getWidth() == screen.pager.getWidth());
        // Equal sides show the square placeholder is scaled to the width while keeping its shape.
        assertEquals(photo.getWidth(), photo.getHeight());

        assertEquals(0, open(null).get().pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndNewPagesFollow() {
        // Only pages 0 and 1 exist at first: the current page and its neighbour.
        Gallery217802_Content screen = open(null).get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.captions));
        assertEquals(View.GONE, captionVisibility(screen, 0));
        assertEquals(View.GONE, captionVisibility(screen, 1));

        screen.pager.setCurrentItem(2, false);
        // Idling lets the pager create page 2, which must pick up the hidden setting when it is
        // built.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(screen, 2));

        shadowOf(screen).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(screen, 2));
        assertEquals(View.VISIBLE, captionVisibility(screen, 1));
    }

    @Test
    public void captionsSettingSurvivesRecreation() {
        // The controller is kept so recreate() can rebuild the activity as a configuration change
        // would.
        ActivityController<Gallery217802_Content> controller = open(1);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);

        Gallery217802_Content recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The caption is still hidden after recreation, so the setting was saved. The next click
        // shows it, so toggling resumes from the hidden state.
        assertEquals(View.GONE, captionVisibility(recreated, 1));
        shadowOf(recreated).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(recreated, 1));
    }

    @Test
    public void shareOffersACopyThroughTheFileProvider() throws Exception {
        Gallery217802_Content screen = open(1).get();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        // Share starts a chooser, and chosen() unwraps the SEND intent inside it.
        Intent send = TestSupport.chosen(shadowOf(screen).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev883054.app1034686.provider", uri.getAuthority());
        // The bytes served through the provider match the asset, so the whole photo of page 1 was
        // copied.
        assertArrayEquals(TestSupport.read(app.getAssets().open(TestSupport.PHOTO_DIR + "lagoon.jpg")),
                TestSupport.read(app.getContentResolver().openInputStream(uri)));

        // Group 3 of the long-press menu shares too.
        assertTrue(screen.onContextItemSelected(TestSupport.itemOfGroup(TestSupport.contextMenu(screen.pager), 3)));
        assertEquals(Intent.ACTION_SEND, TestSupport.chosen(shadowOf(screen).getNextStartedActivity()).getAction());

        // The copy fails when the app's files folder cannot hold it: nothing is shared, nothing crashes.
        File files = app.getFilesDir();
        for (File copy : files.listFiles()) {
            copy.delete();
        }
        // Deleting only works on an empty folder, hence the loop above. A plain file of the same
        // name then blocks the copy.
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(screen).clickMenuItem(R.id.share));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperAsksPermissionThenExportsAndOffersThePhoto() throws Exception {
        Gallery217802_Content screen = open(2).get();
        byte[] asset = TestSupport.read(app.getAssets().open(TestSupport.PHOTO_DIR + "meadow.jpg"));

        // Set-as-wallpaper first asks for storage permission with request code 2 and copies
        // nothing yet.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper));
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Drains the permission screen's intent so the next read finds the chooser.
        shadowOf(screen).getNextStartedActivity(); // the system's permission screen
        assertTrue(TestSupport.picturesHoldNothing());

        shadowOf(app).grantPermissions(STORAGE);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand.
        screen.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, TestSupport.chosen(shadowOf(screen).getNextStartedActivity()).getAction());
        assertArrayEquals(asset, TestSupport.read(new FileInputStream(TestSupport.copied("wallpaper.jpg"))));

        screen.onContextItemSelected(TestSupport.itemOfGroup(TestSupport.contextMenu(screen.pager), 1));
        assertEquals(Intent.ACTION_ATTACH_DATA, TestSupport.chosen(shadowOf(screen).getNextStartedActivity()).getAction());
        // A second export from the same page is written as wallpaper1.jpg beside wallpaper.jpg.
        assertTrue(TestSupport.copied("wallpaper1.jpg").exists());
    }

    @Test
    public void opensWithThePinnedThemeOfItsUnpinnedManifestTheme() throws Exception {
        int manifestTheme = app.getPackageManager()
                .getActivityInfo(new ComponentName(app, Gallery217802_Content.class), 0).theme;
        assertEquals(R.style.DetailOverrides_UnpinnedNoImage, manifestTheme);
        Resources.Theme unpinned = app.getResources().newTheme();
        unpinned.applyStyle(manifestTheme, true);
        assertTrue(overlaysActionBar(unpinned));

        // The manifest theme overlays the action bar but the running screen's theme does not, so
        // the screen switches themes when it opens.
        assertFalse(overlaysActionBar(open(null).get().getTheme()));
    }

    /**
     * Reads windowActionBarOverlay, falling back to false when the theme does not set it. The
     * finally block recycles the TypedArray even if the read throws.
     */
    private static boolean overlaysActionBar(Resources.Theme theme) {
        TypedArray values = theme.obtainStyledAttributes(new int[] {R.attr.windowActionBarOverlay});
        try {
            return values.getBoolean(0, false);
        } finally {
            values.recycle();
        }
    }

    @Test
    public void scrollingRefreshesVisibleCaptionsUntilAPageIsSelected() {
        Gallery217802_Content screen = open(null).get();
        // At start the screen listens to the pager's page changes itself.
        assertSame(screen, screen.pager.pageChangeListener);

        hideCaptionOf(screen, 1);
        screen.pager.beginFakeDrag();
        // A 10-pixel drag to the left scrolls without settling on a new page. The scroll callback
        // shows page 1's caption again.
        screen.pager.fakeDragBy(-10);
        screen.pager.endFakeDrag();
        assertEquals(View.VISIBLE, captionVisibility(screen, 1));

        hideCaptionOf(screen, 1);
        screen.pager.setCurrentItem(1, false);
        // Selecting a page removes the listener.
        assertNull(screen.pager.pageChangeListener);
        assertEquals(View.VISIBLE, captionVisibility(screen, 1));

        shadowOf(Looper.getMainLooper()).idle();
        hideCaptionOf(screen, 2);
        screen.pager.beginFakeDrag();
        screen.pager.fakeDragBy(-10);
        screen.pager.endFakeDrag();
        // With no listener, dragging no longer refreshes, so page 2's caption stays hidden.
        assertEquals(View.GONE, captionVisibility(screen, 2));

        // The last page has no next page to refresh.
        screen.onPageScrolled(2, 0f, 0);
        // Scrolling on page 2 creates no entry for a page 3.
        assertNull(screen.pagerAdapter.fragmentRefs.get(3));
    }
}
