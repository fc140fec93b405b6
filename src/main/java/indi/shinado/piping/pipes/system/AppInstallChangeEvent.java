package indi.shinado.piping.pipes.system;

import com.ss.aris.open.pipes.entity.Pipe;

/** An app was installed (flag ADDED) or removed (flag REMOVED). */
public class AppInstallChangeEvent {
    public static final int ADDED = 2, REMOVED = -1;

    public final int flag;
    public final Pipe app;

    public AppInstallChangeEvent(int flag, Pipe app) {
        this.flag = flag;
        this.app = app;
    }
}
