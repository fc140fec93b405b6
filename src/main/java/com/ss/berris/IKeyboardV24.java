/*
 * Extends the keyboard contract with a button colour, its default and a setter.
 */
package com.ss.berris;

public interface IKeyboardV24 extends IKeyboard {
    int getDefaultKeyboardButtonColor();
    void setKeyboardButtonColor(int color);
}
