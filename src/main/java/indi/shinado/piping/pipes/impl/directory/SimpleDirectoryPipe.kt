/*
 * Opens a directory in the advanced console by wrapping the path in the pipe's executable as an
 * ArisFile, labelled with the pipe's display name; its default pipe points at the external storage
 * root and is marked as having a result.
 */
package indi.shinado.piping.pipes.impl.directory

import android.os.Environment

import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.SimpleActionPipe
import com.ss.aris.open.pipes.entity.Pipe

import indi.shinado.piping.pipes.R

import java.io.File

class SimpleDirectoryPipe(id: Int) : SimpleActionPipe(id) {

    override fun doExecute(rs: Pipe, callback: BasePipe.OutputCallback) {
        // The cast needs the console to be an AdvanceConsole; any other console type makes this
        // throw ClassCastException.
        val f = File(rs.executable)
        (console as AdvanceConsole).execute(
            listOf(
                ArisFile(
                    f,
                    rs.displayName
                )
            ), 0
        )
    }

    override fun resolveDefaultIcon(pipe: Pipe): Int {
        return R.drawable.ic_p_directory
    }

    override fun getDefaultPipe(): Pipe {
        val defaultPipe = super.getDefaultPipe()
        defaultPipe.executable = Environment.getExternalStorageDirectory().absolutePath
        defaultPipe.setHasResult(true)
        return defaultPipe
    }

    override fun getDisplayName(): String {
        return "sdcard"
    }
}
