/*
 * Robolectric tests of the photo index, Gallery217802. They cover its grid of square thumbnails
 * loaded through AppSettings and ImageLoadTask, and the tap that opens the pager. They also cover
 * the long-press menu, whose share and set-as-wallpaper items go through the asset provider, a
 * copy in storage and MediaStore. Every test starts from a fresh index opened by openIndex.
 * Setting a wallpaper needs WRITE_EXTERNAL_STORAGE, so the tests grant, deny or ask for it; the
 * last test checks the path taken when no app answers the chooser.
 */
package com.mivorio.dev883054.app1034686;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private Gallery217802 index;
    private RecyclerView grid;

    @Before
    public void openIndex() {
        index = Robolectric.buildActivity(Gallery217802.class).setup().get();
        grid = (RecyclerView) index.findViewById(R.id.recycler);
    }

    /**
     * Opens the context menu of the cell at position and picks its item of the given group; these
     * tests use group 1 for set as wallpaper and group 3 for share.
     */
    private MenuItem longPressItem(int position, int groupId) {
        ContextMenuBuilder menu = TestSupport.contextMenu(grid.getChildAt(position));
        return TestSupport.itemOfGroup(menu, groupId);
    }

    @Test
    public void gridShowsOneSquareThumbnailPerPhotoWithSpacing() throws Exception {
        assertEquals(3, grid.getChildCount());
        final ImageView first = (ImageView) grid.getChildAt(0).findViewById(R.id.thumbnail);
        // Each thumbnail is a square as wide as one column, the grid width divided by the span
        // count.
        int columnWidth = grid.getWidth() / ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount();
        assertEquals(columnWidth, first.getLayoutParams().width);
        assertEquals(columnWidth, first.getLayoutParams().height);
        // Gap between the first two cells of a row, added by the spacing decoration.
        assertEquals(4, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());

        // The image arrives from a background task, so the test waits for it.
        TestSupport.waitUntil(() -> first.getDrawable() != null);
        String path = TestSupport.PHOTO_DIR + "index_sunset.jpg";
        // The view holds the same object as the cache, because ImageLoadTask stores the drawable
        // it sets.
        assertTrue(AppSettings.getInstance(app).drawables.get(path) == first.getDrawable());
    }

    @Test
    public void aRecycledViewKeepsNoStalePhoto() throws Exception {
        String path = TestSupport.PHOTO_DIR + "meadow.jpg";
        ImageView view = new ImageView(app);
        view.setTag("another photo");
        final ImageLoadTask task = new ImageLoadTask(view, path);
        // The view's tag names another path, as a recycled cell's would. The cache has no entry
        // yet, so getDrawable starts the task and returns null.
        assertNull(AppSettings.getInstance(app).getDrawable(path, task));

        // Once the task ends, the cache holds the bitmap. onPostExecute leaves the view empty
        // because its tag differs from the path.
        TestSupport.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNotNull(AppSettings.getInstance(app).drawables.get(path));
        assertNull(view.getDrawable());
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery217802_Content.class.getName(), intent.getComponent().getClassName());
        // The pager receives the tapped position under index_position.
        assertEquals(2, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void shareOffersTheProvidersUriOfThePhoto() throws Exception {
        // Share on the second cell offers the provider URI of lagoon.jpg.
        assertTrue(index.onContextItemSelected(longPressItem(1, 3)));
        Intent send = TestSupport.chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev883054.app1034686.provider.FileAssetProvider/"
                + TestSupport.PHOTO_DIR + "lagoon.jpg", uri.toString());

        byte[] asset = TestSupport.read(app.getAssets().open(TestSupport.PHOTO_DIR + "lagoon.jpg"));
        // The provider's row names the file, gives the asset's byte length as its size, and gives
        // the JPEG type.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("lagoon.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertArrayEquals(asset, TestSupport.read(app.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void setAsWallpaperCopiesThePhotoUnderAUniqueNameAndOffersItsMediaStoreUri() throws Exception {
        // Granted up front, so setting goes straight to the copy without a permission request.
        shadowOf(app).grantPermissions(STORAGE);
        byte[] asset = TestSupport.read(app.getAssets().open(TestSupport.PHOTO_DIR + "sunset.jpg"));
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Not yet in MediaStore: a row is inserted for the copy.
        assertTrue(index.onContextItemSelected(longPressItem(0, 1)));
        // The first copy is named wallpaper.jpg and holds the asset's bytes.
        assertArrayEquals(asset, TestSupport.read(new FileInputStream(TestSupport.copied("wallpaper.jpg"))));
        Intent attach = TestSupport.chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The chooser attaches a URI under the images table, taken from the newly inserted row.
        assertTrue(attach.getData().toString().startsWith(images + "/"));

        // Already in MediaStore: its row is used; the name is taken, so the copy gets another.
        shadowOf(app.getContentResolver()).setCursor(images, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                // The fake cursor reports a matching row and answers its _ID column with 7.
                return MediaStore.MediaColumns._ID.equals(column) ? 0 : -1;
            }

            @Override
            public int getInt(int column) {
                return 7;
            }

            @Override
            public void close() {
            }
        });
        index.onContextItemSelected(longPressItem(0, 1));
        // The second copy lands in wallpaper1.jpg, and the chooser gets the existing row, id 7.
        assertArrayEquals(asset, TestSupport.read(new FileInputStream(TestSupport.copied("wallpaper1.jpg"))));
        assertEquals(images + "/7", TestSupport.chosen(shadowOf(index).getNextStartedActivity()).getDataString());
    }

    @Test
    public void deniedPermissionSetsNothingAndAGrantSetsIt() {
        ShadowActivity shadow = shadowOf(index);
        index.onContextItemSelected(longPressItem(2, 1));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Without the permission, the screen asks for storage access with request code 2.
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        shadow.getNextStartedActivity(); // the system's permission screen

        index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing and leaves the pictures folder empty.
        assertNull(shadow.getNextStartedActivity());
        assertTrue(TestSupport.picturesHoldNothing());

        index.onRequestPermissionsResult(2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // A later grant for code 2 resumes the same action: the copy is made and the chooser
        // started.
        assertEquals(Intent.ACTION_ATTACH_DATA, TestSupport.chosen(shadow.getNextStartedActivity()).getAction());
        assertTrue(TestSupport.copied("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksOnOkAndNotOnCancel() {
        ShadowActivity shadow = shadowOf(index);
        // With a rationale due, the menu item shows a dialog instead of asking at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);

        index.onContextItemSelected(longPressItem(0, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel dismisses the dialog without asking.
        assertNull(shadow.getLastRequestedPermission());

        index.onContextItemSelected(longPressItem(0, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK requests the permission with code 2.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAnAppForTheChooserTheWallpaperIsSetAndToastedOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities makes starts with no matching activity fail. The chooser finds no app,
        // so the screen sets the wallpaper through WallpaperManager itself.
        shadowOf(app).checkActivities(true);
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a change that this screen did not start", ShadowToast.getLatestToast());

        index.onContextItemSelected(longPressItem(0, 1));
        // The bitmap now sits in the system wallpaper slot.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The change this screen started is confirmed with a toast.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        index.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A further change adds no toast: the count stays at 1.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
