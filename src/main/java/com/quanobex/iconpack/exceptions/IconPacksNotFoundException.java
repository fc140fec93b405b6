/*
 * Unchecked exception whose message is the given name followed by a not-found phrase.
 */
package com.quanobex.iconpack.exceptions;

public class IconPacksNotFoundException  extends RuntimeException {
    public IconPacksNotFoundException(String name) {
        super(name + " Icon Pack not found");
    }
}
