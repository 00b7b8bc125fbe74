/*
 * Extends the MRAID web view with a WebViewRewardBridge controller that holds this view weakly,
 * plus reward and mute callbacks that are cleared on teardown.
 */
package app.reward

import ads.ui.MraidWebView
import android.content.Context
import android.util.AttributeSet
import webview.listener.WebViewListener
import java.lang.ref.WeakReference

class RewardedWebView : MraidWebView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mraidController = WebViewRewardBridge(WeakReference(this))
    }

    var onRewardRequestedListener: ((Int, Int) -> Unit)? = null
    var onMuteRequestedListener: ((Boolean) -> Unit)? = null

    /**
     * Falls back to a new bridge while mraidController is still null.
     */
    override fun createController(): WebViewListener {
        return mraidController ?: WebViewRewardBridge(WeakReference(this))
    }

    override fun destroyAd() {
        // The callbacks are dropped before the parent teardown so they don't outlive the ad.
        onRewardRequestedListener = null
        onMuteRequestedListener = null
        super.destroyAd()
    }
}
