/*
 * Web-based ad view for popup creatives, with an EmptyPopupWebListener as its controller;
 * buildCreatives creates one per ad for caching.
 */
package app.callenix

import android.content.Context
import android.util.AttributeSet
import webview.BaseAdView
import webview.listener.WebViewListener

/**
 * Popup 광고 전용 View
 */
internal class CalleNixView(
    context: Context, attrs: AttributeSet? = null
) : BaseAdView(context, attrs) {
    override fun createController(): WebViewListener {
        return EmptyPopupWebListener()
    }
}
