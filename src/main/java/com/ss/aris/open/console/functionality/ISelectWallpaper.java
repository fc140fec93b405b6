/*
 * Declares the one call that starts choosing a wallpaper.
 */
package com.ss.aris.open.console.functionality;

public interface ISelectWallpaper {
    void selectWallpaper();
}
