package com.ss.aris.open.pipes.entity;

import com.ss.aris.open.pipes.pri.PRI;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of pipes passed as output from one pipe to the next: a JSON array of their scripts.
 */
public class PipeArray {
    public final List<String> scripts = new ArrayList<>();

    public static PipeArray from(String output) throws JSONException {
        JSONArray json = new JSONArray(output);
        PipeArray array = new PipeArray();
        for (int i = 0; i < json.length(); i++) array.scripts.add(json.getString(i));
        return array;
    }

    public void add(Pipe pipe) {
        scripts.add(new PRI("pipe").addId(pipe.getId()).addExecutable(pipe.getExecutable()).toString());
    }

    @Override
    public String toString() {
        return new JSONArray(scripts).toString();
    }
}
