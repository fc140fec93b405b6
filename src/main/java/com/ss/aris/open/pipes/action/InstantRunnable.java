package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

/** A pipe offering items that can be added as instant runs (run on whatever is typed). */
public interface InstantRunnable {
    List<Pipe> getInstantRunnables();
}
