package com.ss.aris.open.pipes;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

/**
 * Finds pipes by script (pipe://id=N/exe=X) or display name, and starts the search.
 */
public interface IPipeManager {
    interface OnPipeLoadedListener {
        void onPipeLoaded(Pipe pipe);
    }

    Pipe getPipeByScript(String script);

    void getPipeByScript(String script, OnPipeLoadedListener listener);

    Pipe getPipeByName(String name);

    BasePipe getBasePipeById(int id);

    List<BasePipe> getAllPipes();

    /** shows the initial results (the folder, as on empty input) */
    void start();
}
