package indi.shinado.piping.saas

import android.content.Context
import com.ss.berris.saas.LeanCloudObject
import com.ss.berris.saas.LeanCloudQuery

/** Hands out the SaaS (LeanCloud) objects and queries for the app's tables. */
object SaasFactory {

    fun getObject(context: Context?, table: String): ISObject = LeanCloudObject().apply { setName(table) }

    /** The theme store's table; the test server keeps its themes apart. */
    fun getThemes(context: Context?, isTestServer: Boolean = false): ISQuery =
        LeanCloudQuery().apply { setName(if (isTestServer) "Theme2Test" else "Theme2") }
}
