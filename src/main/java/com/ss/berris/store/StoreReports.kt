/*
 * Logs store events under store_ followed by the page name. reportClick logs a click action
 * followed by the item id.
 */
package com.ss.berris.store

import android.content.Context
import com.ss.berris.analystics.Analystics

/** Analytics of the store pages. */
object StoreReports {
    fun report(context: Context, page: String, action: String) = Analystics.report(context, "store_$page", action)

    fun reportClick(context: Context, page: String, id: String) = Analystics.report(context, "store_$page", "click", id)
}
