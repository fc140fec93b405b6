/*
 * Handles the "clear" action: doExecute clears the console only when it is a DeviceConsole. Any
 * other console is left as it is and nothing is output.
 */
package indi.shinado.piping.pipes.impl.action;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/** "clear" ($#clear): clears the console. */
public class ClearPipe extends SimpleActionPipe {

    public ClearPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "clear";
    }

    @Override
    protected void doExecute(Pipe rs, OutputCallback callback) {
        if (console instanceof DeviceConsole) ((DeviceConsole) console).clear();
    }
}
