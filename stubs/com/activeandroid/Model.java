// Stand-in for ActiveAndroid (not served): a row of the table of its @Table class; save() inserts or updates, delete() removes.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    public Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : ActiveAndroid.columns(getClass())) put(values, ActiveAndroid.columnName(f), f.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.tableName(getClass());
        if (mId == null) mId = ActiveAndroid.getDatabase(getClass()).insert(table, null, values);
        else ActiveAndroid.getDatabase(getClass()).update(table, values, "Id=?", new String[]{mId.toString()});
        return mId;
    }

    public void delete() {
        if (mId == null) return;
        ActiveAndroid.getDatabase(getClass()).delete(ActiveAndroid.tableName(getClass()), "Id=?", new String[]{mId.toString()});
        mId = null;
    }

    private static void put(ContentValues v, String key, Object o) {
        if (o == null) v.putNull(key);
        else if (o instanceof Boolean) v.put(key, (Boolean) o ? 1 : 0);
        else if (o instanceof Float || o instanceof Double) v.put(key, ((Number) o).doubleValue());
        else if (o instanceof Number) v.put(key, ((Number) o).longValue());
        else if (o instanceof Date) v.put(key, ((Date) o).getTime());
        else if (o instanceof byte[]) v.put(key, (byte[]) o);
        else v.put(key, o.toString());
    }

    /** Fills this object from the cursor's current row. */
    public final void loadFromCursor(Cursor c) {
        mId = c.getLong(c.getColumnIndexOrThrow("Id"));
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                int i = c.getColumnIndex(ActiveAndroid.columnName(f));
                if (i < 0 || c.isNull(i)) continue;
                Class<?> t = f.getType();
                Object v;
                if (t == int.class || t == Integer.class) v = c.getInt(i);
                else if (t == long.class || t == Long.class) v = c.getLong(i);
                else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
                else if (t == float.class || t == Float.class) v = c.getFloat(i);
                else if (t == double.class || t == Double.class) v = c.getDouble(i);
                else if (t == short.class || t == Short.class) v = c.getShort(i);
                else if (t == byte.class || t == Byte.class) v = (byte) c.getInt(i);
                else if (t == Date.class) v = new Date(c.getLong(i));
                else if (t == byte[].class) v = c.getBlob(i);
                else v = c.getString(i);
                f.set(this, v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
