/*
 * Backs an alphabet index of 28 cells for a search panel: A to Z, then '?' and '#'. Subclasses
 * supply the views. This base holds the letters, a per-cell enabled flag that setDisable fills
 * from the pipe manager's application and contact pipes, the text color, and animation state that
 * views read on each refresh. The setters that change shown state end by notifying the adapter so
 * cells redraw.
 */
package com.ss.berris.impl.button;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;

import com.ss.berris.pipes.ButtonStyleApplicationPipe;
import com.ss.berris.pipes.ButtonStyleContactPipe;

import indi.shinado.piping.pipes.core.PipeManager;

public abstract class AbsSearchAdapter extends BaseAdapter {

    protected int mSelectedIndex = -1;
    protected int textColor = Color.WHITE;
    protected Context context;
    protected int width;
    protected OnItemClickListener mOnClickListener;
    /**
     * Index i holds 'A' + i for 0 to 25, while 26 is '?' and 27 is '#', all filled in the
     * constructor.
     */
    protected char[] WORDS = new char[28];
    /**
     * Runs parallel to WORDS, so ENABLES[i] says whether WORDS[i] has any match; every entry stays
     * false until setDisable runs.
     */
    protected boolean[] ENABLES = new boolean[28];

    protected boolean mAnimating = false;


    public AbsSearchAdapter(Context context, int width) {
        this.context = context;
        this.width = width;

        for (int i = 'A'; i <= 'Z'; i++) {
            WORDS[i - 'A'] = (char) i;
        }

        WORDS[26] = "?".charAt(0);
        WORDS[27] = "#".charAt(0);
    }

    public void setDisable(PipeManager contactManager) {
        ButtonStyleApplicationPipe appPipe = (ButtonStyleApplicationPipe) contactManager.getBasePipeById(2);
        ButtonStyleContactPipe contactPipe = (ButtonStyleContactPipe) contactManager.getBasePipeById(1);

        // Stops two short of the end so only the 26 letters are covered; each cell is looked up by
        // its lowercase form, so i = 2 asks both pipes for "c" and sets ENABLES[2] for 'C'.
        for(int i = 0; i < WORDS.length - 2; i++) {
            String find = (char)('a' + i) + "";
            boolean findApp = appPipe.has(find);

            boolean findPhone = contactPipe == null ? false : contactPipe.has(find);
            ENABLES[i] = findApp || findPhone;
        }

        //other
        char other = '?';
        String otherStr = other + "";
        boolean otherApp = appPipe.has(otherStr);
        boolean otherPhone = contactPipe == null ? false : contactPipe.has(otherStr);
        ENABLES[WORDS.length - 2] = otherApp || otherPhone;

        //default enable #
        ENABLES[WORDS.length - 1] = true;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return WORDS.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void animatingIn() {
        mAnimating = true;
        // The flag is cleared on a background thread 500 ms later without notifying, so views see
        // the change only on their next refresh.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mAnimating = false;
            }
        }.start();

        notifyDataSetChanged();
    }

    public void animatingOut() {
        fireOutAnimation(WORDS.length);
    }

    protected void fireOutAnimation(int size) {
        // Passing WORDS.length puts the selection one past the last cell, index 28 by default.
        mSelectedIndex = size;
        notifyDataSetInvalidated();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        notifyDataSetChanged();
    }

    public void setOnClickListener(OnItemClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnItemClickListener {
        void onClick(String word);
    }
}
