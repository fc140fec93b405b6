/*
 * Keeps the folder as a map of alias pipes, each built from a ScriptEntity row, with the saved
 * script as its executable. load must run first: it sets the translator that toPipe needs, creates
 * the "folder" item and fills the map through refresh. add and remove change the database rows,
 * the map and EventBus subscribers together. Executing an alias, asking for its output, passing it
 * input or asking for its icon all resolve the stored script to the real pipe through
 * ScriptExecutor and pass the call on to it.
 */
package indi.shinado.piping.pipes.impl.manage;

import android.graphics.drawable.Drawable;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.PipeArray;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.search.SearchablePipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.TreeSet;

/**
 * The folder: aliases (ScriptEntity rows) of other items, each running the script it holds.
 * Its own item "folder" shows the folder.
 */
public class AliasPipe extends SearchablePipe {
    public static final int ID = 18;

    private Pipe folder;

    public AliasPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        // Must be set before refresh, because toPipe calls translator.getName.
        this.translator = translator;
        folder = new Pipe(id, "folder", translator.getName("folder"), "$#folder");
        folder.setBasePipe(this);
        // The map is filled before super.load, so it is ready when loading finishes.
        refresh();
        super.load(translator, listener, total);
    }

    @Override
    public void refresh() {
        clearMap();
        for (ScriptEntity e : ScriptEntity.getAll()) putItemInMap(toPipe(e));
    }

    /**
     * Rebuilds the map from the database whenever an OnAppIndexChangeEvent is received, for
     * example after positions change.
     */
    @Subscribe
    public void onIndexChange(OnAppIndexChangeEvent e) {
        refresh();
    }

    private Pipe toPipe(ScriptEntity e) {
        return new Pipe(id, e.name, translator.getName(e.name), e.script);
    }

    /**
     * An alias already holds a script as its executable. Reusing that script keeps a folder item
     * that is added or removed again from being wrapped in a second alias.
     */
    private static String scriptOf(Pipe pipe) {
        return pipe.getId() == ID ? pipe.getExecutable() : ScriptConvertor.getScript(pipe);
    }

    /** adds the item; null if it is in the folder already */
    public Pipe add(Pipe pipe) {
        return add(new ScriptEntity(scriptOf(pipe), pipe.getDisplayName()));
    }

    public Pipe add(ScriptEntity entity) {
        // A script that is already mapped is refused, so the folder holds no duplicates.
        if (super.getByValue(entity.script) != null) return null;
        // The new entry goes after the existing ones. For example, with 3 items it gets index 3.
        entity.index = getAll().size();
        entity.save();
        Pipe p = toPipe(entity);
        putItemInMap(p);
        EventBus.getDefault().post(new OnAppAddEvent(p));
        return p;
    }

    public void remove(Pipe pipe) {
        String script = scriptOf(pipe);
        ScriptEntity.delete(script);
        // The removal event is posted only if the script was actually in the map. The database
        // rows are deleted either way.
        Pipe p = super.getByValue(script);
        if (p != null) {
            removeItemInMap(p);
            EventBus.getDefault().post(new OnAppRemoveEvent(p));
        }
    }

    /** the item the alias runs */
    private Pipe target(Pipe alias) {
        return ScriptExecutor.getPipe(getPipeManager(), alias.getExecutable());
    }

    /** the folder is shown on start, not searched item by item (they would double the items they alias) */
    @Override
    protected TreeSet<Pipe> search(String keyword) {
        TreeSet<Pipe> set = new TreeSet<>();
        if (AbsTranslator.matches(folder.getSearchableName(), keyword)) set.add(folder);
        return set;
    }

    @Override
    public Pipe getDefaultPipe() {
        return folder;
    }

    @Override
    public Pipe getByValue(String value) {
        // "$#folder" resolves to the folder item itself, and any other value is looked up among
        // the aliases.
        return folder.getExecutable().equals(value) ? folder : super.getByValue(value);
    }

    @Override
    protected void execute(Pipe pipe) {
        // The folder item is never resolved as a script. Executing it starts the pipe manager
        // instead.
        Pipe t = folder.equals(pipe) ? null : target(pipe);
        if (t != null) t.startExecution();
        else if (folder.equals(pipe)) getPipeManager().start();
        else console.input(pipe.getDisplayName() + " is not available.");
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        // Output for an alias whose target can be resolved comes from running that target.
        Pipe t = folder.equals(pipe) ? null : target(pipe);
        if (t != null) t.startExecution(callback);
        else {
            PipeArray array = new PipeArray();
            // The folder lists every alias. An alias that cannot be resolved also ends up here and
            // outputs an empty array.
            if (folder.equals(pipe)) for (Pipe p : getAll()) array.add(p);
            callback.onOutput(array.toString());
        }
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // When the target cannot be resolved, the input is dropped and the callback is never
        // called.
        Pipe t = target(pipe);
        if (t != null && t.getBasePipe() != null) t.getBasePipe().acceptInput(t, input, previous, callback);
    }

    @Override
    public Drawable getIcon(Pipe pipe) {
        // An alias shows its target's icon and falls back to the default icon when the target
        // cannot be resolved.
        Pipe t = folder.equals(pipe) ? null : target(pipe);
        return t == null ? super.getIcon(pipe) : t.getIconDrawable();
    }

    @Override
    public Drawable getDefaultIcon(Pipe pipe) {
        Pipe t = folder.equals(pipe) ? null : target(pipe);
        return t == null ? super.getDefaultIcon(pipe) : t.getDefaultIconDrawable();
    }
}
