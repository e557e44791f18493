/*
 * Shows a swipeable viewer for images bundled in the app's assets, one PhotoViewerFragment per
 * page, built from parallel string arrays of file names, titles and captions. The pager adapter
 * keeps weak references to live fragments by position, so the shared captionsVisible flag can be
 * pushed to pages already on screen, while new pages read it when created. The flag survives
 * recreation under the "CaptionState" key. Setting a wallpaper first passes through a storage
 * permission check, then either streams the asset into WallpaperManager or exports it to public
 * storage, registers it with MediaStore and offers an ATTACH_DATA chooser. Sharing copies the
 * asset into private storage and sends it through a FileProvider Uri.
 */
package com.mivorio.dev883054.app1034686;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev883054.app1034686.R.array;
import com.mivorio.dev883054.app1034686.R.drawable;
import com.mivorio.dev883054.app1034686.R.id;
import com.mivorio.dev883054.app1034686.R.layout;
import com.mivorio.dev883054.app1034686.R.string;
import com.mivorio.dev883054.app1034686.R.style;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the pager's page-change listener in onCreate, so the three callbacks below
 * keep captions in step while the user swipes.
 */
public class Gallery217802_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult; both must stay equal for the grant to reach setAsWallpaper.
     */
    private static final int STORAGE_PERMISSION_SAVE_WALLPAPER = 2;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.AdHelper adHelper = new MivorioActivity.AdHelper();
    /**
     * Created in onCreate, so null until then; also read by applyCaptionState and the caption
     * toggle.
     */
    Gallery217802_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate opens the pager on the page given by the "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance; gates the wallpaper menu items and every path inside
     * setAsWallpaper.
     */
    private boolean wallpaperEnabled = !AppCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery217802_Content.WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver, so the success toast appears only for wallpapers set from here.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Shared caption state: getItem hands it to each new fragment, and applyCaptionState and the
     * caption toggle push it to existing ones.
     */
    private boolean captionsVisible;
    private boolean captionsEnabled = true;
    /**
     * Null until onCreate; passed to every fragment created by the adapter.
     */
    private AppSettings settings;
    /**
     * Set by checkStoragePermission and read inside the rationale dialog listener, which runs
     * later.
     */
    private int permissionRequestCode;

    private Uri exportImage(int position, boolean isWallpaper) {
        String assetPath = this.getPhotoPath(position);
        String fileName = "";
        Uri exportedUri = null;
        if(assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if(uri != null) {
                File outputDir = null;
                fileName = uri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.png" gives ".png".
                String ext = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports are always named "wallpaper" but keep the source extension;
                // other exports keep the source file name.
                if(isWallpaper) {
                    if(fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    }
                } else if(fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    ext = ".jpg";
                }

                // From API 8 the platform call supplies the public Pictures directory; older
                // releases build the same path under external storage by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Minecraft Wallpaper");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Minecraft Wallpaper");
                }

                // If the folder cannot be created, opening the output stream later throws an
                // IOException and the catch below removes the file.
                if(!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                String exportDirUri = outputDir.getAbsolutePath();
                if(exportDirUri != null) {
                    exportDirUri = uniqueFileUri(exportDirUri, fileName, ext);
                }

                File imageFile = null;
                if(exportDirUri != null) {
                    exportedUri = Uri.parse(exportDirUri);
                    if(exportedUri != null) {
                        imageFile = new File(exportedUri.getPath());
                    }
                }

                if(imageFile != null) {
                    try {
                        // AssetManager.openFd needs the asset stored uncompressed in the package;
                        // otherwise it throws and the catch deletes the empty target file.
                        AssetFileDescriptor descriptor = this.getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(descriptor, imageFile);
                        // The scan runs asynchronously, so setAsWallpaper may not yet find a
                        // MediaStore row for this file and then inserts one itself.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageFile.delete();
                    }
                }

                // The Uri is returned even when the copy threw, so callers cannot assume the file
                // exists: a partial copy is deleted.
                return exportedUri;
            }
        }

        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFileUri(String path, String name, String ext) {
        String filename = name + ext;
        File outputFile = new File(path, filename);
        int count = 0;

        while(outputFile.exists()) {
            ++count;
            filename = name + count + ext;
            outputFile = new File(path, filename);
        }

        return "file://" + path + File.separator + filename;
    }

    /**
     * The bounds check lets onPageScrolled pass position + 1 on the last page without effect.
     * instantiateItem returns the fragment already held for that index or creates one through
     * getItem, and records it in fragmentRefs.
     */
    private void applyCaptionState(int index, boolean captionVisible, boolean animate) {
        if(index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(pager, index);
            if(fragment != null) {
                fragment.setCaptionVisible(captionVisible, animate);
            }

        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are logged and rethrown so
     * exportImage can delete the partial file; both streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destination) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));

            int read;
            while((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }

                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }

    }

    /**
     * Returns null when sharing is off, the index has no asset, or any copy step throws. Otherwise
     * the asset is copied into the app's private files directory under the current time in
     * milliseconds plus its extension, e.g. "12345.png", and exposed through a FileProvider Uri.
     */
    private Intent createShareIntent(int index) {
        if(!this.shareEnabled) {
            return null;
        } else {
            Intent result = new Intent(Intent.ACTION_SEND);
            result.setType("image/*");
            String path = this.getPhotoPath(index);
            if(path != "") {
                String extension = path.substring(path.lastIndexOf("."));
                String tempFileName = System.currentTimeMillis() + extension;
                File tempFile = new File(this.getFilesDir(), tempFileName);

                try {
                    InputStream streamInput = this.getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    FileOutputStream outputStream = null;

                    int byteCount;
                    try {
                        outputStream = new FileOutputStream(tempFile);
                        // Copies in 1 KB chunks until read returns 0 or -1.
                        while((byteCount = streamInput.read(buffer, 0, 1024)) > 0) {
                            outputStream.write(buffer, 0, byteCount);
                        }
                    } finally {
                        if(outputStream != null) {
                            outputStream.close();
                        }
                        streamInput.close();
                    }
                    // The authority is the package name plus ".provider", and it has to match the
                    // provider declared for this app or getUriForFile throws and null is returned.
                    Uri localUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", tempFile);
                    // Lets the app picked by the user open the content Uri without holding its own
                    // storage permission.
                    result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    result.putExtra(Intent.EXTRA_STREAM, localUri);
                    return result;
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Wraps the share intent in a titled chooser; a null from createShareIntent passes through, so
     * callers must check before startActivity.
     */
    private Intent createShareChooser(int index) {
        if(!this.shareEnabled) {
            return null;
        } else {
            Intent shareIntent = this.createShareIntent(index);
            return shareIntent != null?Intent.createChooser(shareIntent, this.getString(string.share_using)):null;
        }
    }

    /**
     * Maps a page index to its asset path by prefixing the gallery folder, e.g. entry "a.jpg"
     * becomes "Gallery217802/gallery_1034686_883054_217802/a.jpg". Out-of-range indexes give "",
     * which callers treat as no image.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = this.getResources().getStringArray(array.Gallery217802_photo_files);
        return index >= 0 && index < photoFiles.length && photoFiles[index] != ""?"Gallery217802/gallery_1034686_883054_217802/" + photoFiles[index]:"";
    }

    /**
     * Two routes: before API 9, when WallpaperHelper reports no chooser support, the asset is
     * streamed straight into WallpaperManager; otherwise it is exported, resolved to a MediaStore
     * Uri and offered through an ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int index) {
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.supportsSetAsChooser()) {
                String assetPath = this.getPhotoPath(index);
                if(assetPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows makes WallpaperSetReceiver show its success toast.
                        this.wallpaperSetPending = true;
                        InputStream in = this.getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        this.wallpaperSetPending = false;
                        Toast.makeText(this, string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else if(this.wallpaperEnabled) {
                String photoPath = this.getPhotoPath(index);
                if(photoPath != "") {
                    // wallpaperEnabled is true here, so the export goes out under the "wallpaper"
                    // name.
                    Uri exportedUri = this.exportImage(index, this.wallpaperEnabled);
                    File file = new File(exportedUri.getPath());
                    String filePath = file.getAbsolutePath();
                    Cursor cur = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    Uri uri = null;
                    if(cur != null && cur.moveToFirst()) {
                        int mediaId = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaId));
                    } else if(file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if(cur != null) {
                        cur.close();
                    }

                    // When no content Uri could be obtained, nothing is shown.
                    if(uri != null) {
                        String imageMimeType = "image/*";
                        // ACTION_ATTACH_DATA with an image type asks apps that can use an image,
                        // such as wallpaper pickers, to offer themselves; the "mimeType" extra
                        // repeats the type for receivers that read it from extras.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, imageMimeType);
                        intent.putExtra("mimeType", imageMimeType);
                        // Grants the chosen app access to the MediaStore Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            this.startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            if(WallpaperHelper.hasFallback()) {
                                WallpaperHelper.launchFallback(this);
                            } else {
                                try {
                                    if(photoPath != "") {
                                        try {
                                            this.wallpaperSetPending = true;
                                            InputStream in = this.getResources().getAssets().open(photoPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(in);
                                            } finally {
                                                in.close();
                                            }
                                        } catch (IOException ioException) {
                                            this.wallpaperSetPending = false;
                                            Toast.makeText(this, string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException nullPointerException) {
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Sets the wallpaper for the current page right away when write storage permission is held;
     * otherwise it shows a rationale dialog or requests the permission directly, and the grant
     * arrives in onRequestPermissionsResult under code 2.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = STORAGE_PERMISSION_SAVE_WALLPAPER;
        if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                android.content.DialogInterface.OnClickListener clickListener = new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        switch(which) {
                            // Cancel shares this listener and lands in default, doing nothing.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery217802_Content.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery217802_Content.this.permissionRequestCode);
                            default:
                        }
                    }
                };
                // OK and Cancel share one listener; only the positive button starts the request.
                new AlertDialog.Builder(this).setMessage(this.getString(string.file_save_permission_request)).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, STORAGE_PERMISSION_SAVE_WALLPAPER);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    /**
     * Captions start shown because captionsEnabled is true; onCreate overwrites this from saved
     * state when there is any.
     */
    public Gallery217802_Content() {
        this.captionsVisible = this.captionsEnabled;
        this.settings = null;
    }

    // Called while the pager scrolls: refreshes the captions of the visible pages.
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe the pages at position and position + 1 are both partly on screen, so both
        // get the current caption state without animation.
        this.applyCaptionState(position, this.captionsVisible, false);
        this.applyCaptionState(position + 1, this.captionsVisible, false);
    }

    @Override
    public final String[] getActivityClasses() {
        return this.getResources().getStringArray(array.activity_000_classes);
    }

    @Override
    protected final String getTitleTag() {
        return "Photo";
    }

    @Override
    protected final String getTitleText() {
        return this.getString(string.Gallery217802_activity_title);
    }

    @Override
    protected final boolean isBackEnabled() {
        return true;
    }

    @Override
    protected final boolean isAdEnabled() {
        return adHelper.isEnabled(this, "none");
    }

    @Override
    protected final void setLayout() {
        this.setContentView(layout.photo_main);
    }

    @Override
    public final int getThemeResId() {
        // Swaps each unpinned detail theme for its pinned counterpart; any other theme id is
        // returned unchanged.
        int themeId = super.getThemeResId();
        if(themeId == style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeId = style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(themeId == style.DetailOverrides_UnpinnedNoImage) {
            themeId = style.DetailOverrides_PinnedNoImage;
        }

        return themeId;
    }

    @Override
    public final void loadAds() {
        super.loadAds();
        // The banner goes into contentAdLayout from the photo_main layout, so it needs
        // setContentView to have run.
        LinearLayout adLayout = this.findViewById(id.contentAdLayout);
        AdBanner.load(this, adLayout, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setupActivity();
        // Default true when no "CaptionState" was saved.
        if(savedInstance != null) {
            this.captionsVisible = savedInstance.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabled;
        }

        // Must be set before the adapter is attached below, because getItem passes settings to
        // every new fragment.
        this.settings = AppSettings.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        // Inner-class construction; the adapter reads this activity's resources, captionsVisible
        // and settings.
        this.pagerAdapter = this.new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(id.pager);
        // A 16dp gap between pages, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // A long press on the pager opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(this.pager);
        if(this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            int startIndex = -1;
            if(extras != null) {
                // -1 means no start page was given, and the pager stays on page 0.
                startIndex = extras.getInt("index_position", -1);
            }

            if(startIndex != -1) {
                // Jumps without animation so the chosen photo shows first.
                this.pager.setCurrentItem(startIndex, false);
            }
        }

        LinearLayout adLayout = this.findViewById(id.contentAdLayout);
        AdBanner.load(this, adLayout, AdSettings.AdPlacement.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering without a prior registration
        // would throw.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if(bundle != null) {
            // Read back in onCreate and onRestoreInstanceState, both defaulting to true.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // The restored value is read before super, so fragments recreated by the framework can
            // see it.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Menu entries are told apart by group id, 1 for wallpaper and 3 for share, since all item
        // ids are 0; onContextItemSelected dispatches on the same ids.
        menu.setHeaderTitle(string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The action applies to the page on screen, not to the point that was long-pressed.
        int position = this.pager.getCurrentItem();
        if(position != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if(this.wallpaperEnabled) {
                        this.checkStoragePermission();
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if(this.shareEnabled) {
                        Intent shareIntent = this.createShareChooser(position);
                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }

                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu has its disabled entries removed, and the share item is added in code
        // with id.share so onOptionsItemSelected can match it.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsEnabled) {
                menu.removeItem(id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            MenuItem shareOption = menu.add(0, id.share, 0, string.options_menu_share);
            if(shareOption != null) {
                shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareOption != null) {
                    shareOption.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareOption.setIcon(drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Called when a page is selected: detaches the pager's listener and refreshes that page's caption.
    @Override
    public final void onPageSelected(int position) {
        this.pager.pageChangeListener = null;
        this.applyCaptionState(position, this.captionsVisible, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case id.captions:
                // The current page animates the change; other pages still held through weak
                // references switch without animation, and pages created later read the new flag
                // in getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                this.applyCaptionState(currentItem, this.captionsVisible, true);

                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    WeakReference<Fragment> fragmentWeakReference = this.pagerAdapter.fragmentRefs.get(i);
                    // A cleared or collected reference yields null, and that page is skipped.
                    PhotoViewerFragment viewerFragment = (PhotoViewerFragment)(fragmentWeakReference != null?fragmentWeakReference.get():null);
                    if(i != currentItem && viewerFragment != null) {
                        viewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;
            case id.share:
                Intent shareIntent = this.createShareChooser(this.pager.getCurrentItem());
                if(shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                return true;
            case id.set_as_wallpaper:
                // Same permission path as the context menu, so the wallpaper is set only once
                // write access is held.
                this.checkStoragePermission();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scroll state changes need no handling here.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case STORAGE_PERMISSION_SAVE_WALLPAPER:
                // An empty result array means the request was interrupted, so nothing happens.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The current page at grant time is used, which may differ from the page shown
                    // when permission was requested.
                    this.setAsWallpaper(this.pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; wallpaper changes made elsewhere do not show a toast
     * because wallpaperSetPending stays false, and the flag is cleared after one toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery217802_Content.this.wallpaperSetPending) {
                Toast.makeText(context, string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery217802_Content.this.wallpaperSetPending = false;
            }

        }
    }

    /**
     * A state-saving fragment adapter; fragmentRefs maps each position to the last fragment
     * instantiated there, held weakly so the map does not keep destroyed pages alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap<>();
        }

        /**
         * Title and caption are read at the same index as the file name, so those arrays need at
         * least as many entries as the file array that getCount counts.
         */
        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery217802_Content.this.getResources();
            if(resources != null) {
                String[] photoFiles = resources.getStringArray(array.Gallery217802_photo_files);
                String[] photoTitles = resources.getStringArray(array.Gallery217802_photo_titles);
                String[] photoCaptions = resources.getStringArray(array.Gallery217802_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery217802/gallery_1034686_883054_217802/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery217802_Content.this.captionsVisible, Gallery217802_Content.this.settings);
                }
            }

            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
            if(fragmentRef != null) {
                fragmentRef.clear();
            }

        }

        @Override
        public final int getCount() {
            Resources resources = Gallery217802_Content.this.getResources();
            return resources.getStringArray(array.Gallery217802_photo_files).length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if(fragment != null) {
                PhotoViewerFragment photoTab = (PhotoViewerFragment)fragment;
                WeakReference<Fragment> fragmentRef = this.fragmentRefs.get(position);
                if(fragmentRef != null) {
                    fragmentRef.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(photoTab));
            }

            return fragment;
        }
    }
}
