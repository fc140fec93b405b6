/*
 * Holds one immutable preset for the in-app keyboard: key style value, text, background and button
 * colours, a height setting, whether to show symbols, and an input method. All values are fixed at
 * construction and read through getters, except inputMethod, which is a public final field.
 */
package com.talsavia.piping.keyboard;

/**
 * A preset of the in-app keyboard: key style (its drawable), colours, height level, symbols row, input method.
 */
public class KeyboardStyle {
    private final int keyboardStyle;
    private final int keyboardTextColor;
    private final int keyboardBackground;
    private final int keyboardButtonColor;
    private final int height;
    private final boolean displaySymbols;
    public final int inputMethod;

    /**
     * Stores every argument as given, without range or colour checks.
     */
    public KeyboardStyle(int keyboardStyle, int keyboardTextColor, int keyboardBackground, int keyboardButtonColor,
                         int height, boolean displaySymbols, int inputMethod) {
        this.keyboardStyle = keyboardStyle;
        this.keyboardTextColor = keyboardTextColor;
        this.keyboardBackground = keyboardBackground;
        this.keyboardButtonColor = keyboardButtonColor;
        this.height = height;
        this.displaySymbols = displaySymbols;
        this.inputMethod = inputMethod;
    }

    public int getKeyboardStyle() {
        return keyboardStyle;
    }

    public int getKeyboardTextColor() {
        return keyboardTextColor;
    }

    public int getKeyboardBackground() {
        return keyboardBackground;
    }

    public int getKeyboardButtonColor() {
        return keyboardButtonColor;
    }

    public int getHeight() {
        return height;
    }

    public boolean getDisplaySymbols() {
        return displaySymbols;
    }
}
