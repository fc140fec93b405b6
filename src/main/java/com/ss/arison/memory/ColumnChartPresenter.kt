/*
 * Drives a non-interactive column chart that scrolls through a fixed table of values. onCreate
 * resets the shared counter, loads every entry of `data` at once, and then starts a Timer. The
 * Timer posts the next table value every INTERVAL milliseconds to a Handler, which appends it on
 * the Handler's thread and rebuilds the whole chart data. `count` is both the x-axis label and the
 * table index, and past the table length the oldest value is dropped so the window stops growing.
 * pause and onDestroy cancel the timer, and resume schedules a fresh task.
 */
package com.ss.arison.memory

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.widget.Toast

import com.ss.common.Logger
import com.ss.common.util.CommonUtil

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Column
import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.SubcolumnValue
import lecho.lib.hellocharts.view.ColumnChartView

class ColumnChartPresenter(private val mContext: Context, private val mColumnChart: ColumnChartView) {
    private var callback: MemoryCleanCallback? = null
    private var cleanBuff = 0f
    private var targetBuff = 0f
    /**
     * Incremented on the Handler's thread but read by the Timer thread, so it is volatile.
     */
    @Volatile private var count = 0
    /**
     * The `what` code for a normal value message; any other code is shown as a toast instead.
     */
    private val IS_NORMAL = 101
    private val MAX_COUNT = 100
    private val data1 = arrayOf(
            2, 3, 2, 1, 2, 3, 3,
            2, 1, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 2,
            3, 2, 1, 2, 3, 3, 2,
            1, 2, 3, 4, 5, 5, 7,
            7, 10, 10, 2, 3, 4, 5,
            5, 7, 7, 10, 10, 20, 23,
            24, 12, 34, 34, 30, 22, 12,
            36, 20, 23, 24, 12, 34, 34,
            30, 22, 12, 36, 2, 3, 4,
            5, 5, 7, 7, 10, 10, 2,
            3, 4, 5, 5, 7, 7, 10,
            10, 20, 23, 24, 12, 34, 34,
            30, 22, 12, 36, 20, 23, 24,
            12, 34, 34, 30, 22, 12, 36,
            2, 3, 2, 1, 2, 3, 3,
            2, 1, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 9,
            8, 7)
    private val data2 = arrayOf(
            2, 3, 2, 1, 2, 3, 3,
            2, 1, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 2,
            3, 4, 5, 5, 7, 7, 10,
            10, 2, 3, 4, 5, 5, 7,
            7, 10, 10, 2, 3, 2, 1,
            2, 3, 3, 2, 1, 20, 23,
            24, 12, 34, 34, 30, 22, 12,
            36, 20, 23, 24, 12, 34, 34,
            30, 22, 12, 36, 20, 23, 24,
            12, 34, 34, 30, 22, 12, 36,
            20, 23, 24, 12, 34, 34, 30,
            22, 12, 36, 2, 3, 2, 1,
            2, 3, 3, 2, 1, 2, 3,
            2, 1, 2, 3, 3, 2, 1,
            2, 3, 2, 1, 2, 3, 3,
            2, 1, 2, 3, 4, 5, 5,
            7, 7, 10, 10, 2, 3, 4,
            5, 5, 7, 7, 10, 10, 9,
            8, 7)
    /**
     * Every value in this table becomes one bar height. Its size sets both the prefill length and
     * the width of the scrolling window.
     */
    private val data = arrayOf(
            2, 3, 2, 1, 2, 3, 3, 2, 1,
            2, 3, 2, 1, 2, 3, 3, 2, 1, 2, 3,
            2, 1, 2, 3, 3, 2, 1, 2, 3, 2, 1,
            2, 3, 3, 2, 1, 2, 3, 4, 5, 5,
            7, 7, 10, 10, 2, 3, 4, 5, 5, 7,
            7, 10, 10, 20, 23, 24, 29, 34, 34, 30,
            22, 12, 20, 30, 40, 50, 65, 72, 88, 99, 89, 87, 88, 72, 65, 54, 32, 20,
            20, 23, 24, 30, 34, 34, 30, 22, 12, 2,
            3, 4, 5, 5, 7, 7, 10, 10, 2, 3,
            4, 5, 5, 7, 7, 10, 10, 20, 23, 24,
            29, 34, 34, 30, 22, 12, 20, 23, 24, 30,
            34, 34, 30, 22, 12, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 2, 1, 2, 3,
            3, 2, 1, 2, 3, 2, 1, 2, 3, 3, 2,
            1, 2, 3, 2, 1, 2, 3, 3, 2, 1, 2,
            3, 2, 1, 2, 3, 3, 2, 1, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 4, 5, 5, 7,
            7, 10, 10, 2, 3, 4, 5, 5, 7, 7,
            10, 10, 20, 23, 24, 29, 34, 34, 30, 22,
            12, 20, 23, 24, 30, 34, 34, 30, 22,
            12, 2, 3, 4, 5, 5, 7, 7, 10, 10,
            2, 3, 4, 5, 5, 7, 7, 10, 10, 20,
            23, 24, 28, 34, 34, 30, 22, 12, 20, 23,
            24, 30, 34, 34, 30, 22, 12, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 2, 1, 2, 3,
            3, 2, 1, 9, 8, 7, 2, 3, 2, 1, 2, 3,
            3, 2, 1, 2, 3, 2, 1, 2, 3, 3, 2,
            1, 2, 3, 2, 1, 2, 3, 3, 2, 1, 2,
            3, 4, 5, 5, 7, 7, 10, 10, 2, 3,
            4, 5, 5, 7, 7, 10, 10, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 20, 24, 28, 34, 30,
            26, 20, 15, 12, 15, 18, 20, 24, 25, 34, 30, 25, 20, 16,
            12, 15, 18, 20, 24, 31, 34, 30, 29, 23, 18, 12, 15, 18,
            20, 24, 27, 34, 30, 24, 20, 18, 12, 15, 18, 2,
            3, 2, 1, 2, 3, 3, 2, 1, 2, 3, 2,
            1, 2, 3, 3, 2, 1, 2, 3, 2, 1, 2,
            3, 3, 2, 1, 2, 3, 4, 5, 5, 7,
            7, 10, 10, 2, 3, 4, 5, 5, 7, 7,
            10, 10, 9, 8, 7)
    /**
     * Period in milliseconds between timer ticks, passed to Timer.schedule.
     */
    private val INTERVAL: Long = CommonUtil.getRandom(20, 20).toLong()

    // 数据的集合
    private val mPointValues: MutableList<SubcolumnValue> = ArrayList()

    // 坐标轴列表
    private val mAxisValues: MutableList<AxisValue> = ArrayList()
    /**
     * A var because a cancelled Timer is replaced in setTimeTask.
     */
    var mTimer: Timer = Timer()
    /**
     * A translucent white, used for both the bars and the x-axis grid lines.
     */
    var color = Color.parseColor("#ABFFFFFF")

    // 初始值
    private val DEFAULT_TARGET_BUFF = 0.1f
    /**
     * The no-argument Handler binds to the looper of the thread that builds this presenter, so
     * updateViews and the toast run there rather than on the Timer thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(
                msg: Message) {
            super.handleMessage(msg)
            // The post-increment passes the current counter as the axis label, then advances it
            // for the next tick.
            if (msg.what == IS_NORMAL) {
                // 更新
                updateViews(count++, msg.obj as Float)
            } else {
                Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun startSystemClean(callback: MemoryCleanCallback?) {
        targetBuff = DEFAULT_TARGET_BUFF
        this.callback = callback
    }

    /**
     * initViews must zero `count` before the prefill, so labels run from 0 to data.size-1 and the
     * timer resumes at table index 0.
     */
    fun onCreate() {
        Logger.d("AllPluginPass", "onCreate")
        initViews()
        for (i in data.indices) {
            updateViews(count++, data[i].toFloat())
        }
        setTimeTask()
    }

    //设置数据、显示
    private fun updateViews(count: Int, percent: Float) {
        //添加一个点，包含点的数值、颜色
        mPointValues.add(SubcolumnValue(percent, color))
        //坐标轴添加一个点
        mAxisValues.add(AxisValue(count.toFloat()))
        //如果数据大于预设最大圈数值
        if (count > data.size) {
            // With n table entries, the prefill leaves n values and tick n adds a value without
            // removal, because n is not greater than n. From tick n+1 on, one value is removed for
            // each one added, so the chart holds n+1 values.
            mPointValues.removeAt(0)
            mAxisValues.removeAt(0)
        }
        val column = Column(mPointValues)
        val columnList: MutableList<Column> = ArrayList()
        columnList.add(column)
        //构造一个柱状图数据
        val data = ColumnChartData()
        data.columns = columnList
        //设置x,y轴点名称,轴名称颜色,是否有线，线的颜色，字体大小
        data.axisXBottom = Axis(mAxisValues).setTextColor(Color.TRANSPARENT).setHasLines(true).setLineColor(color).setTextSize(1)
        data.axisYLeft = Axis().setHasLines(false).setTextColor(Color.TRANSPARENT).setTextSize(1)
                .setMaxLabelChars(3)
        //将数据设置给视图
        mColumnChart.setColumnChartData(data)
    }


    //初始化柱状图
    private fun initViews() {
        count = 0
        mColumnChart.setInteractive(false)
    }

    private fun setTimeTask() { //使用定时器
        // The task runs on the Timer's background thread and only builds messages; all chart
        // changes are left to mHandler.
        val task = object : TimerTask() {
            override fun run() {
                val message = Message.obtain()
                try {
                    // The modulo wraps the table index. With n entries, count n reads entry 0
                    // again.
                    message.obj = data[count % data.size].toFloat()
                    message.what = IS_NORMAL
                    mHandler.sendMessage(message)
                } catch (e: java.lang.Exception) {
                    // On failure a message with code 3 and value 0f is sent, which the Handler
                    // shows as a toast.
                    message.what = 3
                    message.obj = 0f
                    mHandler.sendMessage(message)
                }
            }
        }
        // After pause the timer is cancelled and schedule throws, so resume goes through the
        // replacement path below.
        try {
            mTimer.schedule(task, 0, INTERVAL)
        } catch (e: java.lang.Exception) {
            // a cancelled timer cannot be reused, so replace it
            e.printStackTrace()
            mTimer.cancel()
            mTimer = Timer()
            mTimer.schedule(task, 0, INTERVAL)
        }
    }

    fun resume() {
        Logger.d("AllPluginPass", "resume")
        setTimeTask()
    }

    fun pause() {
        Logger.d("AllPluginPass", "pause")
        // Cancelling ends the current Timer's thread and its task, and later scheduling needs a
        // new Timer.
        mTimer.cancel()
    }

    fun onDestroy() {
        mTimer.cancel()
    }

    interface MemoryCleanCallback {
        fun onMemoryCleared()
    }

    interface InfoUpdateListener {
        fun onInfoUpdate(total: Long, available: Long, percent: Float)
    }
}
