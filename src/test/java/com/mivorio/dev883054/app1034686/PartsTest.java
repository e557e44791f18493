/*
 * Robolectric tests of smaller parts: the asset content provider, the column grid's span count,
 * AspectRatioImageView's measuring, the AudioItem parcel round trip and Glide's decode format.
 * Each test builds its own views or resolver calls against the test application. The tests share
 * no state besides the application and its assets.
 */
package com.mivorio.dev883054.app1034686;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Provider URIs are this prefix followed by the asset path.
     */
    private static final String ASSETS = "content://com.mivorio.dev883054.app1034686.provider.FileAssetProvider/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void assetProviderDescribesAndServesBundledAssets() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        Uri photo = Uri.parse(ASSETS + TestSupport.PHOTO_DIR + "sunset.jpg");
        // The JPEG asset is reported as image/jpeg and served byte for byte as the bundled file.
        assertEquals("image/jpeg", resolver.getType(photo));
        byte[] asset = TestSupport.read(app.getAssets().open(TestSupport.PHOTO_DIR + "sunset.jpg"));
        assertArrayEquals(asset, TestSupport.read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));

        // For an asset that does not exist, a query still returns the three columns, with the last
        // path segment as display name. Opening it fails with a FileNotFoundException naming the
        // URI.
        Uri missing = Uri.parse(ASSETS + "none/missing.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertEquals(Arrays.asList(OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA),
                    Arrays.asList(cursor.getColumnNames()));
            cursor.moveToFirst();
            assertEquals("missing.jpg", cursor.getString(0));
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void columnGridAdaptsItsSpanCountToTheWidthOnceLaidOut() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView dashboardList = (RecyclerView) activity.findViewById(R.id.recycler);
        // The dashboard's manager starts at the base span count of 2.
        assertEquals(2, ((GridLayoutManager) dashboardList.getLayoutManager()).getSpanCount());

        // A second list with its own manager, sharing the dashboard's adapter, so its width can be
        // chosen freely.
        DetachingRecyclerView wide = new DetachingRecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        wide.setLayoutManager(layoutManager);
        wide.setAdapter(dashboardList.getAdapter());
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        content.addView(wide, new FrameLayout.LayoutParams(1600, ViewGroup.LayoutParams.MATCH_PARENT));
        assertEquals("width 0 before layout keeps the base", 2, layoutManager.getSpanCount());

        // Idling the main looper runs the pending layout, which gives the view its 1600 px width
        // and the manager 3 columns.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1600, wide.getWidth());
        assertEquals(3, layoutManager.getSpanCount());

        content.removeView(wide);
        // Removing the view from its parent leaves it with no adapter.
        assertNull(wide.getAdapter());
    }

    /**
     * Builds a view from attributes: the aspectRatio flags and, only when parentId is given,
     * parentViewId with widthRatio.
     */
    private AspectRatioImageView aspectView(String flags, String parentId, String widthRatio) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.aspectRatio, flags);
        if (parentId != null) {
            attrs.addAttribute(R.attr.parentViewId, parentId).addAttribute(R.attr.widthRatio, widthRatio);
        }
        return new AspectRatioImageView(app, attrs.build());
    }

    /**
     * Measures with the given specs and returns the measured width and height.
     */
    private static int[] measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void aspectRatioImageViewSizesFromTheDrawableWithinItsLimits() {
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(200);
        wide.setIntrinsicHeight(100);
        int at400 = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST);
        int at300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);

        AspectRatioImageView both = aspectView("width|height", null, null);
        both.setImageDrawable(wide);
        // The 200 by 100 drawable has both flags under at-most 400 by 300. Width takes the full
        // 400, and height follows the 2:1 ratio, 400 × 100 / 200 = 200.
        assertArrayEquals(new int[] {400, 200}, measure(both, at400, at300));

        AspectRatioImageView widthOnly = aspectView("width", null, null);
        widthOnly.setImageDrawable(wide);
        // With only the width flag and an exact width of 300, height becomes 300 × 100 / 200 =
        // 150.
        assertEquals(150, measure(widthOnly, View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), at400)[1]);

        // A drawable without an intrinsic size leaves the spec's measure alone.
        both.setImageDrawable(new ColorDrawable());
        int exact = View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY);
        assertArrayEquals(new int[] {120, 120}, measure(both, exact, exact));

        // The ancestor with the id caps the width at its width times the ratio.
        FrameLayout ancestor = new FrameLayout(app);
        ancestor.setId(R.id.pager);
        AspectRatioImageView capped = aspectView("width|height", "@id/pager", "0.5");
        capped.setImageDrawable(wide);
        ancestor.addView(capped);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
        // The pager-id ancestor is 400 wide and the ratio is 0.5, so width is capped at 200 and
        // height follows at 100.
        assertArrayEquals(new int[] {200, 100}, measure(capped, at400, at300));
    }

    @Test
    public void audioItemTravelsThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // Reads an item from the empty parcel, writes it back into the same parcel, then rewinds
        // to read it again.
        AudioItem.CREATOR.createFromParcel(parcel).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(AudioItem.CREATOR.createFromParcel(parcel));
        // newArray must size the array as asked.
        assertEquals(2, AudioItem.CREATOR.newArray(2).length);
        parcel.recycle();
    }

    @Test
    public void glideFindsTheModuleAndDecodesToArgb8888() throws Exception {
        // getDecodeFormat is not public, so it is reached by reflection; Glide.get builds Glide
        // with the app's module, whose format setting the result shows.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.invoke(Glide.get(app)));
    }
}
