/*
 * Shows the bundled gallery images as square thumbnails in a grid, or a list when layoutMode is 0,
 * and opens a content activity when one is tapped. A long press opens a context menu to share the
 * image or set it as wallpaper. Each menu item carries the adapter position as its item id and the
 * action as its group id, and onContextItemSelected dispatches on the group. The wallpaper action
 * may first wait for storage permission, keeping the position in pendingPosition until
 * onRequestPermissionsResult resumes it. Direct wallpaper writes set wallpaperPending, which the
 * registered receiver uses to show a success toast.
 */
package com.mivorio.dev883054.app1034686;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery217802 extends MivorioActivity implements ItemClickListener {

	/**
	 * Static so the static nested holder can read it; it decides both whether a context menu is
	 * attached and whether the share item is added.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Read once when the class is loaded, so a capability change only takes effect for a newly
	 * loaded class.
	 */
	private static boolean wallpaperEnabled = !AppCapabilities.isWallpaperDisabled();

    /**
     * Shared by every instance; isAdEnabled asks it with the key "none".
     */
    private static MivorioActivity.AdHelper optionHelper = new MivorioActivity.AdHelper();

    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet fetched; onCreate fills it from AppIndex on first creation.
     */
    int contentIndex = -1;

    private int previousIndex = -1;

    /**
     * Computed in onCreate from the display size and handed to the adapter as the side length of
     * each square thumbnail.
     */
    private int columnWidth = 0;

    private int columnCount = 0;

    /**
     * Read only in onCreate, where it picks the layout manager and whether grid spacing is added.
     */
    private int layoutMode = 1; // 0 -> list, 1 -> grid

    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver
     * after its toast, so only changes made that way are announced.
     */
    private boolean wallpaperPending = false;
    /**
     * Request code for the storage permission request; the menu handler sets it to 2 to match the
     * case in onRequestPermissionsResult.
     */
    int permissionRequest;

    /**
     * Adapter position of the image to use as wallpaper, kept while the permission request is in
     * flight.
     */
    private int pendingPosition;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Supplies one square thumbnail per entry of the index string array, loading drawables through
     * the shared AppSettings cache.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

        private final LayoutInflater inflater;
        private AppSettings imageCache = null;

        /**
         * Positions in this array are also used by getPhotoPath to index a second array, so the
         * two arrays must list the same photos in the same order.
         */
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery217802_photo_index_files;

		Resources resources;

        private int thumbnailWidth;
        private ItemClickListener clickListener;

        public ThumbnailAdapter(Context context, int thumbnailWidth, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = AppSettings.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailWidth = thumbnailWidth;
            this.clickListener = clickListener;
        }

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailWidth, clickListener);
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            if (holder != null && holder.thumbnail != null) {
                // The asset folder prefix must match the one in getPhotoPath, or shared and
                // displayed images would differ.
                String assetPath = "Gallery217802/gallery_1034686_883054_217802/" +
                        photoFiles[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, assetPath);
                // The tag records which asset the view is waiting for. On a cache hit below the
                // drawable is set at once and the tag is cleared.
                holder.thumbnail.setTag(assetPath);

                // A null result means the image is not cached yet; the load task is passed along
                // for that case and the view keeps its tag.
                BitmapDrawable bmp = imageCache.getDrawable(assetPath, imageLoadTask);
                if (bmp != null) {
                    holder.thumbnail.setImageDrawable(bmp);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Wires taps to the activity and, when sharing or wallpaper is enabled, builds the
         * long-press context menu.
         */
        public static final class ThumbnailHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ItemClickListener clickListener;

            public ThumbnailHolder(View itemView, int thumbnailWidth, ItemClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);

                // With both actions disabled no listener is attached, so a long press shows no
                // menu at all.
                if (wallpaperEnabled || shareEnabled) itemView.setOnCreateContextMenuListener(this);

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Both sides use thumbnailWidth, which makes every cell square.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // May be RecyclerView.NO_POSITION (-1) while the holder is unbound; the value
                    // is passed on unchanged.
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 means wallpaper and group 3 means share, and the item id is the
                    // adapter position. onContextItemSelected reads both, so these numbers must
                    // stay in step with its switch.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onPhotoClick(int position) {
        try {
            // Looked up by name at run time; if the class is absent the exception is swallowed and
            // a tap does nothing.
            Class contentClass = Class.forName("com.mivorio.dev883054.app1034686.Gallery217802_Content");
            Intent intent = new Intent(this, contentClass);
            // CLEAR_TOP brings an existing instance of the content activity forward and drops
            // activities above it rather than stacking a copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped adapter position travels under the key "index_position".
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        }
        catch (ClassNotFoundException cnfe) {
            // No content activity to open
        }
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getTitleTag() {
        return "Photo Index";
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Gallery217802_activity_title);
    }

    @Override
    protected boolean isAdEnabled() {
        return optionHelper.isEnabled(this, "none");
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void loadAds() {
        super.loadAds();

        // AdBanner.load is also called at the end of onCreate, so the banner can be requested from
        // both places.
        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Stays true for the groups handled here, including group 2 and cases where an action is
        // disabled, so the menu click counts as consumed.
        boolean result = true;
        int menuItemId = item.getItemId();
        // getAdapterPosition returns RecyclerView.NO_POSITION while a holder is unbound. Such
        // items are passed to the superclass instead of being treated as a photo.
        if (menuItemId != RecyclerView.NO_POSITION) {
            Intent intent = null;

            switch (item.getGroupId()) {

                case 1: // Set as wallpaper
                    if (wallpaperEnabled) {
                        // A request code of 2 routes the permission result back to the wallpaper
                        // case.
                        permissionRequest = 2;
                        pendingPosition = menuItemId;

                        // Without the permission the request is started and the switch exits;
                        // setWallpaper then runs only from onRequestPermissionsResult when the
                        // grant arrives. With the permission already held, control falls through
                        // to setWallpaper at once.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(
                                this,
                                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

                            // When Android says an explanation should be shown, the dialog's OK
                            // button starts the request and Cancel does nothing, leaving
                            // pendingPosition unused.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    "android.permission.WRITE_EXTERNAL_STORAGE")) {

                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch(i) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery217802.this,
                                                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                        permissionRequest);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener);

                                AlertDialog dialog = builder.create();

                                dialog.show();
                            }
                            else {
                                ActivityCompat.requestPermissions(
                                        this,
                                        new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        permissionRequest);
                            }

                            break;
                        }
                        setWallpaper(pendingPosition);
                    }
                    break;

                // No menu item is ever created in group 2, so this case does nothing.
                case 2:
                    break;

                case 3: // Share
                    if (shareEnabled) {
                        if (shareEnabled) {
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");

                            // getPhotoPath returns an empty string for an empty array entry, and
                            // then no share intent is built.
                            String assetPath = getPhotoPath(menuItemId);

                            if (assetPath != "") {
                                // The shared URI's path is the asset path itself, so this branch
                                // shares the image without copying it to storage.
                                Uri uri = Uri.parse("content://com.mivorio.dev883054.app1034686.provider.FileAssetProvider/" + assetPath);
                                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                            else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            break;
                        }
                    }
                    break;

                // Groups not listed here, such as items a superclass adds, are handed back to the
                // superclass.
                default:
                    result = super.onContextItemSelected(item);
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // The receiver hears every wallpaper change, but only toasts when wallpaperPending is set.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

	    if (contentIndex == -1) {
	        contentIndex = AppIndex.getIndex(this);
        }

        setupActivity();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Cell size is a third of the shorter screen side, then rounded so whole columns fill
            // the width. Portrait 1080x1920: 360 wide, 3 columns of 360. Landscape 1920x1080: 360
            // wide, 1920/360 is 5, the leftover 5.33 raises it to 6, and each column becomes
            // 1920/6 = 320.
            int columns = display.getWidth() / 3;
            if (columns > display.getHeight() / 3) columns = display.getHeight() / 3;

            columnWidth = columns;
            columnCount = display.getWidth() / columnWidth;

            // Rounds the column count up rather than down, so recomputing the width below shrinks
            // cells to fill the row instead of leaving a gap.
            if (columnCount < (double) display.getWidth() / columnWidth) columnCount++;

            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 1: //Grid Mode
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                case 0: // Linear (list) Mode
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new ThumbnailAdapter(this, columnWidth, this);

            // Spacing is only added in grid mode; the list layout gets none.
            if (layoutMode == 1) recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

            recyclerView.setAdapter(adapter);
        }

        AdBanner.load(this, findViewById(R.id.contentAdLayout));
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate; the receiver is unregistered after the superclass
        // teardown.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: // Set as wallpaper handler
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before the first result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pendingPosition);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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

    /**
     * Copies the asset's bytes into destFile in 8 KB chunks until read returns -1, then closes
     * both streams in finally. Closing the buffered output flushes it. Any IOException is logged
     * and rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            int length;
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
        finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    private Uri copyAssetToPictures(int selectedItem, boolean isWallpaper) {

        Uri imageFile = null;
        String assetPath = getPhotoPath(selectedItem);

        if (assetPath != "") {
            File destFile = null;

            // Get the name of the file we'll be storing

            Uri intermediateUri = Uri.parse(assetPath);
            if (intermediateUri != null) {
                String baseFileName = intermediateUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".png" for "cat.png".
                String extension = baseFileName.substring(baseFileName.lastIndexOf("."));
                String bareFileName;
                // Wallpaper copies are always named "wallpaper" plus the asset's extension, and
                // uniqueFileUri adds a number when that name exists. Other copies use the asset's
                // file name as the base.
                if (isWallpaper) {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        bareFileName="wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        bareFileName = "wallpaper";
                        extension = baseFileName.substring(baseFileName.lastIndexOf("."));
                    }
                }
                else {
                    if (baseFileName == null || "".equals(baseFileName)) {
                        bareFileName="image";
                        extension = ".jpg";
                    }
                    else {
                        bareFileName = baseFileName;
                    }
                }

                // Get the destination path from the Android configuration

                File destinationFolder;
                // From FROYO on, the platform call gives the public Pictures folder; older builds
                // build the same path from the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationFolder = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Minecraft Wallpaper");
                } else {
                    destinationFolder = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                                    "Pictures" + File.separator + "Minecraft Wallpaper");
                }

                // The folder is created on first use, including any missing parent folders.
                if (!destinationFolder.exists()) destinationFolder.mkdirs();

                String destinationPath = destinationFolder.getAbsolutePath();
                if (destinationPath != null) {
                    destinationPath = uniqueFileUri(destinationPath, bareFileName, extension);
                }

                if (destinationPath != null) {
                    imageFile = Uri.parse(destinationPath);
                    if (imageFile != null) destFile = new File(imageFile.getPath());
                }

                if (destFile != null) {
                    try {
                        // AssetManager.openFd throws for assets stored compressed in the package,
                        // and that failure ends in the catch below.
                        AssetFileDescriptor info = getResources().getAssets().openFd(assetPath);
                        copyStream(info, destFile);

                        // Tell the media scanner about the new file so that it is immediately available
                        // to the user.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFile));
                    }
                    catch (IOException ioe) {
                        ioe.printStackTrace();
                        destFile.delete();
                    }
                }
            }
        }

        return imageFile;
    }

    private static String uniqueFileUri(String destinationPath, String baseName, String extension) {
        Boolean nameOk = true;
        int index = 0;
        String fileName = baseName + extension;
        File destFile = new File(destinationPath, fileName);
        do {
            nameOk = !destFile.exists();
            if (nameOk) {
                destinationPath += File.separator + fileName;
            }
            else {
                index++;
                fileName = baseName + index + extension;
                destFile = new File(destinationPath, fileName);
            }
        }
        while (!nameOk);
        return "file://" + destinationPath;
    }

    /**
     * Maps an adapter position to an asset path through the photo_files array. An empty entry
     * yields an empty string, and a position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int selectedItem) {
        Resources res = getResources();

        // This is a different array from the adapter's index array, indexed by the same positions.
        String[] photoFiles = res.getStringArray(R.array.Gallery217802_photo_files);

        String path = photoFiles[selectedItem];
        String assetPath;

        if (path != "") {
            assetPath = "Gallery217802/gallery_1034686_883054_217802/" + path;
        }
        else assetPath = "";
        return assetPath;
    }

    /**
     * Copies the chosen asset to Pictures, finds or creates its MediaStore row, and offers a "set
     * as" chooser for that content URI. If no app can take it, it uses WallpaperHelper's fallback
     * or writes the asset straight to WallpaperManager. Builds that are older and lack chooser
     * support skip straight to the direct write.
     */
    private void setWallpaper(int selectedItem) {
	    if (wallpaperEnabled) {
            // The chooser route is used from GINGERBREAD on, or earlier when WallpaperHelper
            // reports chooser support; otherwise the else branch writes the wallpaper directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsChooser()) {
                if (wallpaperEnabled) {
                    String assetPath = getPhotoPath(selectedItem);

                    if (assetPath != "") {
                        // wallpaperEnabled is true inside this branch, so the copy is named as a
                        // wallpaper file.
                        Uri imagePath = copyAssetToPictures(selectedItem, wallpaperEnabled);

                        File file = new File(imagePath.getPath());

                        String absolutePath = file.getAbsolutePath();
                        String[] projection = {MediaStore.Images.Media._ID};

                        // Match on the file path
                        String selection = MediaStore.Images.Media.DATA + "=? ";
                        // The path in this query must be the same absolute path the copy was
                        // written to, or the lookup finds no row.
                        String[] selectionArgs = new String[] {absolutePath};

                        // Query for the ID of the media matching the file path
                        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = getContentResolver();
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);

                        Uri cp;

                        if (c != null && c.moveToFirst()) {
                            // We found the ID, so build the content URI from it
                            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            cp = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            // File exists but we can't find its ID. Instead, we can create a database entry
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absolutePath);
                            // The new row's URI becomes cp; insert may return null, in which case
                            // no chooser is shown.
                            cp = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            cp = null;
                        }
                        // The cursor is closed after either branch, once the ID has been read.
                        if (c != null) c.close();

                        if (cp != null) {
                            // ACTION_ATTACH_DATA with an image URI lists apps that can use the
                            // picture, such as wallpaper setters. The grant flags let the chosen
                            // app open the MediaStore row.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(cp, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            }
                            catch (ActivityNotFoundException anf) {
                                // Reached when no app handles the chooser. WallpaperHelper's
                                // fallback takes priority, and the direct write runs only when it
                                // has none.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.launchFallback(this);
                                    return;
                                }

                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast from this write produces the success
                                            // toast. The chooser route never sets it, so changes
                                            // made that way are not announced.
                                            wallpaperPending = true;

                                            InputStream ins = getResources().getAssets().open(assetPath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try {
                                                manager.setStream(ins);
                                            }
                                            finally {
                                                // The asset stream is closed even when setStream
                                                // throws.
                                                ins.close();
                                            }
                                        }
                                        catch (IOException ioe) {
                                            // Cleared on failure so a later unrelated wallpaper
                                            // change does not show the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {
                                    // Nothing more to try
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Older builds without chooser support write the asset directly, with no copy to
                // Pictures and no MediaStore row.
                String assetPath = getPhotoPath(selectedItem);

                if (assetPath != "") {
                    try {
                        wallpaperPending = true;

                        InputStream ins = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(ins);
                        }
                        finally {
                            ins.close();
                        }
                    }
                    catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * An inner class so it can read and clear the activity's wallpaperPending. It shows the
     * success toast once per direct write, then resets the flag so later broadcasts stay silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
