package com.ss.berris;

/** Adds the choice between the in-app keyboard (0) and the system input method (1). */
public interface IKeyboardV26 extends IKeyboardV24 {
    int getDefaultInputMethod();
    void setInputMethod(int method);
}
