/*
 * Shows the configuration menu as a dialog over Home and reports the outcome through onClicked:
 * the tapped index when that entry is free, or -1 when the dialog is dismissed without a choice.
 * An entry with a non-empty config key is locked when the user is not VIP, the remote lock flag is
 * on, the branch is not "fut", and the key is absent from the stored unlocked items. Tapping a
 * locked entry starts the purchase flow instead. isPremium, lockEnabled and unlockedItems are read
 * once at construction, and HomeConfigDialogAdapter uses the same values to draw its lock badges.
 */
package com.ss.berris.configs

import android.app.Dialog
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.UnlockWidget4FreeDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ss.berries.R
import com.ss.berris.IPremium
import com.ss.berris.helper.LaunchHelper
import com.ss.berris.home.Home
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods

import configs.RemoteConfig

class HomeConfigDialog(val home: Home, val onClicked: (Int) -> Unit):Dialog(home, com.ss.views.R.style.MGDialog){

    /**
     * These three values are captured when the dialog is built and are not refreshed while it
     * stays open.
     */
    val isPremium = home.isVIP()
    val lockEnabled = RemoteConfig().getBoolean(RemoteConfig.LOCK_CONFIG_AVAILABLE) &&
            "fut" != Methods.getBranch()
    val unlockedItems = BerrisPreference(home).getUnlockedItems()

    val settings by lazy {

        // Entries without a config key (wallpaper and all settings) can never be locked; each
        // other entry carries the key that is checked against unlockedItems.
        listOf(
                HomeConfig(R.drawable.ic_config_wallpaper, R.string.config_wallpaper),
                HomeConfig(R.drawable.ic_config_console_style, R.string.title_config_console, "console"),
                HomeConfig(R.drawable.ic_config_typeface, R.string.title_config_text_appearance, "typeface"),
                HomeConfig(R.drawable.ic_config_results, R.string.title_config_result_view_style, "result"),
                HomeConfig(R.drawable.ic_config_keyboard, R.string.title_config_keyboard_style, "keyboard"),
                HomeConfig(R.drawable.ic_config_color, R.string.color_templates, "color"),
                HomeConfig(com.ss.arison.R.drawable.ic_settings, R.string.all_settings)
            )
    }

    init {
        setContentView(R.layout.dialog_home_config)

        val data = arrayListOf<HomeConfig>()
        data.addAll(settings)
        if(LaunchHelper(context).isDefaultHomeSet()){
            data.add(HomeConfig(com.ss.arison.R.drawable.ic_note_exit, com.ss.arison.R.string.exit))
        }

        findViewById<RecyclerView>(com.talsavia.core.R.id.recyclerView).apply {
            adapter = HomeConfigDialogAdapter(data, this@HomeConfigDialog)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addOnItemTouchListener(object : SimpleClickListener() {
                override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                }

                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                }

                override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                }

                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
                    // replace the default listener so dismissing doesn't report -1
                    setOnDismissListener {  }
                    // the item right after the settings is the "exit" entry
                    if (position == settings.size) {
                        LaunchHelper(context).goSetting()
                        Toast.makeText(context, com.ss.arison.R.string.select_another_home_app, Toast.LENGTH_LONG).show()
                    } else {
                        // On this branch position is below settings.size, so data and settings
                        // hold the same entry here.
                        val item = data[position]

                        // For example, a non-VIP user with the lock flag on and another branch,
                        // tapping typeface while "typeface" is not unlocked, is sent to goPremium;
                        // wallpaper, whose key is empty, is never locked.
                        val lock = !isPremium &&
                                lockEnabled &&
                                item.config.isNotEmpty() &&
                                !unlockedItems.contains(item.config)

                        if (!lock) {
                            onClicked(position)
                        } else {
                            goPremium()
                        }
                    }
                    // Every tap closes the dialog, including the exit row and locked rows; the
                    // dismiss listener was cleared first, so -1 is not reported as well.
                    dismiss()
                }
            })
        }

        // Home.displayThemes fills themeRv; its callback clears the dismiss listener before
        // dismissing, so that path makes no onClicked call.
        home.displayThemes("config", findViewById<View>(R.id.themeRv)) {
            setOnDismissListener {  }
            dismiss()
        }

        // The default outcome: any dismissal that no row tap or themeRv callback came before, such
        // as Back or a tap outside, reports -1.
        setOnDismissListener {
            onClicked(-1)
        }
    }

    /**
     * Starts Home's purchase flow under the "config" tag; if it ends without a single purchase, a
     * VIP purchase or earned points, and the remote flag allows it, an UnlockWidget4FreeDialog
     * opens in earn-points mode.
     */
    private fun goPremium() {
        home.goPremium(false, "config") {
            if (it != IPremium.Status.PURCHASED_SINGLE &&
                    it != IPremium.Status.PURCHASED_VIP &&
                    it != IPremium.Status.EARN_POINTS &&
                    RemoteConfig().getBoolean(RemoteConfig.DISPLAY_EARN_POINTS_DIALOG)) {
                val d = UnlockWidget4FreeDialog(home, "config", UnlockWidget4FreeDialog.METHOD_EARN_POINTS)
                d.show()
            }
        }
    }

}
