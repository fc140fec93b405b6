/*
 * Unchecked exception with a fixed message, raised when the app filter XML is unloaded.
 */
package com.quanobex.iconpack.exceptions;

public class AppFilterNotLoadedException  extends RuntimeException {
    public AppFilterNotLoadedException() {
        super("App Filter XML not Loaded");
    }
}
