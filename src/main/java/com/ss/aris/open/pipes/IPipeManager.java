package com.ss.aris.open.pipes;

import com.ss.aris.open.pipes.entity.Pipe;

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

    /** shows the initial results (search on empty input) */
    void start();
}
