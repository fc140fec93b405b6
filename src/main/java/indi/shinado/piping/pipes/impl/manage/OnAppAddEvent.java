package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.entity.Pipe;

/** An item (an alias) was added to the folder. */
public class OnAppAddEvent {
    public final Pipe pipe;

    public OnAppAddEvent(Pipe pipe) {
        this.pipe = pipe;
    }
}
