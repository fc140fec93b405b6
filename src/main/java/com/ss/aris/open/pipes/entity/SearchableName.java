package com.ss.aris.open.pipes.entity;

/**
 * The words a pipe is found by (a name may be split into several words, e.g. a name and its transliteration).
 */
public class SearchableName {
    public final String[] names;

    public SearchableName(String... names) {
        this.names = names;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(n);
        return sb.toString();
    }
}
