/*
 * Unchecked exception with a fixed message, raised when the drawables XML is unloaded.
 */
package com.quanobex.iconpack.exceptions;

public class DrawablesNotLoadedException extends RuntimeException {

    public DrawablesNotLoadedException() {
        super("Drawables XML not Loaded");
    }

}
