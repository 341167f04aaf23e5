package android.app.wallpaper;

/**
 * Host part: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the
 * SDK 35 android-all lacks; this empty class lets that shadow load.
 */
public final class WallpaperDescription {
}
