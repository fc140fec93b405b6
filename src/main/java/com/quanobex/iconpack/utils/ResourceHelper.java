/*
 * Resolves a drawable's resource id by name within a given package's resources.
 */
package com.quanobex.iconpack.utils;

import android.content.res.Resources;

public class ResourceHelper {

    public static int getDrawableResourceId(Resources res, String name, String iconPackname) {
        try {
            // getIdentifier returns 0 when nothing matches, and only a thrown exception yields -1,
            // so a miss can surface as either value.
            return res.getIdentifier(name, "drawable", iconPackname);
        } catch (Exception e) {
            return -1;
        }
    }

}
