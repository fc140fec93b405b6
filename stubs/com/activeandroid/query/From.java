// Stand-in for ActiveAndroid (not served): a SELECT over the table of a Model class, run with execute/executeSingle/exists.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private String where, orderBy, limit, offset;
    private final List<String> args = new ArrayList<>();

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... params) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        for (Object p : params)
            args.add(p instanceof Boolean ? ((Boolean) p ? "1" : "0") : p instanceof Date ? "" + ((Date) p).getTime() : String.valueOf(p));
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    public From limit(int n) {
        limit = "" + n;
        return this;
    }

    public From offset(int n) {
        offset = "" + n;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = "SELECT * FROM " + ActiveAndroid.tableName(type) + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy)
                + (limit == null ? (offset == null ? "" : " LIMIT -1") : " LIMIT " + limit)
                + (offset == null ? "" : " OFFSET " + offset);
        List<T> result = new ArrayList<>();
        try (Cursor c = ActiveAndroid.getDatabase(type).rawQuery(sql, args.toArray(new String[0]))) {
            java.lang.reflect.Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                Model m = ctor.newInstance();
                m.loadFromCursor(c);
                result.add((T) m);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists() {
        return executeSingle() != null;
    }
}
