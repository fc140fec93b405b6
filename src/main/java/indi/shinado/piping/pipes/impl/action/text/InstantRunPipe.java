/*
 * Turns typed text into one result per saved instant run. refresh copies the entities from the
 * database into a list, and search builds a pipe from each entry with the label "name: text" and
 * the entry's script as its executable. When a result is executed, queried for output or given
 * input, run finds the pipe behind that script through the pipe manager and passes the text to its
 * acceptInput. load must run before search, because search reads only that cached list.
 */
package indi.shinado.piping.pipes.impl.action.text;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/** Offers every instant run (InstantEntity) for whatever is typed, e.g. "Google: text"; executing runs its script on the text. */
public class InstantRunPipe extends BasePipe {

    /**
     * Filled by refresh, which load calls. Before that it is empty, so search returns no results.
     */
    private List<InstantEntity> entities = new ArrayList<>();

    public InstantRunPipe(int id) {
        super(id);
    }

    @Override
    public void load(AbsTranslator translator, OnItemsLoadedListener listener, int total) {
        // The entities are read before the listener is told this pipe has finished loading.
        refresh();
        listener.onItemsLoaded(this, total);
    }

    @Override
    public void refresh() {
        entities = InstantRunFactory.getInstantRun();
    }

    @Override
    public void search(String input, int reference, Pipe previous, SearchResultCallback callback) {
        List<Pipe> ordered = new ArrayList<>(); // in the order the user set
        // The comparator sorts each pipe by its index in ordered. Because every pipe is added to
        // ordered before the set, results keep the user's order. For example, entities [Google,
        // Wiki] with input " cats " give "Google: cats", then "Wiki: cats".
        TreeSet<Pipe> set = new TreeSet<>(Comparator.comparingInt(ordered::indexOf));
        String text = input.trim();
        // No results after another pipe or for blank input, but the callback below still runs,
        // with an empty set.
        if (previous == null && !text.isEmpty()) {
            for (InstantEntity e : entities) {
                // The searchable name is the lowercased typed text itself, so every entity matches
                // whatever was typed.
                Pipe p = new Pipe(id, e.name + ": " + text, new SearchableName(text.toLowerCase()), e.executable);
                p.setBasePipe(this);
                ordered.add(p);
                set.add(p);
            }
        }
        // The Instruction wraps the untrimmed input, while the labels above use the trimmed text.
        callback.onSearchResult(set, new Instruction(input));
    }

    @Override
    public Pipe getByValue(String value) {
        // Matches an entity by exact script and returns a pipe labelled with the plain name,
        // without the ": text" suffix that search adds.
        for (InstantEntity e : entities) {
            if (e.executable.equals(value)) {
                Pipe p = new Pipe(id, e.name, value);
                p.setBasePipe(this);
                return p;
            }
        }
        return null;
    }

    /**
     * Joins the body and each parameter with single spaces. For example, body "weather" with
     * params ["in", "paris"] gives "weather in paris".
     */
    private static String text(Instruction instruction) {
        StringBuilder sb = new StringBuilder(instruction.body);
        for (String p : instruction.params) sb.append(' ').append(p);
        return sb.toString();
    }

    /** runs the entity's script (its pipe takes the text as input) */
    private void run(Pipe pipe, String text, OutputCallback callback) {
        // The script is resolved to a live pipe each time, so a target that is removed later makes
        // run report "not available" rather than fail.
        Pipe target = getPipeManager().getPipeByScript(pipe.getExecutable());
        // An empty PreviousPipes is passed, so the target receives the text as fresh input with no
        // chain before it.
        if (target == null || target.getBasePipe() == null) callback.onOutput(pipe.getDisplayName() + " is not available.");
        else target.getBasePipe().acceptInput(target, text, new Pipe.PreviousPipes(), callback);
    }

    @Override
    protected void execute(Pipe pipe) {
        // Executing a result sends the target's output to the console.
        run(pipe, text(pipe.getInstruction()), console::input);
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        run(pipe, text(pipe.getInstruction()), callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        run(pipe, input, callback);
    }
}
