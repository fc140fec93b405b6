package com.ss.berris;

import android.widget.ImageView;

/** A launcher drawing its own wallpaper; the default is "drawable://<res id>" or null. */
public interface IWallpaper {
    ImageView getWallpaperView();
    String getDefaultWallpaper();
}
