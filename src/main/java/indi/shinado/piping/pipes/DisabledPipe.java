/*
 * Stores one disabled item as an ActiveAndroid table row; AbsPipeManager matches and deletes rows
 * only by pipeId plus executable, so displayName and searchName are kept data, not lookup keys.
 */
package indi.shinado.piping.pipes;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.ss.aris.open.pipes.entity.Pipe;

/** An item taken out of the search results (until re-enabled with "show"). */
@Table(name = "DisabledPipe")
public class DisabledPipe extends Model {
    @Column
    public int pipeId;
    @Column
    public String displayName;
    @Column
    public String searchName;
    @Column
    public String executable;

    /**
     * ActiveAndroid needs this no-argument constructor to build rows read back by Select.
     */
    public DisabledPipe() {
    }

    public DisabledPipe(Pipe pipe) {
        pipeId = pipe.getId();
        displayName = pipe.getDisplayName();
        searchName = pipe.getSearchableName().toString();
        executable = pipe.getExecutable();
    }
}
