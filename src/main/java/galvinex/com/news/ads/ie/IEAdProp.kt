/*
 * Picks the ad unit id for one ad agent out of a ';'-separated list of agent:id entries, and
 * returns the whole list string when no entry matches.
 */
package galvinex.com.news.ads.ie

import android.content.Context

import com.ss.common.Logger

class IEAdProp constructor(val context: Context) {

    private val installedTime: Long
        get() = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime

    fun getAdId(type: Int, agent: String): String {
        val ids = getAdId(type)
        Logger.d("getAdId", " -> $ids")
        // entries look like "agent:id", separated by ';'
        ids.split(";")
                .asSequence()
                .map { it.split(":") }
                .firstOrNull { it.size == 2 && it[0] == agent }
                ?.let {
                    // Non-local return from getAdId itself; for "a:1;b:2" and agent "b" this
                    // yields "2", while entries without exactly one colon are skipped.
                    return it[1]
                }
        return ids
    }

    fun getAdId(type: Int): String {
        return ""
    }

}
