/*
 * Shows the external storage directory as a seven-column grid of file entries. Users can browse
 * into folders, hand files to the console, and pin or open folders from a long-press menu. getView
 * inflates the layout and wires the permission prompt. A granted permission then leads to
 * initFileSystem, which fixes root and calls cd. cd lists a directory and sorts it on one
 * background thread, then posts the result to the main-thread handler. The adapter reads typeface,
 * themeColor and iconId on every bind, so their setters only trigger a rebind. getView must run
 * before checkPermission or initFileSystem, since permissionTv and progressBar are lateinit.
 */
package com.ss.arison.widgets

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Environment
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ArisFile
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.util.IntentUtil
import com.ss.aris.open.util.Logger
import com.ss.arison.R
import com.ss.common.WrapImageLoader
import indi.shinado.piping.pipes.core.PipeManager
import java.io.File
import java.util.TreeSet
import java.util.concurrent.Executors

/**
 * iconId picks the icon set: 1, 2 or 3 select the numbered folder and file drawables, and any
 * other value selects the white ones.
 */
class FileSystemWidget(var iconId: Int = 0) : BaseBannerWidget() {

    private var typeface: Typeface? = null
    private var themeColor = Color.WHITE

    /**
     * Loads run one after another, so their results are posted in the order cd was called and the
     * last directory opened wins.
     */
    private val singleThreadExecutor = Executors.newSingleThreadExecutor()
    /**
     * The no-argument Handler binds to the looper of the thread that builds the widget, which is
     * where the posted adapter updates run.
     */
    private val handler = Handler()
    private lateinit var progressBar: View

    fun updateIconsetId(iconId: Int) {
        this.iconId = iconId
        adapter.notifyDataSetChanged()
    }

    private val adapter = object : BaseQuickAdapter<ArisFile, BaseViewHolder>(R.layout.item_file_system_file) {

        override fun convert(helper: BaseViewHolder, item: ArisFile) {
            helper.setText(R.id.file_label, item.label)
            helper.setTextColor(R.id.file_label, themeColor)
            helper.setTypeface(R.id.file_label, typeface)

            val icon = helper.getView<ImageView>(R.id.file_icon)

            val file = item.file

            // Images get a thumbnail and lose any tint; clearing it matters because recycled views
            // may still carry the filter set for a folder icon.
            val type = IntentUtil.getMIMEType(file?.name)
            if (type.startsWith("image")) {
                WrapImageLoader.getInstance().displayImage("file://${item.file!!.path}", icon)
                icon.clearColorFilter()
            } else {
                // This label marks the parent entry that cd prepends.
                if (item.label == "/..") {
                    icon.setImageResource(R.drawable.ic_website_back_white)
                } else {
                    // For example, iconId 2 with a directory gives ic_folder_2, and iconId 0 with
                    // a plain file gives ic_file_white.
                    val id = when (iconId) {
                        1 -> if (file?.isDirectory == true) R.drawable.ic_folder_1 else R.drawable.ic_file_1
                        2 -> if (file?.isDirectory == true) R.drawable.ic_folder_2 else R.drawable.ic_file_2
                        3 -> if (file?.isDirectory == true) R.drawable.ic_folder_3 else R.drawable.ic_file_3
                        else -> if (file?.isDirectory == true) R.drawable.ic_folder_white else R.drawable.ic_file_white
                    }
                    try {
                        icon.setImageResource(id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Every non-image icon is tinted, the back arrow included.
                icon.setColorFilter(themeColor)
            }
        }

    }

    override fun getView(parent: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_widget_file_system, parent, false)

        permissionTv = view.findViewById(R.id.tap_4_permission)
        progressBar = view.findViewById(R.id.progressBar)
        permissionTv.typeface = (console as DeviceConsole).typeface

        permissionTv.setOnClickListener {
            console.requestPermission(arrayOf(READ_EXTERNAL_STORAGE)) { success, _ ->
                if (success) {
                    initFileSystem()
                }
            }
        }

        initFilesView(view.findViewById(R.id.filesystem_recyclerView))
        return view
    }


    private var root: File? = null

    private lateinit var permissionTv: TextView

    /**
     * The listener returns false after handling either item.
     */
    private fun displayMenu(position: Int, view: View): PopupMenu {
        val menu = PopupMenu(context, view)
        menu.menuInflater.inflate(R.menu.menu_file, menu.menu)
        menu.setOnMenuItemClickListener {
            val item = adapter.getItem(position)
            // Long-press opens this menu only for items whose file is non-null.
            val file = item?.file!!

            when (it.itemId) {
                R.id.add -> {
                    val manager = console.pipeManager as PipeManager
                    // The fetched pipe is given "/" plus the file name as its display name and the
                    // absolute path as its executable, then registered as an alias.
                    val pipe = manager.getDefaultPipeById(78)
                    pipe.displayName = "/${file.name}"
                    pipe.executable = file.absolutePath
                    manager.addAlias(pipe)
                }
                R.id.open_new_window -> {
                    if (file.isDirectory) {
                        (console as AdvanceConsole).displayFolder(file)
                    }
                }
            }
            return@setOnMenuItemClickListener false
        }
        menu.show()
        return menu
    }

    private fun initFilesView(view: RecyclerView) {
        view.layoutManager = GridLayoutManager(context, 7)
        view.adapter = adapter
        view.addOnItemTouchListener(object : OnItemClickListener() {

            override fun onItemLongClick(adpt: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position)
                if (item?.file != null) {
                    displayMenu(position, view)
                }
            }

            // Directories pass their parentFile, so the new listing can offer a "/.." entry; files
            // go to the console along with the whole list and their position.
            override fun onSimpleItemClick(adpt: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val item = adapter.getItem(position)
                val file = item?.file ?: return
                if (file.isDirectory) {
                    cd(file, file.parentFile)
                } else {
                    (console as AdvanceConsole).execute(adapter.data, position)
                }
            }
        })
    }

    /**
     * With requestPermission false, a missing permission only shows the tap prompt.
     */
    fun checkPermission(requestPermission: Boolean) {
        if (ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            initFileSystem()
        } else {
            permissionTv.visibility = View.VISIBLE
            if (requestPermission) {
                console.requestPermission(arrayOf(READ_EXTERNAL_STORAGE)) { success, _ ->
                    if (success) {
                        initFileSystem()
                    }
                }
            }
        }
    }

    fun initFileSystem() {
        permissionTv.visibility = View.GONE
        // root is kept so that cd can leave out the "/.." entry at the top level.
        root = Environment.getExternalStorageDirectory()
        root?.let {
            cd(it)
        }
    }

    /**
     * A null parent means no back entry. listFiles gives null for a non-directory or an unreadable
     * one, in which case the title still changes but the grid keeps its contents.
     */
    private fun cd(dir: File, parent: File? = null) {
        val files = dir.listFiles()

        consoleView?.setTitle(dir.absolutePath)

        if (files != null) {
            log("size: ${files.size}")
            // Clearing right away hides the old entries while the new list loads.
            adapter.clear()

            progressBar.visibility = View.VISIBLE

            singleThreadExecutor.execute {

                // The TreeSet orders entries by ArisFile's comparison and drops any that compare
                // equal.
                val treeSet = TreeSet<ArisFile>()
                val collection = files.map {
                    ArisFile(it, it.name)
                }
                treeSet.addAll(collection)
                val newData = treeSet.toMutableList()

                // For example, opening root/Music from root puts a "/.." entry pointing at root
                // first, while initFileSystem's cd(root) passes no parent and adds none.
                if (parent != null && dir != root)
                    newData.add(0, ArisFile(parent, "/.."))

                handler.post {
                    adapter.setNewData(newData)
                    progressBar.visibility = View.GONE
                }
            }
        } else {
            log("files = null; isDirectory=${dir.isDirectory}")
        }
    }

    /**
     * Builds a VIEW intent whose content URI comes from the FileProvider authority
     * "<package>.provider". The read grant lets the target app open it, NEW_TASK allows starting
     * from a non-Activity context, and a failed start is only printed.
     */
    private fun execute(file: File) {
        //做一个通用的文件打开器。
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW

        val uri = FileProvider.getUriForFile(context, "${context.applicationContext.packageName}.provider", file)

        val mime = IntentUtil.getMIMEType(file.absolutePath)
        intent.setDataAndType(uri, mime)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the grid with fixed entries that have no File: they show default icons, and taps
     * and long presses on them do nothing.
     */
    fun lock() {
        val list = arrayListOf<ArisFile>()
        list.add(ArisFile(null, "Pictures"))
        list.add(ArisFile(null, "Android"))
        list.add(ArisFile(null, "Movies"))
        list.add(ArisFile(null, ".UTSystemConfig"))
        list.add(ArisFile(null, ".DATAStorage"))
        list.add(ArisFile(null, "jkkptd"))
        list.add(ArisFile(null, "Music"))
        list.add(ArisFile(null, "Podcast"))
        list.add(ArisFile(null, "Alarms"))
        list.add(ArisFile(null, "Notifications"))
        list.add(ArisFile(null, "classified"))
        list.add(ArisFile(null, "usr"))
        list.add(ArisFile(null, "Download"))
        list.add(ArisFile(null, "DCIM"))
        list.add(ArisFile(null, ".strPermission"))
        adapter.setNewData(list)
    }

    /**
     * Runs the callback at once and ignores the animation flag.
     */
    override fun enter(then: () -> Unit, animation: Boolean) {
        then()
    }

    /**
     * Rebinding applies the new typeface to every visible label.
     */
    override fun setTypeface(typeface: Typeface) {
        this.typeface = typeface
        adapter.notifyDataSetChanged()
    }

    /**
     * The color is used both for label text and for tinting non-image icons.
     */
    override fun setTextColor(color: Int) {
        this.themeColor = color
        adapter.notifyDataSetChanged()
    }

    private fun log(msg: String) {
        Logger.d("FileSystem", msg)
    }
}
