// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the library's ItemTouchHelper, here androidx's own.
package com.chad.library.adapter.base;

public class ItemTouchHelper extends androidx.recyclerview.widget.ItemTouchHelper {
    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
