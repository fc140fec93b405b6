/*
 * A contract to load the contact pipe, or to disable it.
 */
package com.ss.berris;

public interface IContact {
    void loadContactPipe();
    void disableContactPipe();
}
