/*
 * Guesses a file's MIME type from its path's extension through the platform's MimeTypeMap, falling
 * back to any type.
 */
package com.ss.aris.open.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class IntentUtil {
    /** MIME type from the file name's extension, anything when unknown */
    public static String getMIMEType(String path) {
        String type = null;
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot > path.lastIndexOf('/')) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
        }
        return type == null ? "*/*" : type;
    }
}
