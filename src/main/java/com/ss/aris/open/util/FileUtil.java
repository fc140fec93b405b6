/*
 * Reads a whole text asset into memory as UTF-8.
 */
package com.ss.aris.open.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /** the asset's text, "" if it can't be read */
    public static String getStringFromAssets(Context context, String name) {
        // try-with-resources closes the stream on every path. A missing or unreadable asset throws
        // IOException, which gives "".
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies 4096-byte chunks until read signals the end of the stream.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
