package com.ss.berris;

/** A launcher that reacts when the host has shown an interstitial ad. */
public interface IAds {
    void onAdDisplayed();
}
