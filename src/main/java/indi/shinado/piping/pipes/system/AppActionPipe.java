/*
 * The id selects the role: 13 gives "uninstall", and any other id gives "info". packageOf takes
 * the package from the previous pipe, either directly when that pipe's id is 2 or from a script
 * that PRI parses to id 2. search offers the item only when such a package exists, and acceptInput
 * uninstalls the app or opens its details screen. Without a package, usage text is output instead.
 */
package indi.shinado.piping.pipes.system;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

import java.util.TreeSet;

/** "info" (12) and "uninstall" (13) of the app before it: camera->uninstall. */
public class AppActionPipe extends SimpleActionPipe {
    public static final int INFO = 12, UNINSTALL = 13;

    public AppActionPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        // Also used as the word matched in search and in the usage text.
        return id == UNINSTALL ? "uninstall" : "info";
    }

    /** the package of an app item or of an alias of one, else null */
    private static String packageOf(Pipe p) {
        if (p == null) return null;
        // An empty executable counts as no package.
        if (p.getId() == 2) return p.getExecutable().isEmpty() ? null : p.getExecutable();
        // Other pipes are parsed as scripts, so a folder alias of an app also gives up its
        // package.
        PRI pri = PRI.parse(p.getExecutable());
        return pri != null && pri.getId() == 2 ? pri.getExecutable() : null;
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        Instruction instruction = new Instruction(input);
        TreeSet<Pipe> set = new TreeSet<>();
        // For example, "un" after camera offers "uninstall". An empty body offers the item after
        // any app.
        if (packageOf(previous) != null && getDisplayName().startsWith(instruction.body.toLowerCase())) set.add(getDefaultPipe());
        callback.onSearchResult(set, instruction);
    }

    @Override
    protected void doExecute(Pipe rs, OutputCallback callback) {
        callback.onOutput(getDisplayName() + ": put it after an app, e.g. camera->" + getDisplayName());
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        String pkg = packageOf(previous.get());
        // Without an app before it, acceptInput only outputs the usage text.
        if (pkg == null) doExecute(pipe, callback);
        else if (id == UNINSTALL) AppManager.uninstall(context, pkg);
        else AppManager.info(context, pkg);
    }
}
