/*
 * Receives the apply method and the preview of an applied theme.
 */
package com.ss.berris;

public interface IPreview {
    void onThemeApplied(String method, String preview);
}
