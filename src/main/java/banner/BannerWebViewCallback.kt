/*
 * Web view listener that the banner view uses as its controller; attaching a client, reload and
 * detach do nothing.
 */
package banner

import android.webkit.WebViewClient

import webview.BaseAdView
import webview.listener.WebViewListener

class BannerWebViewCallback(webView: BaseAdView) : WebViewListener {
    override fun attachClient(webViewClient: WebViewClient) {
    }

    override fun reload() {
    }

    override fun detach() {
    }
}
