// Stand-in for Spotlight 1.x (not served): told when the spotlight overlay shows and when it is gone.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
