/*
 * Opens a URL in a Custom Tab; FLAG_ACTIVITY_NEW_TASK allows launching from a context that is not
 * an activity, and launch failures are only logged.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import logging.Logger

internal object UrlLauncher {
    private val LOG = Logger(UrlLauncher::class.java)

    fun openUrl(context: Context, url: String) {
        val builder = CustomTabsIntent.Builder()
        val tab = builder.build()

        tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            tab.launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            LOG.log("cannot open $url. $e")
        }
    }
}
