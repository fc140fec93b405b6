/*
 * Lists the pipes that the manager reports as disabled as searchable items, and re-enables the
 * item the user taps. load builds a "show" starter pipe and calls refresh. refresh rebuilds the
 * item map from getDisabled and tags each executable with a marker prefix. doExecute strips that
 * prefix from a copy before handing it to the manager's reenable. search returns nothing while the
 * last refresh found no disabled pipes.
 */
package indi.shinado.piping.pipes.impl.action;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.FullSearchActionPipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import indi.shinado.piping.pipes.DisabledPipe;
import indi.shinado.piping.pipes.core.AbsPipeManager;

import java.util.List;
import java.util.TreeSet;

public class ReenablePipe extends FullSearchActionPipe {

    /**
     * Prepended to each listed executable in refresh and removed again in doExecute, so both
     * places must use this same constant.
     */
    private static final String PREFIX = "$*#(%_";
    private Pipe starter;

    private boolean isEmpty = true;

    public ReenablePipe(int id){
        super(id);
    }


    @Override
    public void load(AbsTranslator translator, BasePipe.OnItemsLoadedListener listener, int total) {
        starter = new Pipe(this.id, "SHOW", new SearchableName("show"), "$#show");
        starter.setHasResult(true);
        starter.setBasePipe(this);

        // The item map is filled before super.load runs.
        refresh();

        super.load(translator, listener, total);
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // strip the marker so the manager sees the original executable
        Pipe copy = new Pipe(pipe);
        // String.replace removes every occurrence of the marker, not only the leading one.
        copy.setExecutable(copy.getExecutable().replace(PREFIX, ""));


        ((AbsPipeManager) getPipeManager()).reenable(copy);
        getConsole().input(pipe.getDisplayName() + " has been re-enabled. ");
        end();
    }

    @Override
    public Pipe getDefaultPipe() {
        return starter;
    }

    @Override
    protected boolean asOutput() {
        return true;
    }

    @Override
    protected void justStart(Pipe pipe) {
        super.justStart(pipe);
        getConsole().input("tap any item to re-enable for searching");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Clearing first means a pipe that is no longer disabled drops out instead of lingering
        // from an earlier refresh.
        clearMap();

        List<DisabledPipe> disabled = ((AbsPipeManager) getPipeManager()).getDisabled();
        for (DisabledPipe data: disabled){
            Pipe pipe = new Pipe(data.pipeId, data.displayName,
                    new SearchableName("", data.searchName), PREFIX + data.executable);
            pipe.setBasePipe(this);
            putItemInMap(pipe);
        }

        // search reads this flag to skip the parent's lookup when nothing is listed.
        isEmpty = disabled.isEmpty();
    }

    @Override
    protected TreeSet<Pipe> search(String keyword) {
        if (isEmpty) return new TreeSet<>();

        return super.search(keyword);
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return 0;
    }

    @Override
    protected void doAcceptInput(Pipe pipe, String input, Pipe.PreviousPipes previousPipes, OutputCallback callback) {

    }

    @Override
    public void onDestroy() {

    }
}
