package com.ss.aris.open.pipes.search.translator;

import com.ss.aris.open.pipes.entity.SearchableName;

import java.util.Locale;

/** Turns a display name into the words it is searched by (lower case; a translator may add e.g. a transliteration). */
public abstract class AbsTranslator {

    public SearchableName getName(String displayName) {
        return new SearchableName(displayName.toLowerCase(Locale.ROOT).trim().split("[\\s_.\\-]+"));
    }

    /** whether the name is found by the key: the joined words or one of them contain it (spaces ignored) */
    public static boolean matches(SearchableName name, String key) {
        String k = key.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
        if (k.isEmpty() || name == null) return false;
        if (name.toString().replaceAll("\\s+", "").contains(k)) return true;
        for (String n : name.names) if (n.startsWith(k)) return true;
        return false;
    }
}
