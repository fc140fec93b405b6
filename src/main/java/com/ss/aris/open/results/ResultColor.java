package com.ss.aris.open.results;

/** A result colour from the remote config: pipe id -> colour string. */
public class ResultColor {
    public int id;
    public String color;
}
