/*
 * Shows a CodingView inside the console as a plugin titled "system encryption", and feeds it a
 * fixed block of C-like source text. The view is inflated once in the constructor, takes the
 * console's typeface, and is handed back from onCreateView. Each lifecycle callback runs its
 * AbsPlugin super call first and then passes the matching call to the view. onStart loads the text
 * and resumes the view, onPause and onResume pause and resume it, and onDestroy destroys it.
 * applyColor tints the text with a partly transparent copy of the theme color.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.arison.R
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.plugins.AbsPlugin

@Suppress("ObjectPropertyName", "PrivatePropertyName")
class CodingPlugin(context: Context, console: Console, parent: ViewGroup?) :
    AbsPlugin(context, console, parent) {

    private val codingView: CodingView
    /**
     * Fixed text passed whole to codingView.start on every onStart. Line breaks are embedded as
     * "\n" inside the string.
     */
    private val CODE =
        "structgroup_infoinit_groups = {.usage = ATOMIC_INIT(2)\n" +
                "};\n" +
                "structgroup_info * groups_alloc(intgidsetsize) {\n" +
                "  structgroup_info * group_info;\n" +
                "  intnblocks;\n" +
                "  inti;\n" +
                "  nblocks = (gidsetsize + NGROUPS_PER_BLOCK - 1) / NGROUPS_PER_BLOCK;\n" +
                "  /*Makesurewealwaysallocateatleastoneindirectblockpointer*/\n" +
                "  nblocks = nblocks ? : 1;\n" +
                "  group_info = kmalloc(sizeof( * group_info) + nblocks * sizeof(gid_t * ), GFP_USER);\n" +
                "  if (!group_info)\n" +
                "    return NULL;  group_info - > ngroups = gidsetsize;\n" +
                "  group_info - > nblocks = nblocks;\n" +
                "  atomic_set( & group_info - > usage, 1);\n" +
                "  if (gidsetsize <= NGROUPS_SMALL)\n" +
                "    group_info - > blocks[0] = group_info - > small_block;\n" +
                "  else {\n" +
                "    for (i = 0; i < nblocks; i++) {\n" +
                "      gid_t * b;\n" +
                "      b = (void * ) __get_free_page(GFP_USER);\n" +
                "      if (!b)\n" +
                "        gotoout_undo_partial_alloc;\n" +
                "      group_info - > blocks[i] = b;\n" +
                "    }\n" +
                "  }\n" +
                "  returngroup_info;\n" +
                "  out_undo_partial_alloc:\n" +
                "    while (--i >= 0) {\n" +
                "      free_page((unsignedlong) group_info - > blocks[i]);\n" +
                "    }\n" +
                "  kfree(group_info);\n" +
                "  returnNULL;\n" +
                "}\n"

    override fun getTitle(): String {
        return "system encryption"
    }

    init {
        // Passing parent with attachToRoot false uses parent's layout params but does not add the
        // view to it. The host places the view through onCreateView.
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_plugin_coding, parent, false
        )
        // Needs the layout's root to be a CodingView and the console to be an AdvanceConsole,
        // because both casts are unchecked.
        codingView = view as CodingView
        codingView.typeface = (console as AdvanceConsole).typeface
    }

    /**
     * Returns the instance built in init and ignores the parent argument, so each plugin has
     * exactly one view.
     */
    override fun onCreateView(parent: ViewGroup): View {
        return codingView
    }

    override fun onStart() {
        super.onStart()
        // start loads the text, and resume is then called so the view runs. Later pause and resume
        // calls come from onPause and onResume.
        codingView.start(CODE)
        codingView.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        codingView.destroy()
    }

    override fun onPause() {
        super.onPause()
        codingView.pause()
    }

    override fun onResume() {
        super.onResume()
        codingView.resume()
    }


    override fun applyColor(color: Int) {
        super.applyColor(color)
        // Alpha 0x88 is 136 of 255, about 53% opacity. For example, 0xFF00FF00 becomes 0x8800FF00.
        codingView.setTextColor(ColorUtils.setAlphaComponent(color, 0x88))
    }
}
