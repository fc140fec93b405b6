package com.ss.aris.open.console;

import com.ss.aris.open.pipes.entity.Pipe;

public interface IConsoleHelper {
    /**
     * Execute target pipe.
     * @param pipe
     * the pipe needed to be executed.
     * @return
     * if the pip is executed correctly(will not be logged to status bar)
     */
    boolean execute(Pipe pipe);

    /**
     * select pipe with long pressed effect
     * @param pipe
     * the pipe to select
     */
    void selectOnLongPress(Pipe pipe);
}
