/*
 * Wraps an instant text entity as a row for a multi-type adapter: the row type set at construction
 * picks the layout, and the other methods forward to the wrapped entity.
 */
package com.ss.berris.configs.instant;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;

public class InstantItem implements MultiItemEntity {

    public static final int TYPE_ADD = 0;
    public static final int TYPE_ITEM = 1;

    private int type;

    private InstantEntity entity;

    /**
     * This leaves entity null, so calling getName, save or any other entity method on an item
     * built this way throws NullPointerException.
     */
    public InstantItem(int type) {
        this.type = type;
    }

    public InstantItem(InstantEntity entity) {
        this.type = TYPE_ITEM;
        this.entity = entity;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return entity.name;
    }

    public String getDescription() {
        return entity.desc;
    }

    public void save() {
        entity.save();
    }

    public void delete() {
        entity.delete();
    }

    /**
     * The index is set on the entity before updateIndex runs, so that call sees the new position.
     */
    public void updateIndex(int index) {
        entity.index = index;
        entity.updateIndex();
    }

    public InstantEntity toEntity() {
        return entity;
    }
}
