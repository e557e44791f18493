package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 (API 36) that Robolectric 4.18.1's ShadowWallpaperManager
 * names in its signatures. SDK 35's android-all lacks it, so without this empty class the shadow
 * cannot load and WallpaperManager fails under Robolectric. Nothing calls it at SDK 35.
 */
public final class WallpaperDescription {
}
