package com.ss.berris.impl.button;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

/** Drag to reorder the items of a draggable adapter (dock, results, folder menu). */
public class ItemDragAndSwipeCallback extends com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback {

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter adapter) {
        super(adapter);
    }
}
