/*
 * Checked IOException subtype whose four constructors forward a message, a cause, or both to
 * IOException.
 */
package com.quanobex.iconpack.exceptions;

import java.io.IOException;

/**
 * Thrown when an XML file could not be located
 */
public class XMLNotFoundException extends IOException {
    public XMLNotFoundException() {
    }

    public XMLNotFoundException(String message) {
        super(message);
    }

    public XMLNotFoundException(String fileName, Throwable cause) {
        // Builds the message by appending " not found" to the given name, e.g. "a.xml not found".
        super(fileName + " not found", cause);
    }

    public XMLNotFoundException(Throwable cause) {
        super(cause);
    }
}
