/*
 * Registry of plugins keyed by integer id; each entry holds a preview drawable, a free flag and a
 * factory. For unknown ids, the preview falls back to the hacker drawable and the free flag to
 * false. ids lists the keys in insertion order, because linkedMapOf keeps that order. newPlugin
 * maps an unknown id to the slot's default id from resources, builds the plugin, attaches its
 * PluginObj and slot, sets originalId when the id equals the one stored in PluginSettings for that
 * slot, and then calls onCreate.
 */
package com.ss.arison.plugins

import android.content.Context
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.imp.*
import com.ss.arison.plugins.imp.terminal2.TerminalPlugin

/** The plugins by id: how to create each, its preview drawable and whether it is free. */
object PluginFactory {

    /**
     * create takes context, console and parent, so most entries can be plain constructor
     * references.
     */
    private class Entry(val preview: Int, val free: Boolean, val create: (Context, Console, ViewGroup) -> AbsPlugin)

    private val plugins = linkedMapOf(
        1 to Entry(R.drawable.p_hacker, true, ::HackerPlugin),
        2 to Entry(R.drawable.p_memory, true, ::MemoryPlugin),
        3 to Entry(R.drawable.p_terminal, true, ::TerminalPlugin),
        4 to Entry(R.drawable.p_coding, false, ::CodingPlugin),
        5 to Entry(R.drawable.p_encrypting, false, ::EncryptingPlugin),
        6 to Entry(R.drawable.p_folder, false, ::FolderPlugin),
        7 to Entry(R.drawable.p_globe, false, ::GlobePlugin),
        8 to Entry(R.drawable.p_rolling_code, false, ::RollingCodePlugin),
        9 to Entry(R.drawable.p_agent_card, false, ::AgentCardPlugin),
        10 to Entry(R.drawable.p_hud, false, ::HudPlugin),
        11 to Entry(R.drawable.p_h2d1, false, ::H2d1Plugin),
        12 to Entry(R.drawable.p_h2ck, false, ::H2ckPlugin),
        13 to Entry(R.drawable.p_linear0, false, ::Linear0Plugin),
        14 to Entry(R.drawable.p_linear1, false, ::Linear1Plugin),
        15 to Entry(R.drawable.p_seth, false, ::SethPlugin),
        16 to Entry(R.drawable.p_tech, false, ::TechPlugin),
        20 to Entry(R.drawable.p_image, false) { c, k, p -> ImagePlugin(c, k, p, R.drawable.p_image) },
        24 to Entry(R.drawable.p_batman, false, ::BatmanPlugin),
        25 to Entry(R.drawable.p_black_panther, false, ::BlackPantherPlugin),
        26 to Entry(R.drawable.p_blue, false, ::BluePlugin),
        27 to Entry(R.drawable.p_ironman, false, ::IronmanPlugin),
        28 to Entry(R.drawable.p_world_map, false, ::WorldMapPlugin),
        29 to Entry(R.drawable.p_edex, false, ::EdexPlugin),
        38 to Entry(R.drawable.p_38, false, ::I38Plugin),
        39 to Entry(R.drawable.p_39, false, ::I39Plugin)
    )

    val ids: List<Int> get() = plugins.keys.toList()

    fun getDrawable(id: Int): Int = plugins[id]?.preview ?: R.drawable.p_hacker

    fun isFree(id: Int) = plugins[id]?.free ?: false

    /** a new plugin of the id (the slot default when unknown), created and ready for getDisplayView */
    fun newPlugin(context: Context, console: Console, parent: ViewGroup, id: Int, slot: Int): AbsPlugin {
        // Slot 1 uses slot1_default_id; every other slot number uses slot2_default_id.
        val pid = if (plugins.containsKey(id)) id
            else context.resources.getInteger(if (slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id)
        // The default id from resources must be one of the keys, because getValue throws
        // NoSuchElementException otherwise.
        val entry = plugins.getValue(pid)
        return entry.create(context, console, parent).apply {
            plugin = PluginObj(pid, entry.preview, entry.free)
            this.slot = slot
            // originalId stays unset when the slot's stored id is -1 or a different id.
            if (PluginSettings(context).getPluginId(slot) == pid) originalId = pid
            onCreate()
        }
    }
}
