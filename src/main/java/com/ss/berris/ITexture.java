/*
 * Exposes the launcher's default text colour and sets a new one.
 */
package com.ss.berris;

public interface ITexture {
    int getDefaultTextColor();
    void setTextColor(int color);
}
