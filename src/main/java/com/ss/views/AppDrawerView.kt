/*
 * Splits the adapter's data list into pages of row*column items, each backed by its own
 * AppDrawerPageItemAdapter and shown as a RecyclerView grid inside this ViewPager. init must run
 * first: it sets the grid size, builds the page adapters and installs the pager adapter. add and
 * remove then edit both the full data list and the page lists, creating or dropping pages and
 * calling refresh. A long-press drag opens the adapter's popup menu, closes it once the finger
 * moves far enough, and reports start and end as indexes into the full list.
 */
package com.ss.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ss.arison.views.BasePagerAdapter
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.ItemTouchHelper
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.util.DisplayUtil
import kotlin.math.pow
import kotlin.math.sqrt

class AppDrawerView<T>
constructor(
    context: Context,
    attributeSet: AttributeSet? = null)
    : ViewPager(context, attributeSet) {

    /**
     * Set only by init, so any member that reads it before init throws.
     */
    lateinit var itemAdapter: Adapter<T>

    lateinit var pagerAdapter: BasePagerAdapter

    /**
     * One adapter per page, in page order; each holds its own copy of its page's items, so edits
     * to the full list must be mirrored here, as add and remove do.
     */
    val subListAdapter = mutableListOf<AppDrawerPageItemAdapter<T>>()

    var itemPositionChangeListener: OnItemPositionChangeListener? = null

    interface OnItemPositionChangeListener{
        fun onItemPositionChanged(from: Int, to: Int)
    }
    /**
     * Default 3x3 grid; init overwrites both values.
     */
    var column: Int = 3
    var row: Int = 3

    abstract class Adapter<T>{
        abstract fun getLayoutId(): Int
        abstract fun convert(helper: BaseViewHolder, item: T?)
        abstract fun displayMenu(index: Int, itemView: View): PopupMenu
        abstract fun getData(): MutableList<T>

        fun getCount() = getData().size
    }
    /**
     * Item binding for one page: every cell gets an equal share of the page, and null items keep
     * their slot but are hidden.
     */
    class AppDrawerPageItemAdapter<T>(private val adapter: Adapter<T>, subList: MutableList<T>, private val column: Int, private val row: Int)
        : BaseItemDraggableAdapter<T, BaseViewHolder>(adapter.getLayoutId(), subList){

        override fun convert(helper: BaseViewHolder, item: T) {
            (helper.itemView.layoutParams
                ?: ViewGroup.LayoutParams(0,0))
                .let {
                    // Integer division, so a 1080 px wide page with 3 columns gives 360 px cells;
                    // this reads the bound RecyclerView's measured size.
                    it.width = recyclerView.width / column
                    it.height = recyclerView.height / row
                    helper.itemView.layoutParams = it
                    if (item != null) {
                        helper.itemView.visibility = View.VISIBLE
                        adapter.convert(helper, item)
                    } else {
                        // INVISIBLE rather than GONE, so the cell still takes its place in the
                        // grid.
                        helper.itemView.visibility = View.INVISIBLE
                    }
                }
        }

    }
    fun init(adapter: Adapter<T>, column: Int, row: Int){
        this.itemAdapter = adapter
        this.column = column
        this.row = row

        // Runs after column and row are set, because page size comes from them.
        this.initSubLists()

        pagerAdapter = object : BasePagerAdapter() {
            override fun getView(container: ViewGroup, position: Int): View {
                return inflatePageView(position)
            }

            override fun getCount(): Int {
                return subListAdapter.size
            }
        }
        refresh()
    }

    private fun initSubLists() {
        val items = itemAdapter.getData()
        // Ceiling division: 10 items with 9 per page gives 1 + 1 = 2 pages, while 18 items gives
        // exactly 2.
        val pageCount = items.size / getPageSize() + (if(items.size % getPageSize() == 0) 0 else 1)
        for(i in 0 until pageCount){
            // The last page stops at the item count, so with 10 items page 1 covers index 9 up to
            // 10.
            val to = if(itemAdapter.getCount() < (i + 1) * getPageSize()) itemAdapter.getCount() else (i + 1) * getPageSize()
            // toMutableList copies the range, so each page's list is separate from the full list.
            val subList = items.subList(i * getPageSize(), to).toMutableList()
            subListAdapter.add(AppDrawerPageItemAdapter(this.itemAdapter, subList, column, row))
        }
    }

    /**
     * Assigning the pager adapter again makes the ViewPager rebuild its pages, so page count
     * changes show up.
     */
    fun refresh(){
        val page = currentItem
        this.adapter = pagerAdapter
        setCurrentItem(page, false) // a new adapter starts at page 0; stay (clamped to the last page)
    }

    private fun getPageSize() = row * column

    private fun inflatePageView(page: Int): View{

        val pageView = RecyclerView(context)
        val adapter = subListAdapter[page]
        // Bound before any binding happens, since convert reads the RecyclerView's width and
        // height.
        adapter.bindToRecyclerView(pageView)
        pageView.layoutManager = GridLayoutManager(context, column)
        val callback = ItemDragAndSwipeCallback(adapter);
        val touchHelper = ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(pageView);
        adapter.enableDragItem(touchHelper)
        adapter.setToggleDragOnLongPress(true)

        adapter.setOnItemDragListener(object : OnItemDragListener{

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                // Turns the in-page position into a full-list index for displayMenu and the
                // listener.
                from = convertPosition(pos, page)
                val view = viewHolder.itemView
               popup = itemAdapter.displayMenu(from, view)

            }

            private var from: Int = 0
            private var popup: PopupMenu? = null

            // Movement threshold of 10 dp, converted to pixels.
            private val MAX_DISTANCE = DisplayUtil.dip2px(context, 10f).toFloat()
            override fun onItemDragging(
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                isCurrentlyActive: Boolean
            ) {
                // A long press that stays still keeps the menu open; once the drag passes the
                // threshold, the menu is dismissed and cleared so this runs only once.
                if(isMoving(dX, dY)) {
                    if (popup != null) {
                        popup!!.dismiss()
                        popup = null
                    }
                }
            }
            private fun isMoving(dX: Float, dY: Float):Boolean{
                // Straight-line distance from the drag start, e.g. dX 6 and dY 8 give 10.
                val distance = sqrt(dX.pow(2) + dY.pow(2))

                return distance >= MAX_DISTANCE
            }
            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                val to = convertPosition(pos, page)

                // from comes from this drag's start, and both indexes are on the same page,
                // because a drag stays inside one page's RecyclerView.
                itemPositionChangeListener?.onItemPositionChanged(from, to)
            }
        })
        return pageView
    }

    /**
     * Adds the current sizes of all earlier pages, e.g. pos 4 on page 2 with 9-item pages gives
     * 22.
     */
    private fun convertPosition(pos: Int, page: Int): Int {
        var position = pos
        for(i in 0 until page){
            if(subListAdapter.size > i) {
                val subList = subListAdapter[i]
                val count = subList.data.size
                position += count
            }
        }
        return position
    }

    /**
     * Removes the first equal item from the full list and from the first page holding it. Later
     * items do not shift back, so a page can be left short, and an emptied page is dropped.
     */
    fun remove(item: T){
        itemAdapter.getData().remove(item)
        for ((index, adapter) in subListAdapter.withIndex()) {
            val pos = adapter.data.indexOf(item)
            if(pos >= 0){
                adapter.remove(pos)
                if(adapter.data.size == 0){
                    removePage(index)
                }
                break
            }
        }
    }

    /**
     * Fills the last page if it has room, otherwise starts a new page; the full list is appended
     * to last, keeping the same order.
     */
    fun add(item: T){
        val size = subListAdapter.size
        if(size == 0){
            addPage(item)
        }else{
            val adapter = subListAdapter[size - 1]
            if(adapter.data.size == getPageSize()){
                addPage(item)
            }else{
                adapter.addData(item)
            }
        }
        itemAdapter.getData().add(item)
    }

    /**
     * refresh is needed because the page count grew.
     */
    private fun addPage(item: T) {
        val subList = mutableListOf<T>()
        subList.add(item)
        subListAdapter.add(AppDrawerPageItemAdapter(itemAdapter, subList, column, row))
        refresh()
    }

    private fun removePage(index: Int) {
        // Every later page moves down one index.
        subListAdapter.removeAt(index)
        refresh()
    }
}
