/*
 * Implements each WebViewListener callback with an empty body, so attaching, detaching and
 * reloading do nothing.
 */
package app.callenix

import android.webkit.WebViewClient

import webview.listener.WebViewListener

/** No-op [WebViewListener]. */
internal class EmptyPopupWebListener : WebViewListener {
    override fun attachClient(client: WebViewClient) {}
    override fun detach() {}
    override fun reload() {}
}
