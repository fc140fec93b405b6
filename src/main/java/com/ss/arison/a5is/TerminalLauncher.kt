/*
 * Launcher activity that builds its screen in superGoodToGo: a console display, plugins in slots 1
 * and 2, a console widget chosen by id, and three banner widgets. Everything it hosts is kept in
 * plugins or hosted, and the activity's resume, pause and destroy are forwarded to each. Plugins
 * are rebuilt through select when the style changes, and the console widget is swapped through
 * onConsoleWidgetIdChanged, with the old one destroyed first.
 */
package com.ss.arison.a5is

import android.view.View
import android.view.ViewGroup
import com.ss.aris.SingleTheme
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.a3is.BaseDockLauncher
import com.ss.arison.configs.ConsoleStyleChangeEvent
import com.ss.arison.configs.ConsoleWidgetIdChangedEvent
import com.ss.arison.console.*
import com.ss.arison.plugins.AbsPlugin
import com.ss.arison.plugins.IPluginSetting
import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginSettings
import com.ss.arison.widgets.FileSystemWidget
import com.ss.arison.widgets.H2dWidget
import com.ss.arison.widgets.TermuxWidget
import com.ss.berries.BuildConfig
import com.ss.berris.ISystemWallpaper
import org.greenrobot.eventbus.Subscribe

/** The launcher of branch a5is (THEME2_CLASS_NAME): the dock launcher whose console is shown by a ConsoleDisplayWidget,
 *  hosting the plugins of the two slots, the selected console widget and the banner widgets. */
class TerminalLauncher : BaseDockLauncher(), IPluginSetting, ISystemWallpaper {

    private val display = ConsoleDisplayWidget()
    /**
     * Indexed by slot number, so only indices 1 and 2 are used and index 0 stays null.
     */
    private val plugins = arrayOfNulls<AbsPlugin>(3)
    private var widget: ArisWidget? = null
    /**
     * The console style handed to each plugin's getDisplayView, and kept so rebuilt plugins use
     * the current one.
     */
    private var style = 0
    private val files = FileSystemWidget()
    private val banners = listOf(H2dWidget(), TermuxWidget(), files)
    /**
     * Widgets that receive the lifecycle callbacks: the banners and the current console widget.
     */
    private val hosted = mutableListOf<ArisWidget>()

    override fun getLayoutId() = R.layout.launcher_terminal

    override fun getInitString() = SingleTheme().initText.replace("\$v", BuildConfig.VERSION_NAME)

    override fun provideInputResultViewParent(): ViewGroup = findViewById(R.id.touchView)

    override fun getWallpaperPreviewView(): View = findViewById(R.id.slidingUpPanel)
    override fun getLoadingWallpaperView(): View? = null

    override fun superGoodToGo() {
        super.superGoodToGo()
        val parent = findViewById<ViewGroup>(R.id.console_display)
        display.onCreate(that, this)
        parent.addView(display.getView(parent, null))
        display.enter({ displayResultsOnStart() }, false)
        // Read before the slots are filled, so the first plugins already get the configured style.
        style = configurations.consoleStyle
        for (slot in 1..2) select(slot, PluginSettings(that).getPluginId(slot))
        // Reuses the event handler to create the initial console widget from the stored id.
        onConsoleWidgetIdChanged(ConsoleWidgetIdChangedEvent(configurations.consoleWidgetId))
        val bannerParent = findViewById<ViewGroup>(R.id.banner_widgets)
        for (b in banners) host(b, bannerParent)
        files.checkPermission(false)
    }

    /** shows the widget in the parent, started and resumed */
    private fun host(w: ArisWidget, parent: ViewGroup) {
        w.onCreate(that, this)
        parent.addView(w.getView(parent, PRI("widget")))
        w.setTextColor(textColor)
        w.enter({}, false)
        w.onResume()
        hosted.add(w)
    }

    /** (re)creates the plugin of the slot; a locked one shows its unlock chain */
    override fun select(slot: Int, id: Int) {
        val parent = findViewById<ViewGroup>(if (slot == 1) R.id.plugin_slot1 else R.id.plugin_slot2)
        // The old plugin is paused and destroyed before its views are removed and it is replaced.
        plugins[slot]?.run { onPause(); onDestroy() }
        parent.removeAllViews()
        plugins[slot] = PluginFactory.newPlugin(that, this, parent, id, slot).apply {
            parent.addView(getDisplayView(style))
            applyColor(textColor)
            start { tryLock() }
        }
    }

    override fun getValue(key: String): String? = configurations.getString(key, null)

    override fun update(key: String, value: String) = configurations.set(key, value)

    @Subscribe
    fun onConsoleWidgetIdChanged(event: ConsoleWidgetIdChangedEvent) {
        val parent = findViewById<ViewGroup>(R.id.console_widget)
        // The old widget is destroyed and dropped from hosted so it gets no further lifecycle
        // calls.
        widget?.let { it.onDestroy(); hosted.remove(it) }
        parent.removeAllViews()
        // Ids 0, 4, 5 and 7 pick specific widgets, and any other id falls back to the terminal
        // widget.
        widget = when (event.id) {
            0 -> ConsoleCodingWidget()
            4 -> ConsoleNotificationWidget()
            5 -> ConsoleIronmanWidget()
            7 -> ConsoleIronman2Widget()
            else -> ConsoleTerminalWidget()
        }.also { host(it, parent) }
    }

    @Subscribe
    fun onConsoleStyleChanged(event: ConsoleStyleChangeEvent) {
        style = event.style
        // Rebuilds each existing plugin under its same id, so its display view is created for the
        // new style.
        for (slot in 1..2) plugins[slot]?.let { select(slot, it.plugin.id) }
    }

    override fun onResume() {
        super.onResume()
        // The null-safe calls skip the unused index 0 and any empty slot.
        plugins.forEach { it?.onResume() }
        hosted.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        plugins.forEach { it?.onPause() }
        hosted.forEach { it.onPause() }
    }

    override fun onDestroy() {
        super.onDestroy()
        plugins.forEach { it?.onDestroy() }
        hosted.forEach { it.onDestroy() }
    }
}
