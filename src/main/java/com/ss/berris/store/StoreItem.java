package com.ss.berris.store;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ss.berris.impl.Methods;

import indi.shinado.piping.downloadable.Payable;
import indi.shinado.piping.downloadable.Skuable;

/**
 * An item of the store, kept in the local database: price and sku, the builds it is for, newest first.
 * scope: 0 every build, else bits SCOPE_GLOBAL / SCOPE_CHINA.
 */
public abstract class StoreItem extends Model implements Payable, Skuable, MultiItemEntity, Comparable<StoreItem> {
    public static final int SCOPE_GLOBAL = 1, SCOPE_CHINA = 2;

    @Column(name = "scope")
    public int scope;

    public abstract long getUpdateTime();

    public abstract String getItemName();

    public abstract String getImage();

    public abstract boolean isFree();

    public abstract void setPrice(String price);

    public abstract int getServerId();

    public abstract boolean isLightTheme();

    /** Takes the values of a newer copy of this item; false when it is no longer valid. */
    public abstract boolean update(Object item);

    /** Whether this build shows the item. */
    public boolean isValid() {
        return scope == 0 || (scope & (Methods.isChinaVersion() ? SCOPE_CHINA : SCOPE_GLOBAL)) != 0;
    }

    @Override
    public int compareTo(StoreItem o) {
        int c = Long.compare(o.getUpdateTime(), getUpdateTime());
        return c != 0 ? c : Integer.compare(o.getServerId(), getServerId());
    }
}
