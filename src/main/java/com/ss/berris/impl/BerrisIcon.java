package com.ss.berris.impl;

/** An icon bundled with the app for a pipe script; packFirst: an installed icon pack's icon wins when it has one. */
public class BerrisIcon {
    public final int res;
    public final boolean packFirst;

    public BerrisIcon(int res, boolean packFirst) {
        this.res = res;
        this.packFirst = packFirst;
    }
}
