/*
 * Exposes the launcher's default text size and sets a new one.
 */
package com.ss.berris;

public interface ITextureSize {
    int getDefaultTextSize();
    void setTextSize(int size);
}
