package com.ss.berris;

import android.view.View;

/** A launcher showing the system wallpaper, with views to preview and to show loading. */
public interface ISystemWallpaper {
    View getWallpaperPreviewView();
    View getLoadingWallpaperView();
}
