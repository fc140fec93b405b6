package indi.shinado.piping.pipes.impl.search.applications;

import com.ss.aris.open.pipes.entity.Pipe;

/** An app was hidden behind a code (out of the drawer; found only by typing the code). */
public class AppHiddenEvent {
    public final Pipe pipe;

    public AppHiddenEvent(Pipe pipe) {
        this.pipe = pipe;
    }
}
