/*
 * Base for a desk menu that lists the folder's pipes in a RecyclerView. getFolderPipes matches
 * each saved script entry to a pipe of the alias base pipe. loadMenu binds those pipes through a
 * draggable quick adapter whose item clicks start execution. Display settings, back handling and
 * cleanup are left to subclasses.
 */
package indi.shinado.piping.addons.folder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.R;
import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import java.util.ArrayList;
import java.util.List;

/** A folder of pipes shown as a menu on the desk, in a RecyclerView. */
public abstract class AbsDeskMenu {
    protected Context context;
    protected RecyclerView recyclerView;
    protected AbsPipeManager pipeManager;
    protected BaseQuickAdapter<Pipe, BaseViewHolder> adapter;

    public AbsDeskMenu(Context context, RecyclerView recyclerView, AbsPipeManager pipeManager) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.pipeManager = pipeManager;
    }

    public abstract void setIconSize(float iconSizeDp);

    public abstract void setTextSize(float textSizeSP);

    public abstract void setShowLabel(boolean show);

    public abstract void onDestroy();

    /** Whether the back key was consumed. */
    public abstract boolean onBack();

    /** the folder's items, in their saved order */
    protected List<Pipe> getFolderPipes() {
        List<Pipe> pipes = new ArrayList<>();
        // If no alias base pipe is registered, the list stays empty.
        BasePipe folder = pipeManager.getBasePipeById(AliasPipe.ID);
        // Does one lookup per saved entry, in the order getAll returns them; entries that match no
        // pipe are skipped.
        if (folder != null) for (ScriptEntity e : ScriptEntity.getAll()) {
            Pipe p = folder.getByValue(e.script);
            if (p != null) pipes.add(p);
        }
        return pipes;
    }

    /** Lists the folder in the RecyclerView: each item its icon over its name; a click runs it. */
    public void loadMenu() {
        // Each call builds a new adapter from a fresh list, so calling it again picks up changes
        // to the saved entries.
        adapter = new BaseItemDraggableAdapter<Pipe, BaseViewHolder>(R.layout.item_folder_pipe, getFolderPipes()) {
            @Override
            protected void convert(BaseViewHolder helper, Pipe item) {
                // The item layout's root must be a FolderItemLayout, or this cast fails.
                FolderItemLayout v = (FolderItemLayout) helper.itemView;
                v.iconView.setImageDrawable(item.getIconDrawable());
                v.labelView.setText(item.getDisplayName());
                // Binding a recycled view replaces its click listener, so a click always runs the
                // item currently bound.
                v.setOnClickListener(x -> item.startExecution());
            }
        };
        recyclerView.setAdapter(adapter);
    }
}
