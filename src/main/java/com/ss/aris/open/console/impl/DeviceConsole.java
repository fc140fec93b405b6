package com.ss.aris.open.console.impl;

import android.graphics.Typeface;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * this component is related to user input
 * it catches user inputs and communicate with impl returns
 */
public interface DeviceConsole extends LauncherConsole {
    /**
     * Clear input and exists pipes
     */
    void clear();

    /**
     * show the initial message of the action
     */
    void displayInitText(Runnable callback);

    void clearInput();

    void reconnectIO();
    void disconnectIO();

    enum InputType{
        TYPE_ABC, TYPE_NUM
    }
    void setInputType(InputType type);

    void startTicking();
    void stopTicking();

    void notify(Pipe pipe);

    Typeface getTypeface();
    int getTextColor();
}
