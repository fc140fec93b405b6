/*
 * Base for lists that show Pipe results in a RecyclerView. Subclasses supply the adapter, the
 * constructor wires the adapter and layout manager, and setup connects taps to the console helper.
 * A tap runs the tapped pipe, and a long press goes through an overridable hook that by default
 * selects it. The remaining methods clear the list, look up a pipe's view, scroll, and save or
 * restore position through the layout manager.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.results.IResultView;
import com.ss.aris.open.util.Logger;

import java.util.List;

public abstract class BaseBerrisResultView implements IResultView {
    private final String TAG = "BaseBerrisResultView";

    protected BaseQuickAdapter<Pipe, BaseViewHolder> mAdapter;
    protected Context context;
    protected RecyclerView recyclerView;
    protected Typeface typeface;
    protected int textColor;
    protected Console console;
    private IConsoleHelper consoleHelper;

    public BaseBerrisResultView(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        // provideAdapter and getLayoutManager are called from this constructor. Subclass overrides
        // therefore run before the subclass's own field initializers and must not depend on them.
        this.mAdapter = provideAdapter();

        this.recyclerView.setLayoutManager(getLayoutManager());
        this.recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void setup(final Context context, Console console, final IConsoleHelper consoleHelper, ViewGroup rootView) {
        this.console = console;
        this.consoleHelper = consoleHelper;

        this.recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                consoleHelper.execute((Pipe) adapter.getItem(position));
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                onItemLongClicked(mAdapter.getItem(position), view, position);
            }
        });
    }

    protected void onItemLongClicked(Pipe item, View view, int position){
        consoleHelper.selectOnLongPress(item);
    }

    public void animateOut(int direction) {

    }

    protected abstract BaseQuickAdapter<Pipe, BaseViewHolder> provideAdapter();

    /**
     * Displays the given results.
     *
     * @param results the result collection
     */
    @Override
    public void displayResult(List<Pipe> results) {
        // results must be non-null, because its size is read for the log before the adapter
        // receives it.
        Logger.d("ResultView", "display result: " + results.size());
        mAdapter.setNewDataInserted(results);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public View findViewByPipe(Pipe searchPipe) {
        // A linear scan using equals, so the first matching pipe wins. The result can still be
        // null if that position is not currently laid out.
        int index = 0;
        for (Pipe pipe : mAdapter.getData()) {
            if (pipe.equals(searchPipe)) {
                return recyclerView.getLayoutManager().findViewByPosition(index);
            }
            index++;
        }
        return null;
    }

    @Override
    public void clear(boolean bySelect) {
        Logger.d(TAG, "clear");
        mAdapter.clear();
    }

    public Parcelable onSaveInstanceState() {
        return recyclerView.getLayoutManager().onSaveInstanceState();
    }

    public void onRestoreInstanceState(Parcelable state) {
        recyclerView.getLayoutManager().onRestoreInstanceState(state);
    }

    public int getScrollY() {
        // The cast requires getLayoutManager to return a LinearLayoutManager. When no row is
        // visible, the position lookup finds no view and the method returns 0.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int pos = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(pos);
        if (firstView == null) return 0;
        // Estimates the offset by assuming every row is as tall as the first visible one: position
        // 3, height 100 and top -40 give 300 + 40 = 340 pixels.
        return pos * firstView.getHeight() - firstView.getTop();
    }

    public void scrollYBy(int distance) {
        recyclerView.scrollBy(0, distance);
    }

    public void scrollTo(int position) {
        recyclerView.scrollToPosition(position);
    }

    public abstract void reset();
}
