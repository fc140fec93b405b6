/*
 * Three getDefault methods give values that pair with the background, text colour and style
 * setters. The other methods only set sound, height, vibration or the symbol row.
 */
package com.ss.berris;

/** A launcher whose in-app keyboard can be configured. */
public interface IKeyboard {
    int getDefaultKeyboardBackground();
    int getDefaultKeyboardTextColor();
    int getDefaultKeyboardStyle();
    void setKeyboardBackground(int color);
    void setKeyboardTextColor(int color);
    void setKeyboardStyle(int style);
    void setKeyboardSoundEffectEnabled(boolean enabled);
    void setKeyboardHeight(int level);
    void setKeyboardVibrate(int level);
    void displaySymbols(boolean display);
}
