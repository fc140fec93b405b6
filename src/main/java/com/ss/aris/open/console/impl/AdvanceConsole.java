package com.ss.aris.open.console.impl;

import android.view.View;

import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.entity.Pipe;

import java.io.File;
import java.util.List;

/**
 * The full terminal console: typed output, overlays, files.
 */
public interface AdvanceConsole extends DeviceConsole {

    interface ViewEventCallback {
        void onFocusChange(boolean hasFocus);

        /** @return true if the view may be closed */
        boolean onViewClosed();
    }

    void input(String text, OnMessageDisplayedCallback callback);

    void setIndicator(String text);

    void disableAutoTypingEffect();

    void enableAutoTypingEffect();

    boolean isInputMethodShowing();

    /** opens files.get(position): a directory is listed, a file opened */
    void execute(List<ArisFile> files, int position);

    void displayFolder(File folder);

    Overlay getOverlayByPipe(Pipe pipe);

    void displayOverlay(View view, Pipe pipe, int width, int height, ViewEventCallback callback);
}
