package com.ss.aris.open.pipes.pri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Pipe resource identifier: head://value, e.g. pipe://id=2/exe=com.android.camera
 * (parameters key=url-encoded value, joined by '/').
 */
public class PRI {
    public final String head;
    public String value;

    public PRI(String head) {
        this(head, "");
    }

    public PRI(String head, String value) {
        this.head = head;
        this.value = value;
    }

    public static PRI parse(String s) {
        if (s == null) return null;
        int i = s.indexOf("://");
        // The head must be non-empty and made only of word characters, dots, plus or minus signs,
        // so "://x" (i == 0) or a string without "://" returns null.
        if (i <= 0 || !s.substring(0, i).matches("[\\w.+-]+")) return null;
        return new PRI(s.substring(0, i), s.substring(i + 3));
    }

    public PRI addId(int id) {
        return addParameter("id", String.valueOf(id));
    }

    public PRI addExecutable(String executable) {
        return addParameter("exe", executable);
    }

    public PRI addParameter(String key, String v) {
        try {
            // Encoding keeps a '/' or '=' inside a value from breaking the segments, and a null
            // value is stored as an empty "key=".
            value += (value.isEmpty() ? "" : "/") + key + "=" + URLEncoder.encode(v == null ? "" : v, "utf-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return this;
    }

    public String getParameter(String key) {
        for (String seg : value.split("/")) {
            // The first segment with the key wins, so a duplicate key added later is never read.
            if (seg.startsWith(key + "=")) {
                try {
                    return URLDecoder.decode(seg.substring(key.length() + 1), "utf-8");
                } catch (Exception e) {
                    return seg.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    public int getId() {
        try {
            return Integer.parseInt(getParameter("id"));
        } catch (NumberFormatException e) {
            // Also reached when there is no id segment, since parseInt(null) throws
            // NumberFormatException.
            return -1;
        }
    }

    public String getExecutable() {
        return getParameter("exe");
    }

    @Override
    public String toString() {
        return head + "://" + value;
    }
}
