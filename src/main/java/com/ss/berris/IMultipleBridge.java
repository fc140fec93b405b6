package com.ss.berris;

/** A launcher with a terminal mode beside other modes (dock, drawer). */
public interface IMultipleBridge {
    boolean isInTerminalMode();
    void switchToTerminal();
}
