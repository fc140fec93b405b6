/*
 * onViewCreated reads the bundle, builds the top list of group rows filtered by the flag bits, and
 * may open the keyboard group at once. Opening a group builds its items fresh from
 * InternalConfigs, using the bundle's values as defaults, and shows them in a ConfigurationDialog
 * whose adapter is kept in shown. Each item's lambda writes the new value to InternalConfigs,
 * posts an EventBus event where the launcher has to react, and for text and colour rows refreshes
 * the row through show. When the host reports the launcher as not configurable, every value row is
 * built locked.
 */
package com.ss.berris.configs

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanobex.iconpack.IconPackApplyEvent
import com.ss.aris.open.console.functionality.ITextureAris.ColorType
import com.ss.arison.configs.AutoInputChangedEvent
import com.ss.arison.configs.AutoInputStringChangedEvent
import com.ss.arison.configs.InputmethodChangeEvent
import com.ss.arison.configs.TextColorSetEvent
import com.ss.arison.configs.TextSizeChangeEvent
import com.ss.arison.configs.UserNameChangeEvent
import com.ss.berries.R
import com.ss.berris.ConfigUtils
import com.ss.berris.configs.ConfigItem.Companion.TYPE_BOOLEAN
import com.ss.berris.configs.ConfigItem.Companion.TYPE_COLOR
import com.ss.berris.configs.ConfigItem.Companion.TYPE_SELECTIONS
import com.ss.berris.configs.ConfigItem.Companion.TYPE_TEXT
import com.ss.berris.configs.ConfigItem.Companion.TYPE_TEXT_ICON
import com.ss.berris.configs.contacts.DisableContactEvent
import com.ss.berris.configs.contacts.EnableContactEvent
import com.ss.berris.configs.keyboard.*
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.themes.ResetEvent
import com.ss.common.base.BaseFragment
import com.ss.common.base.BaseTerminalActivity
import indi.shinado.piping.config.InternalConfigs
import org.greenrobot.eventbus.EventBus

/**
 * All settings of the launcher named by ConfigUtils' bundle ("flag" says what it supports, "pkg" whose settings):
 * groups that open in a ConfigurationDialog; each change is stored and posted so the running launcher follows.
 */
class ConfigurationFragment : BaseFragment(), ConfigAdapter.IGoPremium {

    companion object {
        /** opens the keyboard settings at once */
        const val CONFIG_KEYBOARD = 1

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, bundle: Bundle, open: Int = 0) {
            // Stored in the bundle that onViewCreated reads back as the arguments. The default 0
            // matches no open code, so only the top list shows.
            bundle.putInt("open", open)
            BaseTerminalActivity.start(context, ConfigurationFragment::class.java, bundle, BaseTerminalActivity.THEME_NO_TOOL_BAR)
        }
    }

    /**
     * Holds the settings of the package named by pkg, or of this app when pkg is missing. Every
     * item reads and writes here.
     */
    private lateinit var configs: InternalConfigs
    private var args = Bundle()
    /**
     * A bit set of ConfigUtils CONFIG_ flags, tested one bit at a time by has. A value of 0 hides
     * every flagged group.
     */
    private var flag = 0
    /**
     * Captured once when the view is made, and every value row built later carries it. A change in
     * premium state therefore shows only after the screen is reopened.
     */
    private var locked = false
    /**
     * The adapter of the most recently opened group dialog. show and the colour and text editors
     * read and update its rows by position.
     */
    private var shown: ConfigAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_config_groups, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become an empty bundle, so flag is 0 and pkg falls back to this app.
        args = arguments ?: Bundle()
        flag = args.getInt("flag")
        // takeUnless turns an empty pkg into null, so a missing pkg and an empty one both fall
        // back to this app's package.
        configs = InternalConfigs(context, args.getString("pkg").takeUnless { it.isNullOrEmpty() } ?: context.packageName)
        locked = !BerrisPreference(context).isConfigurable()
        view.findViewById<TextView>(R.id.config_title).setText(R.string.all_settings)
        view.findViewById<View>(R.id.config_btn_done).setOnClickListener { activity?.finish() }
        val adapter = ConfigAdapter(context, this)
        view.findViewById<RecyclerView>(R.id.config_recyclerView).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        adapter.setNewData(listOfNotNull(
            group(R.string.config_text, R.drawable.ic_config_typeface) { textItems() }
                .takeIf { has(ConfigUtils.CONFIG_TEXTURE_ARIS) || has(ConfigUtils.CONFIG_TEXTURE_SIZE) },
            group(R.string.title_config_keyboard_style, R.drawable.ic_config_keyboard) { keyboardItems() }.takeIf { has(ConfigUtils.CONFIG_KEYBOARD) },
            group(R.string.config_console, R.drawable.ic_config_console_style) { consoleItems() },
            group(R.string.config_notification, R.drawable.ic_config_results) { feedItems() }.takeIf { has(ConfigUtils.CONFIG_FEED) },
            ConfigItem(TYPE_TEXT_ICON, R.string.config_instant_run, icon = R.drawable.ic_config_results) { _, _ ->
                startActivity(Intent().setClassName(context, "com.ss.berris.terminal.TerminalActivity").putExtras(args)
                    .putExtra(BaseTerminalActivity.ARG_FRAGMENT, "3"))
            }.takeIf { has(ConfigUtils.CONFIG_INSTANT_RUN) },
            ConfigItem(TYPE_TEXT, R.string.config_reset) { _, _ -> reset() },
            ConfigItem(ConfigItem.TYPE_COPYWRITE, 0)
        ))
        // The keyboard group opens directly only when the host also supports it. Otherwise open=1
        // just shows the list.
        if (args.getInt("open") == CONFIG_KEYBOARD && has(ConfigUtils.CONFIG_KEYBOARD)) open(R.string.title_config_keyboard_style, keyboardItems())
    }

    /**
     * Reached through ConfigAdapter's IGoPremium. Here it only shows a toast and starts no
     * purchase flow.
     */
    override fun goPremium() {
        Toast.makeText(context, R.string.config_locked, Toast.LENGTH_LONG).show()
    }

    /**
     * Kotlin's infix and binds tighter than !=, so this is (flag and f) != 0. For example, flag 5
     * with f 4 gives 4, which is true, and with f 2 gives 0, which is false.
     */
    private fun has(f: Int) = flag and f != 0

    /**
     * The items lambda runs on each click, so every opening reads the values stored at that moment
     * rather than those of when the list was built.
     */
    private fun group(title: Int, icon: Int, items: () -> List<ConfigItem>) =
        ConfigItem(TYPE_TEXT_ICON, title, icon = icon) { _, _ -> open(title, items()) }

    private fun open(title: Int, items: List<ConfigItem>) {
        val dialog = ConfigurationDialog(context, title)
        // Kept before showing so that item lambdas can refresh rows of this dialog.
        shown = dialog.adapter
        dialog.show(items)
    }

    private fun post(event: Any) = EventBus.getDefault().post(event)

    /** shows a new value of the item at [position] of the open group */
    private fun show(position: Int, value: String) {
        // A position past the list, or no open dialog, is ignored. Otherwise the value changes in
        // place and only that row redraws.
        shown?.data?.getOrNull(position)?.value = value
        shown?.notifyItemChanged(position)
    }

    /**
     * Colours travel as decimal Int strings in ConfigItem.value. The editor starts from the row's
     * current value, so a second edit begins where the last one ended, falling back to the initial
     * colour.
     */
    private fun color(title: Int, value: Int, set: (Int) -> Unit) = ConfigItem(TYPE_COLOR, title, value.toString(), locked = locked) { pos, _ ->
        val current = shown?.data?.getOrNull(pos)?.value?.toIntOrNull() ?: value
        // Shown as eight-digit ARGB hex; for example, opaque white (-1) becomes #FFFFFFFF.
        ConfigInputHelper(context).input(String.format("#%08X", current), title, arrayOf(R.string.config_hint_color)) {
            try {
                // parseColor accepts #RRGGBB, #AARRGGBB and some colour names. Any other input
                // throws, which leaves the setting unchanged and shows the hint toast.
                val c = Color.parseColor(it.trim())
                set(c)
                // Stored as the Int's decimal string so that the next edit can parse it back with
                // toIntOrNull.
                show(pos, c.toString())
            } catch (e: IllegalArgumentException) {
                Toast.makeText(context, R.string.config_hint_color, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Number rows silently reject non-integers. For example, 12 is stored, while 12.5 or empty
     * input leaves both the value and the row unchanged.
     */
    private fun text(title: Int, value: String, number: Boolean = false, set: (String) -> Unit) = ConfigItem(TYPE_TEXT, title, value, locked = locked) { pos, _ ->
        val current = shown?.data?.getOrNull(pos)?.value ?: value
        ConfigInputHelper(context).input(current, title, arrayOf(), if (number) InputType.TYPE_CLASS_NUMBER else InputType.TYPE_CLASS_TEXT) {
            if (!number || it.toIntOrNull() != null) {
                set(it)
                show(pos, it)
            }
        }
    }

    /**
     * The new state arrives as the string true or false; toBoolean reads anything else as false.
     */
    private fun bool(title: Int, value: Boolean, set: (Boolean) -> Unit) =
        ConfigItem(TYPE_BOOLEAN, title, value.toString(), locked = locked) { _, v -> set(v.toBoolean()) }

    /**
     * The selected index travels as a string and is parsed back with toInt. value is an index into
     * the string array.
     */
    private fun select(title: Int, array: Int, value: Int, set: (Int) -> Unit) =
        ConfigItem(TYPE_SELECTIONS, title, value.toString(), resources.getStringArray(array), locked = locked) { _, v -> set(v.toInt()) }

    /**
     * Indexed by ColorType ordinal, so its order must follow ColorType's declaration order. An
     * ordinal past its end throws.
     */
    private val colorTitles = intArrayOf(R.string.config_color_base, R.string.config_color_app, R.string.config_color_contact,
        R.string.config_color_pipe, R.string.config_color_theme, R.string.config_color_bar, R.string.config_color_background)

    /**
     * Only colour types whose default the host put in the bundle, under EXTRA_TEXT_COLOR joined
     * with the type, get a row. That bundle value is passed to getTextColor as the default.
     */
    private fun textItems() = ColorType.values().filter { args.containsKey(ConfigUtils.EXTRA_TEXT_COLOR + it) }.map { type ->
        color(colorTitles[type.ordinal], configs.getTextColor(type, args.getInt(ConfigUtils.EXTRA_TEXT_COLOR + type))) {
            // Stored before posting, so a listener that reads InternalConfigs already sees the new
            // colour.
            configs.setTextColor(type, it)
            post(TextColorSetEvent(type, it))
        }
    } + listOfNotNull(
        text(R.string.config_text_size, configs.getTextSize(args.getInt(ConfigUtils.EXTRA_TEXT_SIZE, 10)).toInt().toString(), true) {
            // toInt cannot fail here, because a number row calls set only after toIntOrNull
            // succeeds. The default of 10 applies when the bundle has no size.
            configs.setTextSize(it.toInt())
            post(TextSizeChangeEvent(it.toInt()))
        }.takeIf { has(ConfigUtils.CONFIG_TEXTURE_SIZE) }
    )

    /**
     * The button colour row shows only with CONFIG_KEYBOARD_V24, and the input method row only
     * with CONFIG_KEYBOARD_V26. The other rows show whenever the group does.
     */
    private fun keyboardItems() = listOfNotNull(
        select(R.string.config_keyboard_style, R.array.config_keyboard_styles, configs.getKeyboardStyle(args.getInt(ConfigUtils.EXTRA_KEYBOARD_STYLE))) {
            configs.keyboardStyle = it
            post(KeyboardStyleSetEvent(it))
        },
        color(R.string.config_keyboard_text_color, configs.getKeyboardTextColor(args.getInt(ConfigUtils.EXTRA_KEYBOARD_TEXT_COLOR, Color.WHITE))) {
            configs.keyboardTextColor = it
            post(KeyboardTextColorSetEvent(it))
        },
        color(R.string.config_keyboard_background, configs.getKeyboardBackground(args.getInt(ConfigUtils.EXTRA_KEYBOARD_BACKGROUND))) {
            configs.keyboardBackground = it
            post(KeyboardBackgroundColorSetEvent(it))
        },
        color(R.string.config_keyboard_button_color, configs.getKeyboardButtonColor(args.getInt(ConfigUtils.EXTRA_KEYBOARD_BUTTON_COLOR, Color.GRAY))) {
            configs.keyboardButtonColor = it
            post(KeyboardButtonColorSetEvent(it))
        }.takeIf { has(ConfigUtils.CONFIG_KEYBOARD_V24) },
        select(R.string.config_keyboard_height, R.array.config_keyboard_heights, configs.keyboardLayout) {
            configs.keyboardLayout = it
            post(KeyboardHeightSetEvent(it))
        },
        bool(R.string.config_display_symbols, configs.displaySymbols) {
            configs.displaySymbols = it
            post(DisplaySymbolChangeEvent(it))
        },
        bool(R.string.config_keyboard_sound, configs.isKeyboardSoundEffectEnabled) {
            configs.isKeyboardSoundEffectEnabled = it
            post(KeyboardSoundEffectEnableEvent(it))
        },
        select(R.string.config_keyboard_vibration, R.array.config_vibrations, configs.keyboardVibrate) {
            configs.keyboardVibrate = it
            post(KeyboardVibrationSetEvent(it))
        },
        select(R.string.config_input_method, R.array.config_input_methods, configs.getInputMethod(args.getInt(ConfigUtils.EXTRA_KEYBOARD_METHOD))) {
            // Written with the generic set under the key inputMethod, then posted so the launcher
            // can switch input.
            configs.set("inputMethod", it)
            post(InputmethodChangeEvent(it))
        }.takeIf { has(ConfigUtils.CONFIG_KEYBOARD_V26) }
    )

    /**
     * Console rows read through typed getters but write with the generic set by string key. Each
     * key must match what its getter reads, or the row will show a stale value.
     */
    private fun consoleItems() = listOfNotNull(
        text(R.string.config_user_name, configs.userName) {
            configs.set("userName", it)
            // UserNameChangeEvent carries no name, so listeners must read it back from the stored
            // configs. That is why set runs first.
            post(UserNameChangeEvent())
        },
        text(R.string.config_console_output, configs.consoleOutput) { configs.set("consoleOutput", it) },
        text(R.string.config_executing_string, configs.executingString) { configs.set("executingString", it) },
        bool(R.string.config_cursor, configs.isCursorEnabled) { configs.set("cursorEnabled", it) },
        bool(R.string.config_keyboard_on_resume, configs.showKeyboardOnResume()) { configs.set("showKeyboardOnResume", it) },
        bool(R.string.config_auto_input, configs.isAutoInputEnabled) {
            configs.set("autoInput", it)
            post(AutoInputChangedEvent(it))
        },
        text(R.string.config_auto_input_string, configs.autoInputString) {
            configs.set("autoInputString", it)
            post(AutoInputStringChangedEvent(it))
        },
        bool(R.string.config_contacts, configs.getBoolean("contactsEnabled", false)) {
            // A separate event type is posted for on and for off, so subscribers need not check a
            // flag.
            configs.set("contactsEnabled", it)
            post(if (it) EnableContactEvent() else DisableContactEvent())
        },
        iconPackItem().takeIf { has(ConfigUtils.CONFIG_ICON) }
    )

    /**
     * Among the feed rows, only the style change is posted; the format and clickability are just
     * stored.
     */
    private fun feedItems() = listOf(
        text(R.string.config_feed_format, configs.feedFormat) { configs.set("feedFormat", it) },
        select(R.string.config_feed_style, R.array.config_feed_styles, configs.clickableFeedStyle) {
            configs.set("clickableFeedStyle", it)
            post(FeedStyleChangeEvent(it))
        },
        bool(R.string.config_feed_clickable, configs.isNotificationClickSupported) { configs.set("notificationClickable", it) }
    )

    /** the installed icon packs (launcher theme apps), none first */
    private fun iconPackItem(): ConfigItem {
        val pm = context.packageManager
        // The empty string at index 0 stands for no pack. The rest are packages that answer either
        // launcher theme intent, deduplicated, so a pack answering both appears once.
        val packs = listOf("") + listOf("org.adw.launcher.THEMES", "com.gau.go.launcherex.theme")
            .flatMap { pm.queryIntentActivities(Intent(it), 0) }.map { it.activityInfo.packageName }.distinct()
        val names = packs.map { if (it.isEmpty()) getString(R.string.config_none) else it }.toTypedArray()
        // A saved pack that is not in the list gives indexOf -1, which coerceAtLeast shows as
        // index 0, none.
        return ConfigItem(TYPE_SELECTIONS, R.string.config_icon_pack, packs.indexOf(configs.iconPack).coerceAtLeast(0).toString(), names) { _, v ->
            configs.iconPack = packs[v.toInt()]
            post(IconPackApplyEvent())
        }
    }

    /**
     * Asks for confirmation first. On OK the configs are reset, ResetEvent is posted and the
     * screen closes, since its rows would still hold the old values.
     */
    private fun reset() {
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(R.string.config_reset)
            .setMessage(R.string.config_reset_confirm)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                configs.reset()
                post(ResetEvent())
                activity?.finish()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
