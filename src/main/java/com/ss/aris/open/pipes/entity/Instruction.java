package com.ss.aris.open.pipes.entity;

/**
 * What the user typed for one pipe: the body (the search key) and the parameters after it, split by spaces.
 */
public class Instruction {
    public final String body;
    public final String[] params;

    public Instruction(String input) {
        String[] split = (input == null ? "" : input).trim().split("\\s+");
        body = split[0];
        params = new String[split.length - 1];
        System.arraycopy(split, 1, params, 0, params.length);
    }

    public boolean isEmpty() {
        return body.isEmpty();
    }

    public boolean isParamsEmpty() {
        return params.length == 0;
    }
}
