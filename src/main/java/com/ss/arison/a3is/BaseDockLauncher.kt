/*
 * Extends the app-drawer launcher with a dock of saved alias pipes and a terminal mode, switching
 * between them through the single inDockMode flag. That flag decides whether the input method may
 * be shown or hidden, whether the bp results and keyboard views are visible, and whether
 * isInTerminalMode reports true. Icons dragged from the drawer are added to the dock when released
 * over the screen rectangle of recyclerView, and drag-reordering inside that list writes each
 * moved item's new index back to its ScriptEntity. A new-theme preview popup is anchored above the
 * view with alias id 19; if that view is not there yet, a deferred lookup is stored and replayed
 * 500 ms after results are first displayed.
 */
package com.ss.arison.a3is

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.ItemTouchHelper
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.talsavia.piping.keyboard.KeyboardIOHelper
import com.quanobex.iconpack.IconPackApplyEvent
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.BaseAppDrawerLauncher
import com.ss.arison.R
import com.ss.arison.configs.DockEnabledChangeEvent
import com.ss.arison.configs.HasNewThemeEvent
import com.ss.arison.configs.TerminalFontChangeEvent
import com.ss.arison.result.horizontal.DefaultResultView
import com.ss.arison.result.horizontal.ResultStyleChangeEvent
import com.ss.berris.IMultipleBridge
import com.ss.berris.analystics.Analystics
import com.ss.berris.impl.button.ItemDragAndSwipeCallback
import com.ss.common.WrapImageLoader

import configs.RemoteConfig

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.pipes.impl.manage.AddPipe
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppIndexChangeEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity
import indi.shinado.piping.pipes.system.AppManager

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseDockLauncher: BaseAppDrawerLauncher(), IMultipleBridge {

    /**
     * List of dock or result items; enableDragging assumes its adapter is a
     * DefaultResultView.ResultAdapter and fails the cast otherwise.
     */
    lateinit var recyclerView: RecyclerView

    lateinit var dragRangeView: TextView
    /**
     * Window-space bounds of recyclerView, captured on the first dragIcon call and then kept for
     * the life of this instance, so later layout changes are not reflected in canDrop.
     */
    private var dragRangeRect: Rect? = null

    lateinit var btnAppDrawer: View
    lateinit var btnKeyboard: View

    private var dockEnabled = false
    /**
     * Set only when onInputMethodHidden switches the result view to style 4, so that
     * onInputMethodShown restores the configured style just once per expansion.
     */
    private var resultViewExpanded = false

    /**
     * True means dock mode; in that mode showInputMethod and hideInputMethod return false without
     * acting, and onInputMethodReady only hides the status bar.
     */
    private var inDockMode = true

    /**
     * Lets switchToTerminal use the delayed hide-then-show sequence only on its first call.
     */
    private var firstSwitch = true

    var hasDockSetup = false

    private var paddingApp: Int = 50
    private var padding: Int = 10

    private var color_2 = Color.WHITE

    /**
     * Default of 24 is replaced in onInitCreate by 24 dp converted to pixels, e.g. 72 px at
     * density 3; canDrop subtracts it from raw touch Y.
     */
    private var STATUS_BAR = 24

    lateinit var bp: View
    lateinit var keyboard: View

    private var isLandscape: Boolean = false

    /**
     * Deferred lookup for the theme popup anchor; it returns null until onNewTheme stores a real
     * lookup, so displayResultsOnStart does nothing by default.
     */
    private var displayThemeArrivalLater: () -> View? = { null }
    /**
     * Preview URL paired with displayThemeArrivalLater; read only when that lookup later returns a
     * view.
     */
    private var themeArrivalPreview = ""

    override fun onInitCreate() {
        super.onInitCreate()
        STATUS_BAR = DisplayUtil.dip2px(that, 24f).toInt()

        isLandscape = that.resources.getBoolean(R.bool.landscape)
    }


    override fun onIconPackAppliedEvent(event: IconPackApplyEvent) {
        super.onIconPackAppliedEvent(event)
        notifyDock()
    }

    @Subscribe
    fun hasNewThemes(event: HasNewThemeEvent) {
        onNewTheme(event.preview)
    }

    open fun onNewTheme(preview: String?) {
        // Null previews are ignored, and outside terminal mode the preview is dropped without
        // being stored.
        preview?: return
        if (isInTerminalMode()) {
            resultView.findViewByAliasId(19)?.let {
                log("arrival: target is not null")
                displayNewThemeArrival(preview, it)

            } ?: let {
                log("arrival: target is null")
                themeArrivalPreview = preview
                // Stores a lookup rather than a view so the alias-19 view is searched again when
                // displayResultsOnStart invokes it.
                displayThemeArrivalLater = {
                    resultView.findViewByAliasId(19)
                }
            }
        }
    }

    /**
     * Loads the preview image asynchronously, then replaces the contents of
     * theme_preview_container with a popup sized to 80 dp wide; a failed load or a null bitmap
     * leaves the container unchanged.
     */
    private fun displayNewThemeArrival(themePreview: String, targetView: View) {
        log("arrival: loading: $themePreview")
        WrapImageLoader.getInstance().loadImage(themePreview, object: WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bm: Bitmap?) {
                bm?.let {
                    val container = findViewById<ViewGroup>(R.id.theme_preview_container)
                    container.removeAllViews()
                    val view = LayoutInflater.from(that).inflate(R.layout.layout_popup_new_themes, container, false)
                    val preview = view.findViewById<ImageView>(R.id.theme_preview)
                    preview.setImageBitmap(bm)

                    val dialogBar = view.findViewById<View>(R.id.dialog_bar)
                    val dialogBarLayoutParams = dialogBar.layoutParams as ViewGroup.MarginLayoutParams

                    val loc = IntArray(2)
                    targetView.getLocationOnScreen(loc)

                    container.addView(view)
                    val width = DisplayUtil.dip2px(that, 80f).toInt()
                    // Keeps the bitmap's aspect ratio: a 400x600 bitmap at 240 px wide gives
                    // 600*240/400 = 360 px high.
                    val height = bm.height * width / bm.width
                    // How much wider the popup is than its anchor; half of it is subtracted from
                    // the left margin to center the popup, e.g. a 120 px target gives excess 120
                    // and leftMargin = x - 60.
                    val excess = width - targetView.width

                    dialogBarLayoutParams.leftMargin = (loc[0] - excess/2)
                    // Places the popup's bottom 8 dp above the anchor's top on screen, using the
                    // scaled height from above.
                    dialogBarLayoutParams.topMargin = (loc[1] - height - DisplayUtil.dip2px(that, 8f).toInt())
                    dialogBar.layoutParams = dialogBarLayoutParams

                    // Tapping the popup removes it and opens the theme list; the stored new-theme
                    // flag is cleared only when the remote config enables
                    // CLEAR_HAS_NEW_THEME_HINT.
                    view.setOnClickListener {
                        container.removeAllViews()
                        (that as IConfigBridge).displayThemes("btn_terminal")
                        if (remoteConfig.getBoolean(RemoteConfig.CLEAR_HAS_NEW_THEME_HINT)) {
                            configurations.setHasNewThemes("")
                        }
                    }

                }
            }

            override fun onFailed() {

            }

        })
    }

    override fun onContentViewSet() {
        super.onContentViewSet()

        recyclerView = findViewById(R.id.selections)
        dragRangeView = findViewById(R.id.drop_here_to_add_view)
        btnAppDrawer = findViewById(R.id.btn_app_drawer)
        btnKeyboard = findViewById(R.id.btn_keyboard)

        btnAppDrawer.setOnClickListener {
            val times = configurations.reportTimes
            // Analytics events are sent only while the configured report count is at most 5, e.g.
            // first3_apps.
            if (times <= 5) {
                Analystics.report(that, "first${times}_apps")
            }
            openDrawer()
        }
        btnKeyboard.setOnClickListener { showInputMethod(true) }

        btnAppDrawer.findViewById<TextView>(R.id.label).run {
            text = "Apps"
            typeface = this@BaseDockLauncher.typeface
            textSize = configurations.getTextSize(defaultTextSize)
        }

        btnKeyboard.findViewById<TextView>(R.id.label).run {
            text = "Keyboard"
            textSize = configurations.getTextSize(defaultTextSize)
            typeface = this@BaseDockLauncher.typeface
        }

        setupSideButtons(configurations.resultView)

        // Both flags are forced to false here, so the portrait branch below always takes the
        // terminal path and shows bp and keyboard.
        dockEnabled = false
        inDockMode = false

        padding = DisplayUtil.dip2px(that, 4f).toInt()
        paddingApp = DisplayUtil.dip2px(that, 14f).toInt()

        bp = findViewById(R.id.bp_results)
        keyboard = findViewById(R.id.home_keyboard)
        // Landscape hides the keyboard view whatever the mode and leaves bp visibility as the
        // layout sets it.
        if (isLandscape) {
            keyboard.visibility = View.GONE
        } else {
            inDockMode.let {
                if (it) {
                    bp.visibility = View.GONE
                    keyboard.visibility = View.GONE
                } else {
                    bp.visibility = View.VISIBLE
                    keyboard.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResultViewChanged(event: ResultStyleChangeEvent) {
        super.onResultViewChanged(event)
        setupSideButtons(event.style)
    }

    private fun setupSideButtons(style: Int) {
        // Icons are reset on every call so that a style change also refreshes them, and the
        // visibility below is then chosen from the style.
        val appDrawerIcon = btnAppDrawer.findViewById<ImageView>(R.id.icon)
        val appDrawerLabel = btnAppDrawer.findViewById<TextView>(R.id.label)
        val keyboardIcon = btnKeyboard.findViewById<ImageView>(R.id.icon)
        val keyboardLabel = btnKeyboard.findViewById<TextView>(R.id.label)

        appDrawerIcon.setImageResource(R.drawable.ic_p_app_drawer2)
        keyboardIcon.setImageResource(R.drawable.ic_p_keyboard)

        // styles 0 and 1 hide the side button icons
        if (style == 0 || style == 1) {
            appDrawerIcon.visibility = View.GONE
            keyboardIcon.visibility = View.GONE
        } else {
            appDrawerIcon.visibility = View.VISIBLE
            keyboardIcon.visibility = View.VISIBLE
        }
    }

    override fun setTextColor(type: ITextureAris.ColorType, color: Int) {
        super.setTextColor(type, color)
        // Only the PIPE color type tints the two side buttons; other color types reach the base
        // class alone.
        if (type == ITextureAris.ColorType.PIPE) {
            btnAppDrawer.findViewById<ImageView>(R.id.icon)
                    .setColorFilter(color)
            btnAppDrawer.findViewById<TextView>(R.id.label)
                    .setTextColor(color)
            btnKeyboard.findViewById<ImageView>(R.id.icon)
                    .setColorFilter(color)
            btnKeyboard.findViewById<TextView>(R.id.label)
                    .setTextColor(color)
        }
    }

    @Subscribe
    fun onTerminalFontChangeEvent(event: TerminalFontChangeEvent) {
        notifyDock()

        // event.value is used as an asset path; the resulting typeface is applied to the
        // side-button labels through onTerminalFontChange.
        var tf = Typeface.createFromAsset(that.assets, event.value)
        onTerminalFontChange(tf)
    }

    override fun doCreate(): Boolean {
        // Applies the stored enabled state before the base creation runs; while dockEnabled is
        // false this leaves dock mode through hideFolder.
        setDockEnabled(dockEnabled)
        return super.doCreate()
    }

    @Subscribe
    open fun onDockEnableChangeEvent(event: DockEnabledChangeEvent) {
        dockEnabled = event.enabled
        setDockEnabled(event.enabled)
    }

    val isDockEnabled: Boolean
        get() = dockEnabled

    /**
     * Disabling forces terminal mode; enabling does nothing here and is left to subclasses.
     */
    open fun setDockEnabled(b: Boolean) {
        if (!b) {
            hideFolder()
        }
    }

    override fun onInputMethodReady() {
        if (inDockMode) {
            hideStatusBar()
        } else {
            super.onInputMethodReady()
        }
    }

    /**
     * Leaves dock mode before calling showInputMethod, since that call is a no-op while inDockMode
     * is true.
     */
    override fun switchToTerminal() {
        inDockMode = false

        bp.visibility = View.VISIBLE
        keyboard.visibility = View.VISIBLE
        log("switchToTerminal, showInputMethod")

        // On the first switch with a KeyboardIOHelper the input method is hidden without animation
        // and shown again 150 ms later, and onInputMethodReady runs after the show; later switches
        // show it at once.
        if (firstSwitch && mIOHelper is KeyboardIOHelper) {
            firstSwitch = false
            hideInputMethod(false)
            handler.postDelayed({
                showInputMethod(true)
                onInputMethodReady()
            }, 150)
        } else {
            showInputMethod(true)
            onInputMethodReady()
        }
    }

    /**
     * Same visibility change as switchToTerminal, but without showing the input method.
     */
    private fun hideFolder() {
        inDockMode = false
        bp.visibility = View.VISIBLE
        keyboard.visibility = View.VISIBLE
    }

    override fun isInTerminalMode(): Boolean {
        return !inDockMode
    }

    private fun inFolder(p: Pipe): Boolean {
        // Assumes the AliasPipe base pipe is registered; the cast fails if getBasePipeById returns
        // null.
        return (pipeManager.getBasePipeById(AliasPipe.ID) as AliasPipe).all.contains(p)
    }

    private fun isApplication(p: Pipe): Boolean {
        // A pipe counts as an application when its own id is 2 or when its executable parses as a
        // PRI whose id is 2.
        return (p.id == 2 || (PRI.parse(p.executable)?.id == 2))
    }

    /**
     * Resolves a pipe's executable script into the pipe it points to, used to reach the package
     * name of script pipes.
     */
    private fun convert(pipe: Pipe): Pipe {
        return ScriptExecutor.convert(pipeManager, pipe.executable)
    }

    /**
     * Wires drag-and-drop reordering onto the list adapter; a long-press drag first opens an item
     * menu, and the menu closes once the finger moves far enough.
     */
    private fun enableDragging() {
        val adapter = (recyclerView.adapter as DefaultResultView.ResultAdapter)
        val callback = ItemDragAndSwipeCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
        adapter.enableDragItem(touchHelper)

        adapter.setOnItemDragListener(object : OnItemDragListener {
            private var from = 0
            private var popup: PopupMenu? = null
            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                from = pos
                val anchor = viewHolder.itemView
                popup = displayMenu(pos, anchor)

            }

            private fun displayMenu(pos: Int, anchor: View): PopupMenu {
                // The popup offers add or remove depending on whether the pipe is already an
                // alias, and shows uninstall and app info only for application pipes.
                val pipe = adapter.data[pos]
                val isInFolder = inFolder(pipe)
                val isApp = isApplication(pipe)
                val menu = PopupMenu(that, anchor)
                menu.menuInflater.inflate(R.menu.menu_folder_popup, menu.menu)
                menu.menu.findItem(R.id.add_or_remove).title = that.getString(if (isInFolder) R.string.remove else R.string.add)
                menu.menu.findItem(R.id.uninstall).isVisible = isApp
                menu.menu.findItem(R.id.app_info).isVisible = isApp

                menu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.add_or_remove) {
                        if (isInFolder)
                            removeAlias(pipe)
                        else
                            addAlias(pipe)
                    } else if (item.itemId == R.id.uninstall) {
                        // For id-2 pipes the executable is itself the package name; other pipes
                        // are converted first to find it.
                        val packageName = if (pipe.id == 2) pipe.executable else convert(pipe).executable
                        AppManager.uninstall(that, packageName)
                    } else if (item.itemId == R.id.app_info) {
                        val packageName = if (pipe.id == 2) pipe.executable else convert(pipe).executable
                        AppManager.info(that, packageName)
                    }
                    // Runs for every menu item, including ones not handled above, and returning
                    // false leaves the click unconsumed.
                    onEnter(pipe, "menu")
                    false
                }
                menu.show()
                return menu
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                log("drag end: $from, $pos")

                // Negative positions mean no valid drag, so nothing is persisted and no
                // index-change event is posted.
                if (from < 0 || pos < 0)
                    return

                // persist the new index of every item between the start and end positions
                val size = adapter.data.size
                // Only the range between the two positions changed order: dragging from 5 to 2
                // updates items 2 through 5, and dragging from 2 to 5 updates items 2 through 5 as
                // well, each with its current list index.
                if (from > pos) {
                    if (pos <= from) {
                        for (i in pos until size) {
                            adapter.data[i].apply {
                                ScriptEntity.update(executable, i)
                            }

                            if (i == from)
                                break
                        }
                    }
                } else if (from <= pos) {
                    for (i in from until size) {
                        adapter.data[i].apply {
                            ScriptEntity.update(executable, i)
                        }
                        if (i == pos)
                            break
                    }
                }

                // Posted after the indices are written so listeners read the new order.
                EventBus.getDefault().post(OnAppIndexChangeEvent())
            }

            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }

            override fun onItemDragging(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
                if (isMoving(dX, dY)) {
                    popup?.let {
                        it.dismiss()
                        popup = null
                    }
                }
            }

            // 10 dp in pixels; a drag at least this far from its start, measured as straight-line
            // distance, counts as a move.
            private val MAX_DISTANCE = DisplayUtil.dip2px(that, 10f)

            private fun isMoving(dX: Float, dY: Float): Boolean {
                return (Math.sqrt(Math.pow(dX.toDouble(), 2.0) + Math.pow(dY.toDouble(), 2.0)) >= MAX_DISTANCE)
            }

        })
    }

    override fun onSystemReady() {
        super.onSystemReady()
        // Subclasses control this through shouldSetupFolderOnSystemReady, which by default sets up
        // the dock only when isShouldAnimate is false.
        if (shouldSetupFolderOnSystemReady()) {
            setupDock()
        }
    }

    override fun displayResultsOnStart() {
        super.displayResultsOnStart()

        // Runs 500 ms after start: a saved new-theme preview goes through onNewTheme, otherwise
        // any deferred popup from an earlier onNewTheme is displayed if its anchor view now
        // exists.
        handler.postDelayed({
            val t: String = configurations.hasNewThemes()
            if (t.isNotEmpty()) {
                log("arrival: has new theme on start")
                onNewTheme(t)
            } else {

                log("arrival: displayThemeArrivalLater()")
                displayThemeArrivalLater.invoke()?.let {
                    displayNewThemeArrival(themeArrivalPreview, it)
                }
            }
        }, 500)
    }


    override fun onStartKeyboardNotShow() {
        super.onStartKeyboardNotShow()
        // Treats a start without the keyboard like a hidden keyboard, so the expanded style-4
        // display is applied.
        onInputMethodHidden()
    }

    override fun hideInputMethod(animation: Boolean): Boolean {
        return if (!inDockMode) {
            super.hideInputMethod(animation)
        } else false
    }

    override fun onInputMethodHidden() {
        super.onInputMethodHidden()
        // While changeResultDisplay returns true, hiding the keyboard expands the results and
        // shows the keyboard button so the user can bring it back.
        if (changeResultDisplay()) {
            resultViewExpanded = true
            btnKeyboard.visibility = View.VISIBLE
            resultView?.changeResultDisplay(4) // result style 4: the four-row icon grid
        }
    }

    override fun onInputMethodShown() {
        super.onInputMethodShown()
        // Reverts only after a prior expansion, restoring the style saved in configurations and
        // hiding the keyboard button again.
        if (changeResultDisplay() && resultViewExpanded) {
            resultViewExpanded = false
            btnKeyboard.visibility = View.GONE
            resultView.changeResultDisplay(configurations.resultView)
        }
    }

    override fun showInputMethod(animation: Boolean): Boolean {
        return if (!inDockMode) {
            super.showInputMethod(animation)
        } else false
    }

    open fun changeResultDisplay(): Boolean {
        return true
    }

    fun notifyDock() {}

    open fun notifyNewTheme() {}

    open fun shouldSetupFolderOnSystemReady(): Boolean {
        // Skips the setup here while animations are due, leaving it to subclasses to call
        // setupDock later.
        return !isShouldAnimate
    }

    open fun onTerminalFontChange(tf: Typeface) {
        val appDrawerLabel = btnAppDrawer.findViewById<TextView>(R.id.label)
        val keyboardLabel = btnKeyboard.findViewById<TextView>(R.id.label)

        appDrawerLabel.typeface = tf
        keyboardLabel.typeface = tf
    }

    open fun setupDock(list: ArrayList<Pipe>) {

    }

    /**
     * Reads all alias pipes; while the list is empty or the AliasPipe is missing it retries every
     * 1000 ms with no limit, and once items exist it marks hasDockSetup and passes them to
     * setupDock(list).
     */
    open fun setupDock() {
        val list: ArrayList<Pipe> = pipeManager.getBasePipeById(AliasPipe.ID)?.let {
            (it as AliasPipe).all
        } ?: let {
            arrayListOf()
        }
        log("setup dock: ${list.size}")
        if (list.isEmpty()) {
            Handler().postDelayed({
                setupDock()
            }, 1000)
        } else {
            hasDockSetup = true
            setupDock(list)
        }
    }

    open fun isAnimationSupported(): Boolean {
        return false
    }

    /**
     * When a subclass reports animation support the base goodToGo step is skipped here and runs
     * only through superGoodToGo.
     */
    override fun goodToGo() {
        if (!isAnimationSupported()) {
            superGoodToGo()
        }
    }

    open fun superGoodToGo() {
        super.goodToGo()
    }

    private fun superReleaseIcon(pipe: Pipe, ev: MotionEvent) {
        super.releaseIcon(pipe, ev)
    }

    private fun superStartDraggingIcon(ev: MotionEvent) {
        super.startDraggingIcon(ev)
    }

    /**
     * The base release runs first and the drop hint is hidden; the pipe is then added to the dock
     * only when the release point lies inside the cached list rectangle.
     */
    override fun releaseIcon(pipe: Pipe, ev: MotionEvent) {
        log("release icon: $dragRangeRect, ${ev.rawX}, ${ev.rawY}")
        superReleaseIcon(pipe, ev)
        dragRangeView.visibility = View.GONE
        if (canDrop(ev)) {
            log("add alias")
            addToDock(pipe)
        }
    }

    private fun addToDock(p: Pipe) {
        (pipeManager.getBasePipeById(27) as AddPipe).save(ScriptEntity(ScriptConvertor.getScript(p), p.displayName), null)
    }

    override fun startDraggingIcon(ev: MotionEvent) {
        superStartDraggingIcon(ev)
        // Shows the drop hint for as long as the icon is dragged; releaseIcon hides it again.
        dragRangeView.visibility = View.VISIBLE
    }

    override fun onAppAddEvent(event: OnAppAddEvent?) {
        super.onAppAddEvent(event)
        refreshResultDisplay()
    }

    override fun onAppRemoveEvent(event: OnAppRemoveEvent?) {
        super.onAppRemoveEvent(event)
        refreshResultDisplay()
    }

    override fun dragIcon(ev: MotionEvent) {
        super.dragIcon(ev)
        // The list bounds are measured lazily on the first drag move, once the view has been laid
        // out.
        if (dragRangeRect == null) {
            val loc = IntArray(2)
            recyclerView.getLocationInWindow(loc)

            dragRangeRect = Rect(loc[0], loc[1], loc[0] + recyclerView.width, loc[1] + recyclerView.height)
        }

        // Updates the hint text on each move so it reads release-to-add only while the finger is
        // over the list.
        if (canDrop(ev)) {
            dragRangeView.setText(R.string.relese_to_add_to_dock)
        } else {
            dragRangeView.setText(R.string.drop_here)
        }
    }

    /**
     * Raw touch Y is screen-based while the rectangle comes from window coordinates, so STATUS_BAR
     * is subtracted first: rawY 900 with 72 px gives 828; with no cached rectangle it returns
     * false.
     */
    private fun canDrop(ev: MotionEvent) = dragRangeRect?.contains(ev.rawX.toInt(), (ev.rawY - STATUS_BAR).toInt()) ?: false

    private fun refreshResultDisplay() {
        // Waits 100 ms after an app add or remove, then resets the console and restarts the pipe
        // manager so the result list is rebuilt.
        handler.postDelayed({
            mConsoleHelper.reset()
            pipeManager.start()
        }, 100)
        log("refreshResultDisplay")
    }

    override val isReadyToDisplayBanner: Boolean
        get() = true

}
