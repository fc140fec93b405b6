package indi.shinado.piping.pipes.impl.manage;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** An item of the folder: the script it runs, its name and its position. */
@Table(name = "ScriptEntity")
public class ScriptEntity extends Model {
    @Column
    public String script;
    @Column
    public String name;
    @Column(name = "position")
    public int index;

    public ScriptEntity() {
    }

    public ScriptEntity(String script, String name) {
        this.script = script;
        this.name = name;
    }

    /** the folder, in order */
    public static List<ScriptEntity> getAll() {
        return new Select().from(ScriptEntity.class).orderBy("position, Id").execute();
    }

    public static List<ScriptEntity> find(String script) {
        return new Select().from(ScriptEntity.class).where("script = ?", script).execute();
    }

    /** moves the item running script to index */
    public static void update(String script, int index) {
        for (ScriptEntity e : find(script)) {
            e.index = index;
            e.save();
        }
    }

    public static void delete(String script) {
        for (ScriptEntity e : find(script)) e.delete();
    }
}
