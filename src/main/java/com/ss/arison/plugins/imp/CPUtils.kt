package com.ss.arison.plugins.imp

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

/**
 * Contains methods to get cpu information.
 */
object CPUtils {
    /**
     * Each line gets a trailing newline; an IOException yields what was read so far, or an empty
     * string if the file could not be opened.
     */
    private fun readFile(filePath: String): String {
        val file = File(filePath)
        val result = StringBuilder()
        try {
            val br = BufferedReader(FileReader(file))
            while (true) {
                val line = br.readLine()
                if (line == null) break
                result.append(line)
                result.append('\n')
            }
            br.close()
        } catch (e: IOException) {
            // If the file doesn't exist or cannot be opened, for example
        }
        return result.toString()
    }

    /**
     * Returns 0 on any failure: a missing file, an empty file or text that is not an integer.
     */
    private fun readIntegerFile(filePath: String): Int {
        var value = 0
        try {
            val reader = BufferedReader(
                InputStreamReader(
                    FileInputStream(filePath)
                ),
                1000
            )
            val text = reader.readLine()
            reader.close()
            value = text.toInt()
        } catch (e: Exception) {
        }
        return value
    }

    fun takeCurrentCpuFreq(coreIndex: Int): Int {
        val filePath = "/sys/devices/system/cpu/cpu$coreIndex/cpufreq/scaling_cur_freq"
        return readIntegerFile(filePath)
    }

    fun takeMaxCpuFreq(coreIndex: Int): Int {
        val filePath = "/sys/devices/system/cpu/cpu$coreIndex/cpufreq/scaling_max_freq"
        return readIntegerFile(filePath)
    }

    fun percent(coreIndex: Int): Int {
        // For example, a current value of 1200000 with a max of 2400000 gives 50; when both reads
        // fail, 0/0 is NaN, which converts to 0.
        return (takeCurrentCpuFreq(coreIndex).toFloat() / takeMaxCpuFreq(coreIndex) * 100).toInt()
    }

    private var sLastCpuCoreCount = -1

    fun manufactor(): String {
        // Returned unchanged when no "Hardware" line is found; an unreadable /proc/cpuinfo throws
        // here, unlike readFile.
        var result = "xQualcomm Technologies, Inc SM8150"
        val cpuInfoFile = BufferedReader(FileReader("/proc/cpuinfo"))
        while (true) {
            val line = cpuInfoFile.readLine() ?: break
            val cpuInfo = line.split(":")
            if (cpuInfo.size > 1 && cpuInfo[0].trim() == "Hardware") {
                result = cpuInfo[1].trim()
                break
            }
        }
        cpuInfoFile.close()
        return result
    }

    fun dummyInfo(): String {
        return readFile("/proc/cpuinfo")
    }

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or the available processor count if failed to get result
     */
    fun calcCpuCoreCount(): Int {
        if (sLastCpuCoreCount >= 1) {
            return sLastCpuCoreCount
        }
        val result = try {
            // Get directory containing CPU info
            val dir = File("/sys/devices/system/cpu/")
            val children = dir.listFiles { pathname -> //Check if filename is "cpu", followed by a single digit number
                Pattern.matches("cpu[0-9]",pathname.name)
            }
            // listFiles returns null when the directory can't be listed; the resulting exception
            // selects the fallback below.
            children!!.size
        } catch (e: Exception) {
            Runtime.getRuntime().availableProcessors()
        }
        // A result of 0 is stored but fails the >= 1 check, so the directory is scanned again on
        // the next call.
        sLastCpuCoreCount = result
        return result
    }


}
