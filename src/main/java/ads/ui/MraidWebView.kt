/*
 * A BaseAdView whose controller is a WebViewBridge, with close and click callbacks that can be set
 * only through the two setter methods; destroyAd tears all of these down.
 */
package ads.ui

import android.content.Context
import android.util.AttributeSet
import java.lang.ref.WeakReference
import webview.BaseAdView
import webview.listener.WebViewListener

open class MraidWebView(context: Context, attrs: AttributeSet?): BaseAdView(context, attrs) {

    var mraidController: WebViewListener? = WebViewBridge(WeakReference(this))
    var onCloseRequested : (() -> Unit)? = null
        private set
    var onClickRequested : ((String) -> Unit)? = null
        private set

    /**
     * After destroyAd clears the controller, a new bridge is built on each call instead of
     * returning null.
     */
    override fun createController(): WebViewListener {
        return this.mraidController ?: WebViewBridge(
            WeakReference(this)
        )
    }

    fun setOnCloseRequestedListener(listener: () -> Unit) {
        this.onCloseRequested = listener
    }

    fun setOnClickRequestedListener(listener: (String) -> Unit) {
        this.onClickRequested = listener
    }

    open fun destroyAd(){
        // reload runs on the existing bridge before mraidController is nulled; after that,
        // createController would build a fresh bridge instead.
        this.createController().reload()
        this.onClickRequested = null
        this.onCloseRequested = null
        this.mraidController = null
        this.destroy()
    }
}
