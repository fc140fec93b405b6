/*
 * Provides the single "add" item, which copies the item before it in a chain into the folder. load
 * creates that item, and search offers it only after a previous pipe that is not itself a folder
 * alias. acceptInput converts the previous pipe to a script and a display name and passes them to
 * save. save finds the AliasPipe through the pipe manager, lets it add the entry and reports the
 * result.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.TreeSet;

/** "add": after an item (camera->add) puts it into the folder. */
public class AddPipe extends BasePipe {

    /**
     * Created in load and returned by getByValue and getDefaultPipe, so both return null until
     * load has run.
     */
    private Pipe add;

    public AddPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        add = new Pipe(id, "add", new SearchableName("add"), "$#add");
        add.setBasePipe(this);
        listener.onItemsLoaded(this, total);
    }

    /** saves the folder item; the callback (may be null) gets what happened */
    public void save(ScriptEntity entity, OutputCallback callback) {
        // The folder pipe is looked up by its fixed id each time rather than held, so no reference
        // is kept between calls.
        BasePipe alias = getPipeManager().getBasePipeById(AliasPipe.ID);
        Pipe p = alias instanceof AliasPipe ? ((AliasPipe) alias).add(entity) : null;
        // A null result, whether the folder refused a duplicate script or no AliasPipe was found,
        // produces the "already in the folder" message.
        if (callback != null) callback.onOutput(entity.name + (p == null ? " is already in the folder." : " has been added to the folder."));
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        Instruction instruction = new Instruction(input);
        TreeSet<Pipe> set = new TreeSet<>();
        // The typed body must be a prefix of "add", so "" or "ad" matches and "adds" does not.
        // Pipes from the folder itself are excluded.
        if (previous != null && previous.getId() != AliasPipe.ID && "add".startsWith(instruction.body.toLowerCase())) set.add(add);
        callback.onSearchResult(set, instruction);
    }

    @Override
    public Pipe getByValue(String value) {
        // Every value resolves to the same single item.
        return add;
    }

    @Override
    public Pipe getDefaultPipe() {
        return add;
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        callback.onOutput("add: put it after an item, e.g. camera->add");
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // Only the last pipe in the chain is added. With no previous pipe, nothing happens and the
        // callback is not called.
        Pipe target = previous.get();
        if (target != null) save(new ScriptEntity(ScriptConvertor.getScript(target), target.getDisplayName()), callback);
    }

    @Override
    protected void execute(Pipe pipe) {
        getOutput(pipe, console::input);
    }
}
