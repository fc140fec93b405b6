package indi.shinado.piping.pipes.core;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.pipes.search.FullSearchActionPipe;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import indi.shinado.piping.pipes.DisabledPipe;
import indi.shinado.piping.pipes.IPipesLoader;

/**
 * Holds the pipes of the launcher: loads them, searches typed text across them (a->b: the best item of a
 * is the previous of the items found for b), finds them by id, script or name, and disables items.
 */
public abstract class AbsPipeManager implements IPipeManager {

    protected final Context context;
    protected final Console console;
    protected AbsIconPackManager ipManager;
    private final List<BasePipe> pipes = new ArrayList<>();
    private final AbsTranslator translator = new AbsTranslator() {
    };
    private final Set<String> disabled = new HashSet<>();
    private final List<Runnable> whenReady = new ArrayList<>();
    private boolean ready;

    public AbsPipeManager(Context context, Console console, AbsIconPackManager ipManager) {
        this.context = context;
        this.console = console;
        this.ipManager = ipManager;
        ActiveAndroid.initialize(context);
        for (DisabledPipe d : getDisabled()) disabled.add(key(d.pipeId, d.executable));
    }

    /** creates the loader's pipes and loads their items; onLoaded runs (once) when every pipe has loaded */
    public void load(IPipesLoader loader, Runnable onLoaded) {
        List<BasePipe> list = loader.getPipes();
        final int[] left = {list.size()};
        if (onLoaded != null) whenReady.add(onLoaded);
        if (list.isEmpty()) setReady();
        for (BasePipe pipe : list) {
            addNewPipe(pipe, context.getPackageName(), (p, total) -> {
                if (--left[0] == 0) setReady();
            });
        }
    }

    private void setReady() {
        ready = true;
        List<Runnable> runs = new ArrayList<>(whenReady);
        whenReady.clear();
        for (Runnable r : runs) r.run();
    }

    public boolean isReady() {
        return ready;
    }

    /** runs r once the pipes are loaded (at once if they are) */
    public void waitUntilReady(Runnable r) {
        if (ready) r.run();
        else whenReady.add(r);
    }

    /** adds (or replaces, by id) a pipe and loads its items */
    public void addNewPipe(BasePipe pipe, String packageName, BasePipe.OnItemsLoadedListener listener) {
        pipe.setContext(context, packageName);
        pipe.setConsole(console);
        pipe.setPipeManager(this);
        pipe.setIpManager(ipManager);
        BasePipe old = getBasePipeById(pipe.getId());
        if (old != null) destroy(old);
        pipes.add(pipe);
        try {
            EventBus.getDefault().register(pipe);
        } catch (RuntimeException noSubscriber) {
        }
        pipe.load(translator, listener, pipes.size());
    }

    private void destroy(BasePipe pipe) {
        pipes.remove(pipe);
        if (EventBus.getDefault().isRegistered(pipe)) EventBus.getDefault().unregister(pipe);
        pipe.onDestroy();
    }

    public void removePipe(int id) {
        BasePipe pipe = getBasePipeById(id);
        if (pipe != null) destroy(pipe);
    }

    public void setIpManager(AbsIconPackManager ipManager) {
        this.ipManager = ipManager;
        for (BasePipe p : pipes) p.setIpManager(ipManager);
    }

    @Override
    public List<BasePipe> getAllPipes() {
        return new ArrayList<>(pipes);
    }

    @Override
    public BasePipe getBasePipeById(int id) {
        for (BasePipe p : pipes) if (p.getId() == id) return p;
        return null;
    }

    /** a copy of the pipe's default item (free to change), null if none */
    public Pipe getDefaultPipeById(int id) {
        BasePipe base = getBasePipeById(id);
        Pipe p = base == null ? null : base.getDefaultPipe();
        return p == null ? null : new Pipe(p);
    }

    /** pipe://id=N/exe=X: the item X of pipe N (its default item if X is empty) */
    @Override
    public Pipe getPipeByScript(String script) {
        PRI pri = PRI.parse(script);
        BasePipe base = pri == null ? null : getBasePipeById(pri.getId());
        if (base == null) return null;
        String exe = pri.getExecutable();
        return exe == null || exe.isEmpty() ? base.getDefaultPipe() : base.getByValue(exe);
    }

    @Override
    public void getPipeByScript(final String script, final OnPipeLoadedListener listener) {
        waitUntilReady(() -> listener.onPipeLoaded(getPipeByScript(script)));
    }

    /** the item named so (ignoring case), null if none */
    @Override
    public Pipe getPipeByName(String name) {
        for (Pipe p : searchSegment(name, 0, null)) if (p.getDisplayName().equalsIgnoreCase(name.trim())) return p;
        return null;
    }

    /**
     * Searches typed text: segments joined by "->" form a chain; each segment's best item (named exactly as typed,
     * else the first) is the previous of the next segment's items. The callback gets the last segment's items
     * (each a copy holding its instruction and previous) and instruction. Empty text finds nothing: start() shows
     * the initial results.
     */
    public void search(String input, BasePipe.SearchResultCallback callback) {
        String[] segments = input.split(ScriptConvertor.PIPE, -1);
        Pipe previous = null;
        for (int i = 0; i < segments.length - 1; i++) {
            previous = best(searchSegment(segments[i], i, previous), segments[i]);
            if (previous == null) break;
        }
        String last = segments[segments.length - 1];
        boolean broken = segments.length > 1 && previous == null;
        callback.onSearchResult(broken || input.trim().isEmpty() ? new TreeSet<>() : searchSegment(last, segments.length - 1, previous),
                new Instruction(last));
    }

    private static Pipe best(TreeSet<Pipe> results, String segment) {
        String name = segment.trim();
        for (Pipe p : results) if (p.getDisplayName().equalsIgnoreCase(name)) return p;
        return results.isEmpty() ? null : results.first();
    }

    /**
     * The items of every pipe for one segment, after previous (null: the segment starts the chain); first those
     * named as typed, then those whose name starts so, then the rest; each group by the loader's order of pipes,
     * then in each pipe's own order.
     */
    public TreeSet<Pipe> searchSegment(String segment, int reference, Pipe previous) {
        final String key = segment.trim().toLowerCase(), body = new Instruction(segment).body.toLowerCase();
        final List<BasePipe> order = new ArrayList<>(pipes);
        final Map<Pipe, Integer> seq = new IdentityHashMap<>();
        final TreeSet<Pipe> all = new TreeSet<>((a, b) -> {
            int c = Integer.compare(rank(a, key, body), rank(b, key, body));
            if (c == 0) c = Integer.compare(order.indexOf(a.getBasePipe()), order.indexOf(b.getBasePipe()));
            return c != 0 ? c : Integer.compare(seq.get(a), seq.get(b));
        });
        final Pipe.PreviousPipes pre = new Pipe.PreviousPipes(previous);
        for (BasePipe base : new ArrayList<>(pipes)) {
            base.search(segment.trim(), reference, previous, (set, instruction) -> {
                if (set == null) return;
                for (Pipe p : set) {
                    if (p == null || disabled.contains(key(p.getId(), p.getExecutable()))) continue;
                    Pipe copy = new Pipe(p);
                    copy.setInstruction(instruction);
                    copy.setPrevious(pre);
                    seq.put(copy, seq.size());
                    all.add(copy);
                }
            });
        }
        return all;
    }

    private static int rank(Pipe p, String key, String body) {
        String name = p.getDisplayName().toLowerCase();
        return name.equals(key) || name.equals(body) ? 0 : !key.isEmpty() && name.startsWith(key) ? 1 : 2;
    }

    /** runs the item (its chain); the output goes to the console */
    public void execute(Pipe pipe) {
        pipe.startExecution();
    }

    private static String key(int id, String executable) {
        return id + "|" + executable;
    }

    /** takes the item out of the search results */
    public void disable(Pipe pipe) {
        if (disabled.add(key(pipe.getId(), pipe.getExecutable()))) new DisabledPipe(pipe).save();
        refreshFullSearch();
    }

    /** puts a disabled item back into the search results */
    public void reenable(Pipe pipe) {
        disabled.remove(key(pipe.getId(), pipe.getExecutable()));
        List<DisabledPipe> list = new Select().from(DisabledPipe.class)
                .where("pipeId = ? AND executable = ?", pipe.getId(), pipe.getExecutable()).execute();
        for (DisabledPipe d : list) d.delete();
        refreshFullSearch();
    }

    private void refreshFullSearch() {
        for (BasePipe p : pipes) if (p instanceof FullSearchActionPipe) p.refresh();
    }

    public List<DisabledPipe> getDisabled() {
        return new Select().from(DisabledPipe.class).execute();
    }

    public void destroy() {
        for (BasePipe p : new ArrayList<>(pipes)) destroy(p);
    }
}
