/*
 * Exposes close, open, reward and mute to the page's JavaScript as the Android object. Each call
 * is forwarded to the matching callback on the weakly held web view, and calls do nothing once
 * that view is gone.
 */
package app.reward

import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import webview.listener.WebViewListener
import java.lang.ref.WeakReference

class WebViewRewardBridge(val webViewRef: WeakReference<RewardedWebView>) :
    WebViewListener {

    init {
        // host is a computed getter with no backing field, so reading it before its declaration
        // works.
        host?.addJavascriptInterface(this, "Android")
    }

    val host: RewardedWebView?
        get() = webViewRef.get()

    @JavascriptInterface
    fun close() {
        host?.onCloseRequested?.invoke()
        // Clearing the reference after closing turns every later bridge call into a no-op.
        webViewRef.clear()
    }

    @JavascriptInterface
    fun open(url: String) {
        host?.onClickRequested?.invoke(url)
    }

    @JavascriptInterface
    fun reward(rewardType: Int, rewardAmount: Int) {
        host?.onRewardRequestedListener?.invoke(rewardType, rewardAmount)
    }

    @JavascriptInterface
    fun mute(muted: Boolean) {
        host?.onMuteRequestedListener?.invoke(muted)
    }

    override fun attachClient(client: WebViewClient) {
    }

    override fun detach() {

    }

    override fun reload() {

    }
}
