/*
 * Lists processes by scanning the numeric directories under /proc and reading each cmdline up to
 * its first NUL. Only commands that contain a dot and do not start with a slash are kept. Status
 * reads /proc/pid/status through ProcFile and looks up values by key.
 */
package com.ss.arison.plugins.imp.terminal2

import android.content.Context
import com.ss.arison.plugins.imp.terminal2.models.ProcFile
import java.io.File
import java.io.IOException

/** The app processes visible in /proc (a dotted command line), read from their /proc files. */
object ProcessManager {

    class AppProcess(val pid: Int, val name: String) {
        @Throws(IOException::class)
        fun status() = Status(pid)
    }

    /** /proc/[pid]/status: "Key:\tvalue" lines */
    class Status(pid: Int) : ProcFile("/proc/$pid/status") {
        /**
         * Returns the trimmed text after the first colon of the first line that starts with
         * "Key:"; "State:\tS (sleeping)" gives "S (sleeping)". The result is empty when the key is
         * missing.
         */
        fun getValue(key: String): String =
            content.lineSequence().firstOrNull { it.startsWith("$key:") }?.substringAfter(':')?.trim() ?: ""
    }

    fun getRunningAppProcesses(context: Context): List<AppProcess> =
        (File("/proc").listFiles() ?: emptyArray()).mapNotNull { dir ->
            val pid = dir.name.toIntOrNull() ?: return@mapNotNull null
            val cmd = try {
                File(dir, "cmdline").readText().substringBefore('\u0000').trim()
            } catch (e: IOException) {
                // Processes whose cmdline cannot be read are skipped rather than failing the whole
                // list.
                return@mapNotNull null
            }
            if (cmd.contains('.') && !cmd.startsWith("/")) AppProcess(pid, cmd) else null
        }
}
