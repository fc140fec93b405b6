/*
 * Callback interface that hands one String to its implementer through onCharacterInput.
 */
package com.ss.aris.open.console;

public interface CharacterInputCallback {
    void onCharacterInput(String input);
}
