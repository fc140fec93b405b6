/*
 * Shows pipe search results in a RecyclerView found in the host view, with the chain of earlier
 * pipes placed before the first result. setup must run first: it reads per-package pipe colours
 * from remote config JSON and the stored result style, then attaches the adapter, drag support,
 * layout manager and typeface. displayResult and clear replace the adapter data, and ResultAdapter
 * draws each item with a connector type worked out from its neighbours. Dragging an item opens a
 * popup menu (folder, uninstall, info, hide/show); moving the finger far enough closes it, and
 * dropping the item saves new indices for the moved range and posts an OnAppIndexChangeEvent.
 */
package com.ss.arison.result.horizontal

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.ItemTouchHelper
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.IConsoleHelper
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.results.IResultTextView
import com.ss.aris.open.results.IResultView
import com.ss.aris.open.results.ResultColor
import com.ss.aris.open.util.Logger
import com.ss.arison.R
import com.ss.berris.impl.Methods
import com.ss.berris.impl.WrapContentLinearLayoutManager
import com.ss.berris.impl.button.ItemDragAndSwipeCallback

import configs.RemoteConfig

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.core.PipeManager
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppIndexChangeEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.utils.DisplayUtil

import org.greenrobot.eventbus.EventBus

import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Most overrides read lateinit fields that only setup assigns, so calling them before setup throws
 * UninitializedPropertyAccessException.
 */
class DefaultResultView : IResultView {

    private lateinit var selections: RecyclerView
    private lateinit var context: Context
    private var typeface: Typeface? = null
    /**
     * Applied only in onCreateViewHolder, so a later setTextSize reaches only view holders created
     * afterwards; typeface behaves the same way.
     */
    private var textSize = 11
    private val SPAN_SIZE = 6
    private val SPAN_SIZE_LAND = 3
    private lateinit var configurations: InternalConfigs
    /**
     * One colour for every item, passed to each item's display call on bind.
     */
    private var colorPipe: Int = 0
    private lateinit var mAdapter: ResultAdapter
    /**
     * Chooses both the layout manager and the item view class (see provideResultView); read from
     * configurations in setup and replaced by changeResultDisplay.
     */
    private var style = 1
    private lateinit var console: Console
    private lateinit var consoleHelper: IConsoleHelper
    private val colors = SparseArray<String>()

    override fun setup(context: Context, console: Console,
                       consoleHelper: IConsoleHelper, view: ViewGroup) {

        this.context = context
        // When the context is a DLProxy, configs are read under the proxy's target package name
        // instead of the context's own.
        val target = (context as? DLProxyImpl.DLProxy)?.targetPackageName
        configurations = if (target == null) InternalConfigs(context) else InternalConfigs(context, target)
        this.console = console
        this.consoleHelper = consoleHelper

        // The key with the package suffix is tried first; an empty result falls back to the
        // generic key.
        val colorJson = RemoteConfig().getString(RemoteConfig.PIPE_COLORS + "_" + Methods.getPackageNameSuffix(context))
                .let { if (it.isEmpty()) RemoteConfig().getString(RemoteConfig.PIPE_COLORS) else it }

        // Malformed JSON is only logged; Gson parses the whole list before returning, so colors
        // then stays empty, and the safe call covers a null list.
        try {
            val list: List<ResultColor>? = Gson().fromJson(colorJson, object : TypeToken<List<ResultColor>>() {}.type)
            list?.forEach {
                colors.put(it.id, it.color)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        style = configurations.resultView

        // The host layout needs a RecyclerView tagged "selections"; a null lookup fails when
        // assigned to this non-null property.
        selections = view.findViewWithTag("selections")
        Logger.d("DefaultResultView", "init1")
        // The adapter must exist before enableDragging, which wraps it in the drag callback, and
        // before initRecyclerView, which reads its data size.
        mAdapter = ResultAdapter()
        selections.adapter = mAdapter
        enableDragging()
        initRecyclerView()

        createBuildInTypeface()
    }

    private fun initRecyclerView() {
        Logger.d("DefaultResultView", "adapter size: " + mAdapter.data.size)
        val prams = selections.layoutParams
        val manager: RecyclerView.LayoutManager

        // Landscape ignores style and always uses a 150dp, 3-column grid.
        if (context.resources.getBoolean(R.bool.landscape)) {
            prams.height = DisplayUtil.dip2px(context, 300 / 2f).toInt()
            manager = GridLayoutManager(context, SPAN_SIZE_LAND)
        } else {
            when (style) {
                3 -> {
                    prams.height = DisplayUtil.dip2px(context, 100f).toInt()
                    manager = GridLayoutManager(context, SPAN_SIZE)
                }
                4 -> {
                    // Clamping to at least 4 and at most 4 always gives 4 rows, so the height is
                    // 200dp whatever the item count; for example 30 items gives 30 / 6 = 5,
                    // clamped to 4.
                    prams.height = DisplayUtil.dip2px(context, (mAdapter.data.size / SPAN_SIZE).coerceAtLeast(4).coerceAtMost(4) * 50f).toInt()
                    manager = GridLayoutManager(context, SPAN_SIZE)
                }
                else -> {
                    // Styles 0, 1, 2 and any unknown value wrap content on a single horizontal
                    // row.
                    prams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    manager = getLayoutManager()
                }
            }
        }

        selections.layoutParams = prams
        selections.layoutManager = manager

        // Re-attach the adapter once the new layout manager is in place
        Handler().postDelayed({
            // Handler() with no arguments binds to the calling thread's Looper, so this must run
            // on a thread that has one, such as the main thread.
            selections.adapter = mAdapter
        }, 250)


    }

    protected fun getLayoutManager(): RecyclerView.LayoutManager {
        return WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }


    /**
     * Keeps a typeface already set through setTypeface; otherwise loads the configured "result"
     * font name plus ".ttf" from assets, and any load failure falls back to Typeface.DEFAULT.
     */
    private fun createBuildInTypeface() {
        if (typeface == null) {
            try {
                val assets = context.assets
                typeface = Typeface.createFromAsset(assets, configurations.getFont("result") + ".ttf")
            } catch (e: Exception) {
                e.printStackTrace()
                typeface = Typeface.DEFAULT
            }

        }
    }

    /**
     * Removes only the first leading "$": "$home" becomes "home" and "a$b" is returned unchanged.
     */
    private fun getDisplayName(displayName: String): String {
        return if (displayName.startsWith("$"))
            displayName.replaceFirst("\\$".toRegex(), "")
        else
            displayName
    }

    override fun displayResult(resultList: List<Pipe>) {
        Logger.d("DefaultResultView", "display result: " + resultList.size)
        mAdapter.setNewData(getResultList(resultList))
    }

    /**
     * Returns a copy with the first pipe's previous chain in front. For example, first result C
     * with previous B, whose previous is A, gives [A, B, C, …]; only the first element's chain is
     * followed.
     */
    protected fun getResultList(resultList: List<Pipe>?): List<Pipe> {
        if (resultList == null || resultList.isEmpty()) {
            return ArrayList()
        }

        val list = resultList.toMutableList()
        addPrevious(resultList[0], list)
        return list
    }

    override fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
    }

    override fun setTextSize(size: Int) {
        textSize = size
    }

    /**
     * The color type is ignored; one colour applies to all items, and notifyDataSetChanged rebinds
     * them to use it.
     */
    override fun setTextColor(type: ITextureAris.ColorType, color: Int) {
        colorPipe = color
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Matches alias pipes whose executable parses to a PRI with this id; returns the first match's
     * view, or null when that position is not laid out at the moment.
     */
    override fun findViewByAliasId(aliasId: Int): View? {
        val data = mAdapter.data
        var i = 0
        val l = data.size
        while (i < l) {
            val pipe = data[i]
            if (pipe.id == AliasPipe.ID) {
                val pri = PRI.parse(pipe.executable)
                if (pri != null && pri.id == aliasId) {
                    return selections.layoutManager?.findViewByPosition(i)
                }
            }
            i++
        }
        return null
    }

    /**
     * Uses Pipe equality and returns the view of the first equal item, or null if it is off-screen
     * or absent.
     */
    override fun findViewByPipe(pipe: Pipe): View? {
        val data = mAdapter.data
        var i = 0
        val l = data.size
        while (i < l) {
            if (pipe == data[i]) {
                return selections.layoutManager?.findViewByPosition(i)
            }
            i++
        }
        return null
    }

    /**
     * The flag is only logged; the list is always emptied.
     */
    override fun clear(clear: Boolean) {
        Logger.d("DefaultResultView", "clear: $clear")
        mAdapter.setNewData(ArrayList())
    }

    /**
     * Rebuilds the layout for the new style, then starts the pipe manager again.
     */
    override fun changeResultDisplay(style: Int) {
        Logger.d("DefaultResultView", "init2")
        this.style = style
        initRecyclerView()
        console.pipeManager.start()
    }

    /**
     * Both fields must match; on a mismatch a toast shows and the dialog stays open. On a match
     * the code is passed to rename for application pipes only, and the dialog closes either way.
     */
    private fun hideApp(p: Pipe) {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_hide_app)
        dialog.show()
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {

            val pwd = dialog.findViewById<TextInputEditText>(R.id.input_pwd).text.toString()
            val pwd2 = dialog.findViewById<TextInputEditText>(R.id.input_pwd2).text.toString()

            if (pwd != pwd2) {
                Toast.makeText(context, R.string.hide_code_not_match, Toast.LENGTH_LONG).show()
            } else {
                if (p.basePipe is ApplicationPipe) {
                    (p.basePipe as ApplicationPipe).rename(p, pwd)
                    Toast.makeText(context, R.string.hide_code_set, Toast.LENGTH_LONG).show()
                }
                dialog.dismiss()
            }
        }
    }

    private fun showApp(p: Pipe) {
        if (p.basePipe is ApplicationPipe) {
            (p.basePipe as ApplicationPipe).reenable(p)
        }
    }

    private fun enableDragging() {
        val callback = ItemDragAndSwipeCallback(mAdapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(selections)
        mAdapter.enableDragItem(itemTouchHelper)
        mAdapter.setOnItemDragListener(object : OnItemDragListener {
            // Start position kept for onItemDragEnd, which saves indices for the range between it
            // and the drop position.
            private var from: Int = 0
            private var popup: PopupMenu? = null
            // 10dp converted to pixels; finger travel at or beyond this counts as a real move.
            private val MAX_DISTANCE: Float = DisplayUtil.dip2px(context, 10f)

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                from = pos
                val itemView = viewHolder.itemView
                popup = displayMenu(pos, itemView)
            }

            private fun displayMenu(position: Int, view: View): PopupMenu? {
                val pipe: Pipe

                // Guards against positions that fall outside the current data, such as stale ones.
                if (position < 0 || position >= mAdapter.data.size)
                    return null

                pipe = mAdapter.data[position]
                val inFolder = inFolder(pipe)
                val isApplication = isApplication(pipe)

                // Alias entries are resolved to the pipe their executable points to; if that
                // fails, no menu is shown.
                val aliased = (if (pipe.id == AliasPipe.ID) convert(pipe) else pipe)
                        ?: return null

                val popup = PopupMenu(context, view)
                popup.menuInflater.inflate(R.menu.menu_folder_popup, popup.menu)
                popup.menu.findItem(R.id.add_or_remove).title = context.getString(if (inFolder) R.string.remove else R.string.add)
                popup.menu.findItem(R.id.uninstall).isVisible = isApplication
                popup.menu.findItem(R.id.app_info).isVisible = isApplication
                popup.menu.findItem(R.id.app_hide).isVisible = isApplication

                // The cast runs only when isApplication is true, because && short-circuits;
                // itemHidable chooses hide or show for both the title and the click action.
                val itemHidable = isApplication && (aliased.basePipe as ApplicationPipe).canHideApp(aliased)
                if (isApplication) {
                    popup.menu.findItem(R.id.app_hide).title = context.getString(if (itemHidable) R.string.hide else R.string.show)
                }

                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.add_or_remove -> if (inFolder) {
                            removeAlias(pipe)
                        } else {
                            addAlias(pipe)
                        }

                        R.id.uninstall -> AppManager.uninstall(context, aliased.executable)
                        R.id.app_info -> AppManager.info(context, aliased.executable)
                        R.id.app_hide -> if (itemHidable) {
                            hideApp(aliased)
                        } else {
                            showApp(aliased)
                        }
                    }

                    (console as DeviceConsole).onEnter(pipe, "menu")
                    false
                }

                popup.show()
                return popup
            }

            // Saves the current index of each pipe in the moved range, both ends included. For
            // example, dragging from 5 to 2 updates positions 2, 3, 4 and 5; positions at or
            // beyond the data size stop the loop.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                if (from < 0 || pos < 0) {
                    return
                }

                val s = mAdapter.data.size
                if (from > pos) {
                    for (i in pos..from) {
                        if (i >= s) break
                        val p = mAdapter.data[i]
                        ScriptEntity.update(p.executable, i)
                    }
                } else {
                    for (i in from..pos) {
                        if (i >= s) break
                        val p = mAdapter.data[i]
                        ScriptEntity.update(p.executable, i)
                    }
                }

                EventBus.getDefault().post(OnAppIndexChangeEvent())
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {

            }

            // A long press with no movement keeps the menu open, while moving past the threshold
            // closes it once and clears the reference so dismiss is not repeated.
            override fun onItemDragging(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
                if (isMoving(dX, dY) && popup != null) {
                    popup!!.dismiss()
                    popup = null
                }
            }

            private fun isMoving(dX: Float, dY: Float): Boolean {
                // Straight-line distance: dX = 6 and dY = 8 pixels give 10.
                val distance = sqrt(dX.toDouble().pow(2.0) + dY.toDouble().pow(2.0))
                return distance >= MAX_DISTANCE
            }
        })
    }

    private fun addAlias(pipe: Pipe?): Boolean {
        if (pipe != null) {
            (console.pipeManager as PipeManager).addAlias(pipe)
            return true
        }

        return false
    }

    private fun removeAlias(pipe: Pipe?) {
        if (pipe != null) {
            (console.pipeManager as PipeManager).removeFromFolder(pipe)
        }
    }

    private fun inFolder(p: Pipe): Boolean {
        val aliasPipe = console.pipeManager.getBasePipeById(AliasPipe.ID) as AliasPipe
        return aliasPipe.all.contains(p)
    }

    /**
     * Also counts a pipe whose executable parses to a PRI with id 2, such as an alias pointing to
     * an application.
     */
    private fun isApplication(p: Pipe): Boolean {
        // 2: application pipe id
        if (p.id == 2)
            return true

        val pri = PRI.parse(p.executable)

        return pri != null && pri.id == 2
    }

    private fun convert(pipe: Pipe?): Pipe? {
        if (pipe == null)
            return null

        return ScriptExecutor.convert(console.pipeManager, pipe.executable)
    }

    /**
     * Recurses through previous links and inserts each at index 0, so the oldest ancestor ends up
     * first; it stops when get() returns null.
     */
    private fun addPrevious(pipe: Pipe, data: MutableList<Pipe>) {
        pipe.previous.get()?.let {
            data.add(0, it)
            addPrevious(it, data)
        }
    }

    inner class ResultTextViewHolder(var resultTextView: IResultTextView) : BaseViewHolder(resultTextView.view)

    /**
     * Landscape always uses the icon grid, matching the grid layout chosen in initRecyclerView.
     */
    protected fun provideResultView(parent: ViewGroup): IResultTextView {
        if (context.resources.getBoolean(R.bool.landscape)) {
            return IconGridResultTextView(context, parent)
        } else {
            return when (style) {
                1 -> DefaultResultTextView2(context, parent)
                0 -> DefaultResultTextView(context, parent)
                4 -> IconGridResultTextView(context, parent)
                3 -> IconGridResultTextView(context, parent)
                2 -> IconResultTextView(context, parent)
                else -> DefaultResultTextView(context, parent)
            }
        }
    }

    /**
     * Items start 160px lower and transparent, then slide in over 80ms with a 30ms delay per
     * position; position 5 starts after 150ms. On failure alpha is reset to 1 so the item is not
     * left invisible.
     */
    protected fun animateIn(view: View, p: Int) {
        try {
            view.translationY = 160f
            view.alpha = 0f
            ViewCompat.animate(view)
                    .setDuration(80)
                    .translationY(0f).alpha(1f)
                    .setStartDelay((p * 30).toLong())
                    .setInterpolator(DecelerateInterpolator())
                    .start()
        } catch (e: Exception) {
            e.printStackTrace()
            view.alpha = 1f
        }

    }

    protected fun `in`(view: View, p: Int) {

    }


    protected fun onItemClicked(pipe: Pipe?) {
        consoleHelper.execute(pipe)
    }

    protected fun onItemLongClicked(pipe: Pipe?) {
        consoleHelper.selectOnLongPress(pipe)
    }

    inner class ResultAdapter : BaseItemDraggableAdapter<Pipe, ResultTextViewHolder>(ArrayList()) {
        /**
         * Positions already animated; it is never cleared, so after setNewData, items at positions
         * that animated before appear without animating.
         */
        private val animations = HashSet<Int>()

        override fun convert(helper: ResultTextViewHolder, pipe: Pipe) {

            val p = helper.adapterPosition
            val hasInput: Boolean = pipe.previous.get() != null
            // Two neighbours are linked when the next item's previous is this pipe; the last item
            // never has an output.
            val hasOutput: Boolean = p < data.size - 1 && data[p + 1]?.previous?.get() == pipe

            helper.resultTextView.apply {
                display(pipe, colorPipe, (p == 0 || hasInput), when {
                    hasOutput && hasInput -> IResultTextView.Type.BOTH
                    // Output-only maps to INPUT and input-only to OUTPUT. For the chain [A, B], A
                    // gets INPUT and B gets OUTPUT.
                    hasOutput -> IResultTextView.Type.INPUT
                    hasInput -> IResultTextView.Type.OUTPUT
                    else -> IResultTextView.Type.NONE
                })

                view.id = pipe.id
                // The position is read when the click happens, so the listener follows the item
                // after drags move it.
                view.setOnClickListener { onItemClicked(getItem(helper.adapterPosition)) }
            }

            val adapterPosition = helper.adapterPosition
            if (!animations.contains(adapterPosition)) {
                animations.add(adapterPosition)
                animateIn(helper.resultTextView.view, adapterPosition)
            } else {
                `in`(helper.resultTextView.view, adapterPosition)
            }
        }

        /**
         * Typeface and text size are fixed when a holder is created; rebinding does not apply them
         * again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultTextViewHolder {
            val view = provideResultView(parent)
            view.setTypeface(typeface)
            view.setTextSize(textSize)
            return ResultTextViewHolder(view)
        }

    }

}
