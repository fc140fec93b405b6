/*
 * Binds a list of resolved activities to item_resolve_info rows, showing each entry's label and
 * icon as loaded through the package manager.
 */
package indi.shinado.piping.pipes.impl.apps

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import indi.shinado.piping.pipes.R

class ResolveInfoAdapter(
    val context: Context, shortcuts: List<ResolveInfo>) :
    BaseQuickAdapter<ResolveInfo, BaseViewHolder>(R.layout.item_resolve_info, shortcuts) {

    override fun convert(helper: BaseViewHolder?, item: ResolveInfo?) {
        // If either the item or the holder is null, the row is left unbound.
        item?.let { sc ->
            helper?.let {
                // The package manager is fetched for each row from the context given to the
                // constructor.
                val pm: PackageManager = context.packageManager
                val label = sc.loadLabel(pm).toString()
                val icon = sc.loadIcon(pm)

                it.setImageDrawable(R.id.resolve_info_iconn, icon)
                it.setText(R.id.resolve_info_label, label)
            }
        }
    }
}
