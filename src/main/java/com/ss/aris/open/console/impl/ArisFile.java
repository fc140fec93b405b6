package com.ss.aris.open.console.impl;

import java.io.File;

/**
 * A file shown by the console's file views: directories first, then by label.
 */
public class ArisFile implements Comparable<ArisFile> {
    public final File file;
    public final String label;

    public ArisFile(File file, String label) {
        this.file = file;
        this.label = label;
    }

    private boolean isDirectory() {
        return file != null && file.isDirectory();
    }

    @Override
    public int compareTo(ArisFile o) {
        if (isDirectory() != o.isDirectory()) return isDirectory() ? -1 : 1;
        int c = label.compareToIgnoreCase(o.label);
        return c != 0 ? c : label.compareTo(o.label);
    }
}
