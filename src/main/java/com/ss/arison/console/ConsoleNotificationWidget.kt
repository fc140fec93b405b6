/*
 * Shows incoming device notifications as colored, comment-styled entries in a scrolling list, next
 * to a CodingView that types out a fixed block of text when the widget enters. onCreate registers
 * the widget on the default EventBus and onDestroy unregisters it. Posted events then feed the
 * adapter. NotificationEvent adds a message entry, and NotificationLifecycleEvent records the
 * enabled flag in InternalConfigs and shows or hides the permission prompt. getView must run
 * before enter or any lifecycle event, because those dereference the view with !!.
 */
package com.ss.arison.console

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.R
import com.ss.arison.a3is.EnableNotificationHintActivity
import com.ss.arison.pipes.coding.CodingView
import com.ss.arison.views.HtmlHelper
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.feed.NotificationEvent
import indi.shinado.piping.feed.NotificationLifecycleEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ConsoleNotificationWidget : ArisWidget() {

    /**
     * Fixed multi-line text handed to CodingView.start in enter. The "$" + "base" splits keep
     * Kotlin from reading $base as a string template, so a literal dollar sign reaches the output.
     */
    private val CODE =
        "user www-data;" +
                "\npid /run/nginx.pid;" +
                "\nworker_processes auto;" +
                "\nworker_rlimit_nofile 65535;" +
                "\n" +
                "\nevents {" +
                "\n\tmulti_accept on;" +
                "\n\tworker_connections 65535;" +
                "\n}" +
                "\n" +
                "\nhttp {" +
                "\n\tcharset utf-8;" +
                "\n\tsendfile on;" +
                "\n\ttcp_nopush on;" +
                "\n\ttcp_nodelay on;" +
                "\n\tserver_tokens off;" +
                "\n\tlog_not_found off;" +
                "\n\ttypes_hash_max_size 2048;" +
                "\n\tclient_max_body_size 16M;" +
                "\n" +
                "\n\tinclude mime.types;" +
                "\n\tdefault_type application/octet-stream;" +
                "\n" +
                "\n\taccess_log /var/log/nginx/access.log;" +
                "\n\terror_log /var/log/nginx/error.log warn;" +
                "\n" +
                "\n\tssl_session_timeout 1d;" +
                "\n\tssl_session_cache shared:SSL:10m;" +
                "\n\tssl_session_tickets off;" +
                "\n" +
                "\n\tssl_dhparam /etc/nginx/dhparam.pem;" +
                "\n" +
                "\n\tssl_protocols TLSv1.2 TLSv1.3;" +
                "\n\tssl_ciphers ECDHE-ECDSA-AES128-GCM-SHA256:" +
                "\n" +
                "\n\tssl_stapling on;" +
                "\n\tssl_stapling_verify on;" +
                "\n\tresolver_timeout 2s;" +
                "\n" +
                "\n\tinclude /etc/nginx/conf.d/*.conf;" +
                "\n\tinclude /etc/nginx/sites-enabled/*;" +
                "\n}" +
                "\n" +
                "\nserver {" +
                "\n\tlisten 443 ssl http2;" +
                "\n\tlisten [::]:443 ssl http2;" +
                "\n" +
                "\n\tserver_name example.com;" +
                "\n\tset $" +
                "base /var/www/example.com;" +
                "\n\troot $" +
                "base/public;" +
                "\n" +
                "\n\treturn 301 https://example.com\$request_uri;" +
                "\n}" +
                "\n" +
                "\nserver {" +
                "\n\tlisten 80;" +
                "\n\tlisten [::]:80;" +
                "\n" +
                "\n\tserver_name .example.com;" +
                "\n" +
                "\n\tinclude nginxconfig.io/letsencrypt.conf;" +
                "\n" +
                "\n\tlocation / {" +
                "\n\t\treturn 301 https://example.com\$request_uri;" +
                "\n\t}" +
                "\n}" +
                "\n" +
                "\n" +
                "\nBoot complete. "

    /**
     * HTML template for one list entry, filled by plain text replacement in convert: $p is the
     * pipe display name, $t the time, $T the title and $m the content. Replacement is
     * case-sensitive, so $t and $T stay distinct, and "\n" becomes a line break only as far as
     * HtmlHelper.fromHtml handles it.
     */
    private val format = "<font color='#4dff3d'>/** message from \$p</font>" +
            "\n<font color='#4dff3d'>* </font><font color='#b300ff'>@\$t</font>" +
            "\n<font color='#4dff3d'>*/</font>" +
            "\n<font color='#ff0000'>-</font> <font color='#ffffff'>\$T</font>" +
            "\n<font color='#ff0000'>--</font> <font color='#ffffff'>\$m</font>" +
            "\n<font color='#ffd83d'>---- end of message body ----</font>\n"

    /**
     * Set by getView; enter and onNotificationLifecycleEvent dereference it with !!, so they must
     * not run before getView.
     */
    private var view: View? = null
    private var codingView: CodingView? = null

    /**
     * Read by convert for every row, so a change only shows after setTextColor calls
     * notifyDataSetChanged.
     */
    private var textColor = Color.WHITE
    /**
     * Copied from the DeviceConsole in onCreate, so getView and convert must run after onCreate.
     */
    private lateinit var typeface: Typeface

    private lateinit var configs: InternalConfigs

    /**
     * pendingIntent defaults to null for entries the widget creates itself (the lifecycle and
     * welcome messages), so tapping those rows sends nothing.
     */
    private class Notification(val pkg: String,
                               val title: String,
                               val content: String,
                               val time: String,
                               val pendingIntent: PendingIntent? = null)

    private val adapter = object : BaseQuickAdapter<Notification, BaseViewHolder>(R.layout.layout_item_notification) {
        override fun convert(helper: BaseViewHolder, item: Notification) {
            // Builds a path from the item's package and asks ScriptExecutor for the matching pipe.
            // When no pipe is found, as for lifecycle entries whose pkg is "", the "message from"
            // header shows an empty name.
            val pm = console.pipeManager
            val path = PRI("pipe").addId(2).addExecutable(item.pkg).toString()
            val pipe = ScriptExecutor.getPipe(pm, path)

            helper.setTextColor(R.id.notification, textColor)
            helper.setTypeface(R.id.notification, typeface)
            // Example: time "14:03:27", title "Hi" and content "Lunch?" give a header line, a
            // purple "@14:03:27" line, and "- Hi" and "-- Lunch?" lines before the yellow end
            // marker.
            helper.setText(R.id.notification, HtmlHelper.fromHtml(
                    format
                            .replace("\$t", item.time)
                            .replace("\$p", pipe?.displayName ?: "")
                            .replace("\$T", item.title)
                            .replace("\$m", item.content)
            ))
        }
    }


    /**
     * Registration happens here and not in getView, so events arriving before the view exists
     * still reach the adapter. Lifecycle events at that point would hit view!! and throw.
     */
    override fun onCreate(context: Context, console: Console) {
        super.onCreate(context, console)
        configs = InternalConfigs(context)
        // The cast requires the host console to be a DeviceConsole; any other Console type throws
        // ClassCastException here.
        typeface = (console as DeviceConsole).typeface
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Inflates a fresh layout on each call and overwrites view and codingView. The same adapter is
     * reused, so earlier entries survive a re-inflate.
     */
    override fun getView(parent: ViewGroup): View {
        view = LayoutInflater.from(context).inflate(R.layout.widget_console_notification, parent, false)

        codingView = view?.findViewById(R.id.codingView)
        codingView?.setTypeface(typeface)

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // Looks up the row through the widget's own adapter field. Any exception from send is
        // caught, including a cancelled PendingIntent, so a stale notification tap does nothing.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                try {
                    val notification: Notification? = this@ConsoleNotificationWidget.adapter.getItem(position)
                    notification?.pendingIntent?.send()
                } catch (e: Exception) {
                    // failures to send the pending intent are ignored
                }
            }
        })

        val tap4Permission = view!!.findViewById<View>(R.id.tap_4_permission)
        // Hides the prompt right away, opens the system notification-listener settings, then
        // starts the hint activity, which opens after the settings screen. The prompt comes back
        // only through a disabled lifecycle event or the next enter.
        tap4Permission.setOnClickListener {
            tap4Permission.visibility = View.GONE
            context.startActivity(Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS))
            EnableNotificationHintActivity.start(context)
        }

        return view!!
    }

    @Subscribe
    fun onNotificationEvent(event: NotificationEvent) {
        // Locale.ENGLISH keeps the HH:mm:ss stamp in ASCII digits on every device locale; the time
        // is when the event arrives, not when it was posted.
        val time = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
        adapter.addData(Notification(event.pkg, event.title, event.content, time, event.intent))
    }

    @Subscribe
    fun onNotificationLifecycleEvent(event: NotificationLifecycleEvent) {
        // Only status 1 counts as enabled; any other value is treated as disabled. Both branches
        // persist the flag so that enter can restore the prompt state later.
        if (event.status == 1) {
            configs["notification_plugin_enabled"] = true
            view!!.findViewById<View>(R.id.tap_4_permission).visibility = View.GONE
            val time = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
            adapter.addData(Notification("", "Notification Lifecycle", "Notification has been enabled", time))
        } else {
            configs["notification_plugin_enabled"] = false
            view!!.findViewById<View>(R.id.tap_4_permission).visibility = View.VISIBLE
            val time = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
            adapter.addData(Notification("", "Notification Lifecycle", "Notification has been disabled", time))
        }
    }

    override fun enter(then: () -> Unit, animation: Boolean) {
        // The flag defaults to false, so before any lifecycle event has been seen the permission
        // prompt is visible.
        val enabled = configs.getBoolean("notification_plugin_enabled", false)
        view!!.findViewById<View>(R.id.tap_4_permission).visibility = if (enabled) View.GONE else View.VISIBLE

        // Each enter with the flag set appends another welcome entry; entries are never removed,
        // so repeated enters add up.
        if (enabled) {
            val pkg = context.packageName
            val time = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date())
            adapter.addData(Notification(pkg, "Notification", "System notifications will be displayed here", time))
        }

        // then() runs right after start returns, without waiting for the text to finish typing.
        codingView?.start(CODE, 5)
        then()
    }

    override fun onResume() {
        // Resumes the coding animation only after a pause has actually happened, so the first
        // onResume does not resume one that was never paused.
        if (hasPaused) {
            codingView?.resume()
        }
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses after super.onPause, the mirror of onResume, which resumes before calling super.
        codingView?.pause()
    }

    override fun setTextColor(color: Int) {
        this.textColor = color
        codingView?.setTextColor(color)
        // Rebinds every row so that convert applies the new color to entries already in the list.
        adapter.notifyDataSetChanged()
    }
}
