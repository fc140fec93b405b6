package com.ss.berris;

/** Told the id of each pipe the user executes. */
public interface IEnter {
    void onEnter(int id);
}
