package android.app.wallpaper;

/**
 * Test host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in
 * its methods, and SDK 35 lacks it, so WallpaperManager could not load without it
 * (robolectric issue 11520).
 */
public final class WallpaperDescription {
}
