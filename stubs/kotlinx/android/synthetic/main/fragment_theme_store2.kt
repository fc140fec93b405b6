// Stand-in for Kotlin Android Extensions (no Maven plugin): the views of layout fragment_theme_store2, found in the fragment's view.
package kotlinx.android.synthetic.main.fragment_theme_store2

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import aris.hacker.launcher.terminal.R

/**
 * Throws when the fragment has no view and never caches, unlike Kotlin Android Extensions, which
 * returns null and caches views.
 */
private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

val Fragment.swipeRefreshLayout: SwipeRefreshLayout get() = v(R.id.swipeRefreshLayout)
val Fragment.app_theme_rv: RecyclerView get() = v(R.id.app_theme_rv)
val Fragment.my_collections_rv: RecyclerView get() = v(R.id.my_collections_rv)
val Fragment.campaign_cardview: CardView get() = v(R.id.campaign_cardview)
val Fragment.campaign_group: View get() = v(R.id.campaign_group)
val Fragment.collection_empty_hint: TextView get() = v(R.id.collection_empty_hint)
