package com.ss.arison.display;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/** The holder of a ZView line. */
public class ZViewHolder extends BaseViewHolder {
    public ZViewHolder(View view) {
        super(view);
    }
}
