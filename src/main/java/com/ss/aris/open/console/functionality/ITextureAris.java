package com.ss.aris.open.console.functionality;

/**
 * A console whose colours are configurable per kind of text.
 */
public interface ITextureAris {
    enum ColorType {
        BASE, APP, CONTACT, PIPE, THEME, TERMINAL_BAR, TERMINAL_BACKGROUND
    }

    int getDefaultTextColor(ColorType type);

    void setTextColor(ColorType type, int color);

    int getThemeTextColor();
}
