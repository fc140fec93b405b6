/*
 * Models one row of a multi-type list: each constructor fixes a type code and fills only the
 * payload field for that kind, leaving the others null. getItemType hands the code back so an
 * adapter built on MultiItemEntity can choose the matching layout.
 */
package com.ss.arison.display;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.console.text.AutoTypeTag;
import com.ss.aris.open.feed.FeedItem;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.console.base.DialogMessage;

public class JZItem extends FeedItem implements MultiItemEntity {

    /**
     * Type codes returned by getItemType; each must stay distinct because the adapter maps every
     * code to its own layout.
     */
    static final int ITEM_TYPE_TEXT = 1;
    static final int ITEM_TYPE_FEED = 2;
    static final int ITEM_TYPE_DIALOG = 3;
    static final int ITEM_TYPE_DISPLAYABLE = 4;
    static final int ITEM_TYPE_VIEW = 0;
    static final int ITEM_TYPE_NOTIFICATION = 5;


    View view;

    int type;

    /**
     * Starts false; nothing in this class sets it.
     */
    boolean isInit = false;

    Overlay.IDisplayable displayable;
    AdvanceConsole.ViewEventCallback callback;
    DialogMessage dialogMessage;

    AutoTypeTag tag;

    JZItem(View view, AdvanceConsole.ViewEventCallback callback) {

        // View rows carry no text, so the inherited value is the empty string.
        super("");
        this.view = view;
        type = ITEM_TYPE_VIEW;
        this.callback = callback;
    }

    JZItem(Overlay.IDisplayable displayable, AdvanceConsole.ViewEventCallback callback){
        super("");
        type = ITEM_TYPE_DISPLAYABLE;
        this.callback = callback;
        this.displayable = displayable;
    }

    JZItem(String value) {
        super(value);
        this.type = ITEM_TYPE_TEXT;
    }

    JZItem(DialogMessage message){
        super("");
        this.dialogMessage = message;
        this.type = ITEM_TYPE_DIALOG;
    }

    JZItem(String value, Pipe pipe) {
        super(value);
        this.type = ITEM_TYPE_TEXT;
        // The pipe field is inherited from FeedItem.
        this.pipe = pipe;
    }

    JZItem(String value, AutoTypeTag tag){
        // Chaining sets the TEXT type before the tag is attached.
        this(value);
        this.tag = tag;
    }

    @Override
    public int getItemType() {
        return type;
    }

}
