/*
 * Starts outside activities to view a url or write an email, and parses web address text. Both
 * launches go through go. It adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity and
 * swallows ActivityNotFoundException, so a missing handler app fails silently.
 */
package com.ss.berris.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns

// Opens web pages and mail, and reads web addresses
object WebsiteUtil {

    fun start(context: Context, url: String?) {
        // A null or empty url launches nothing.
        if (!url.isNullOrEmpty()) go(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun sendEmail(context: Context, to: String, subject: String, body: String) {
        go(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$to"))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body))
    }

    fun isUrl(text: String): Boolean = Patterns.WEB_URL.matcher(text.trim()).matches()

    // "https://www.example.com/a" -> "example"
    fun getSimpleHostFromUrl(url: String): String {
        // If Uri finds no host, the raw url string itself is trimmed the same way below.
        val host = Uri.parse(if (url.contains("://")) url else "http://$url").host ?: url
        return host.removePrefix("www.").substringBeforeLast('.')
    }

    private fun go(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
