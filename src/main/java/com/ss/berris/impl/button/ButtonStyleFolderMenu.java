/*
 * Adds drag-to-reorder to a desk menu and saves the new order after each drop. loadMenu lets the
 * parent build the menu first, then attaches an ItemTouchHelper to the recycler view and enables
 * dragging on the adapter, which it casts to BaseItemDraggableAdapter. When a drag ends,
 * FolderItemDragListener walks the adapter's list and stores each pipe's position. Size, label and
 * destroy handling are left as no-ops, and onBack reports the back event as unhandled.
 */
package com.ss.berris.impl.button;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.ItemTouchHelper;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.addons.folder.AbsDeskMenu;
import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.ScriptEntity;

import java.util.List;

public abstract class ButtonStyleFolderMenu extends AbsDeskMenu {

    public ButtonStyleFolderMenu(Context context, RecyclerView recyclerView, AbsPipeManager pipeManager) {
        super(context, recyclerView, pipeManager);
    }

    @Override
    public void setIconSize(float iconSizeDp) {

    }

    @Override
    public void setTextSize(float textSizeSP) {

    }

    @Override
    public void setShowLabel(boolean show) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void loadMenu() {
        super.loadMenu();
        ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback((BaseItemDraggableAdapter)adapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // With the default 0, the whole item starts a drag; a subclass that returns a non-zero
        // view id makes that child view the drag handle, passed with long-press dragging turned
        // on.
        int id = getToggleViewId();

        if(id != 0) {
            ((BaseItemDraggableAdapter) adapter).enableDragItem(mItemTouchHelper, id, true);
        } else {
            ((BaseItemDraggableAdapter) adapter).enableDragItem(mItemTouchHelper);
        }

        ((BaseItemDraggableAdapter) adapter).setOnItemDragListener(new FolderItemDragListener());
    }

    protected int getToggleViewId() {
        return 0;
    }

    public class FolderItemDragListener implements OnItemDragListener {

        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            if(adapter != null) {
                List<Pipe> pipes = adapter.getData();
                // Positions are written as list indexes from 0, so if a drop leaves pipes X, Y and
                // Z in that order, their executables are updated with 0, 1 and 2.
                int i = 0;
                for (Pipe pipe : pipes) {
                    ScriptEntity.update(pipe.getExecutable(), i++);
                }
            }
        }

        @Override
        public void onItemDragging(RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isActive) {

        }
    }


}
