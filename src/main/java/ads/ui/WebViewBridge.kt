package ads.ui

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import webview.listener.WebViewListener
import java.lang.ref.WeakReference

/**
 * The page's "Android" JavaScript interface of an MRAID web view: close and open reach the web
 * view's requested listeners.
 */
class WebViewBridge(val webViewRef: WeakReference<MraidWebView>) : WebViewListener {
    init {
        webViewRef.get()?.addJavascriptInterface(this, "Android")
    }

    /**
     * After the close request the reference is cleared, so later calls from the page reach no web
     * view.
     */
    @JavascriptInterface
    fun close() {
        webViewRef.get()?.onCloseRequested?.invoke()
        webViewRef.clear()
    }

    @JavascriptInterface
    fun open(url: String) {
        webViewRef.get()?.onClickRequested?.invoke(url)
    }

    override fun attachClient(client: WebViewClient) {
    }

    override fun detach() {
    }

    override fun reload() {
    }
}
