// Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which SDK 35 lacks:
// without it WallpaperManager can't load under Robolectric. An empty stand-in for the host, not the app.
package android.app.wallpaper;

/**
 * Only the name has to resolve when the shadow class loads, so the body stays empty.
 */
public class WallpaperDescription {
}
