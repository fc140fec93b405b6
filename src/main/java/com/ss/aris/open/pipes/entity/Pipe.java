package com.ss.aris.open.pipes.entity;

import android.graphics.drawable.Drawable;

import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.impl.ScriptConvertor;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;

/**
 * An item of a pipe (an app, a contact, an action...): what is searched, displayed and executed.
 * Pipes chain (a->b): the previous pipe's output is the input of this one.
 */
public class Pipe implements Comparable<Pipe> {

    /** The pipe(s) whose output feeds this one. */
    public static class PreviousPipes {
        private final Pipe pipe;

        public PreviousPipes() {
            this(null);
        }

        public PreviousPipes(Pipe pipe) {
            this.pipe = pipe;
        }

        public Pipe get() {
            return pipe;
        }
    }

    private int id;
    private String displayName;
    private SearchableName searchableName;
    private String executable;
    private BasePipe basePipe;
    private PreviousPipes previous = new PreviousPipes();
    private Instruction instruction = new Instruction("");
    private boolean hasResult;
    /** what a notification on this pipe opens: a PendingIntent or a Runnable */
    public Object pendingIntent;

    public Pipe(int id) {
        this(id, "");
    }

    public Pipe(int id, String displayName) {
        this(id, displayName, "");
    }

    public Pipe(int id, String displayName, String executable) {
        this(id, displayName, new SearchableName(displayName.toLowerCase()), executable);
    }

    public Pipe(int id, String displayName, SearchableName searchableName, String executable) {
        this.id = id;
        this.displayName = displayName;
        this.searchableName = searchableName;
        this.executable = executable;
    }

    public Pipe(Pipe p) {
        this(p.id, p.displayName, p.searchableName, p.executable);
        basePipe = p.basePipe;
        previous = p.previous;
        instruction = p.instruction;
        hasResult = p.hasResult;
        pendingIntent = p.pendingIntent;
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public SearchableName getSearchableName() {
        return searchableName;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public BasePipe getBasePipe() {
        return basePipe;
    }

    public void setBasePipe(BasePipe basePipe) {
        this.basePipe = basePipe;
    }

    public PreviousPipes getPrevious() {
        return previous;
    }

    public void setPrevious(PreviousPipes previous) {
        this.previous = previous == null ? new PreviousPipes() : previous;
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public void setInstruction(Instruction instruction) {
        this.instruction = instruction;
    }

    /** executing it shows results (so the console does not show the default results after it) */
    public boolean hasResult() {
        return hasResult;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    public void startExecution() {
        startExecution(null);
    }

    /** executes the chain ending here; with a callback its output goes there instead */
    public void startExecution(BasePipe.OutputCallback callback) {
        if (basePipe != null) basePipe.startExecution(this, callback);
    }

    public Drawable getIconDrawable() {
        return basePipe == null ? null : basePipe.getIcon(this);
    }

    /** the icon without the icon pack */
    public Drawable getDefaultIconDrawable() {
        return basePipe == null ? null : basePipe.getDefaultIcon(this);
    }

    /** the item as an instant run (kept in the InstantEntity table) */
    public InstantEntity toInstantRun() {
        return new InstantEntity(ScriptConvertor.getScript(this), displayName, basePipe == null ? "" : basePipe.getClass().getSimpleName());
    }

    /** shows the icon in the view; icons of actions (not of apps) take the given colour */
    public void displayIcon(FolderItemLayout view, int color) {
        view.iconView.setImageDrawable(getIconDrawable());
        PRI pri = PRI.parse(executable);
        if (id == 2 || (pri != null && pri.getId() == 2)) view.iconView.clearColorFilter();
        else view.iconView.setColorFilter(color);
    }

    @Override
    public int compareTo(Pipe o) {
        int c = displayName.compareToIgnoreCase(o.displayName);
        if (c == 0) c = Integer.compare(id, o.id);
        if (c == 0) c = String.valueOf(executable).compareTo(String.valueOf(o.executable));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pipe && ((Pipe) o).id == id && java.util.Objects.equals(((Pipe) o).executable, executable);
    }

    @Override
    public int hashCode() {
        return 31 * id + java.util.Objects.hashCode(executable);
    }

    @Override
    public String toString() {
        return displayName;
    }
}
