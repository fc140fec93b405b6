/*
 * Reads every instant run, sorted by position and then by Id, so entries with the same position
 * keep their insertion order.
 */
package indi.shinado.piping.pipes.impl.action.text;

import com.activeandroid.query.Select;

import java.util.List;

public class InstantRunFactory {
    /** the selected instant runs, in order */
    public static List<InstantEntity> getInstantRun() {
        return new Select().from(InstantEntity.class).orderBy("position, Id").execute();
    }
}
