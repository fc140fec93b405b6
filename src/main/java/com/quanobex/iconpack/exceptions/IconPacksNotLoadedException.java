/*
 * Unchecked exception whose fixed message names loadInstalledIconPacksAsync() as the required
 * first call.
 */
package com.quanobex.iconpack.exceptions;

public class IconPacksNotLoadedException  extends RuntimeException {
    public IconPacksNotLoadedException() {
        super("You must call loadInstalledIconPacksAsync() first");
    }
}
