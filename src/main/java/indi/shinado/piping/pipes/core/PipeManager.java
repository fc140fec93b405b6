package indi.shinado.piping.pipes.core;

import android.content.Context;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.impl.LauncherConsole;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.pipes.impl.manage.AliasPipe;

/** The launcher's pipe manager: the folder (aliases, pipe 18) is the initial result. */
public class PipeManager extends AbsPipeManager {

    public PipeManager(Context context, Console console, AbsIconPackManager ipManager) {
        super(context, console, ipManager);
    }

    private AliasPipe aliases() {
        BasePipe p = getBasePipeById(AliasPipe.ID);
        return p instanceof AliasPipe ? (AliasPipe) p : null;
    }

    /** the folder's items, in their order */
    public List<Pipe> getStartItems() {
        AliasPipe a = aliases();
        return a == null ? new ArrayList<>() : a.getAll();
    }

    /** shows the folder as the results */
    @Override
    public void start() {
        if (console instanceof LauncherConsole) ((LauncherConsole) console).displayResults(getStartItems().toArray(new Pipe[0]));
    }

    /** adds the item to the folder */
    public void addAlias(Pipe pipe) {
        AliasPipe a = aliases();
        if (a != null) a.add(pipe);
    }

    /** removes the item (or the alias) from the folder */
    public void removeFromFolder(Pipe pipe) {
        AliasPipe a = aliases();
        if (a != null) a.remove(pipe);
    }
}
