/*
 * Looks up a BerrisIcon by the value of the PRI parsed from the pipe's executable; with no match,
 * the superclass's pack icon is used. With a match, packFirst tries the superclass icon first and
 * falls back to the bundled resource when that is null.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.Map;

/** The icon pack's icons, and the app's own icons for pipe scripts keyed by their value ("id=2", "id=13/exe=..."). */
public class BerrisIconPackManager extends AbsIconPackManager {
    private final Map<String, BerrisIcon> icons;

    public BerrisIconPackManager(Context context, String packName, Map<String, BerrisIcon> icons) {
        super(context, packName);
        this.icons = icons;
    }

    @Override
    public Drawable getIcon(Pipe pipe) {
        PRI pri = PRI.parse(pipe.getExecutable());
        // An executable that does not parse gives a null PRI, and so no bundled icon.
        BerrisIcon icon = pri == null ? null : icons.get(pri.value);
        if (icon == null) return super.getIcon(pipe);
        // Without packFirst, the pack is never asked and the bundled resource is always used.
        Drawable d = icon.packFirst ? super.getIcon(pipe) : null;
        return d != null ? d : ContextCompat.getDrawable(context, icon.res);
    }
}
