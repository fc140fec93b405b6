// Host stand-in, test scope: Robolectric 4.18.1's ShadowWallpaperManager names this class, which SDK 35's android-all
// lacks, so every WallpaperManager.setBitmap failed (NoClassDefFoundError). Present, the shadow keeps the bitmap set.
package android.app.wallpaper;

/**
 * No members are needed: the class only has to resolve when the shadow loads.
 */
public final class WallpaperDescription {
}
