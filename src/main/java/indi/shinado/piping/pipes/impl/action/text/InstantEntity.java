/*
 * Stores each instant run as an ActiveAndroid row holding a script, a label, a description and a
 * sort position. Saving a new entity first removes every row with the same executable, and
 * deleting one removes any such rows left behind, so an executable keeps at most one row. Equality
 * and hashing also go by executable, which matches that rule.
 */
package indi.shinado.piping.pipes.impl.action.text;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/** An instant run: a script (executable, e.g. a web search) offered for whatever is typed; one row per script. */
@Table(name = "InstantEntity")
public class InstantEntity extends Model implements Serializable {
    @Column
    public String executable;
    @Column
    public String name;
    @Column
    public String desc;
    /**
     * Stored under the column name "position", which is what InstantRunFactory sorts by.
     */
    @Column(name = "position")
    public int index;

    public InstantEntity() {
    }

    public InstantEntity(String executable, String name, String desc) {
        this.executable = executable;
        this.name = name;
        this.desc = desc;
    }

    @Override
    public Long save() {
        // A null id means the row has never been inserted, so older rows for the same executable
        // are removed before the insert. An existing row is updated in place and nothing else is
        // deleted.
        if (getId() == null) deleteRows();
        return super.save();
    }

    @Override
    public void delete() {
        super.delete();
        // Clears any duplicate rows for the same executable that the delete by id left behind.
        deleteRows();
    }

    private void deleteRows() {
        ActiveAndroid.getDatabase(InstantEntity.class).delete(ActiveAndroid.tableName(InstantEntity.class), "executable = ?", new String[]{executable});
    }

    /**
     * The entity already has an id, so this save only rewrites its position and skips deleteRows.
     */
    public void updateIndex() {
        save();
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf keeps a null executable from throwing here and in hashCode.
        return o instanceof InstantEntity && String.valueOf(executable).equals(((InstantEntity) o).executable);
    }

    @Override
    public int hashCode() {
        return String.valueOf(executable).hashCode();
    }
}
