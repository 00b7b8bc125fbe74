/*
 * Web view listener that the banner view uses as its controller; attaching a client only narrows
 * its type into a local, and reload and detach do nothing.
 */
package banner

import android.webkit.WebViewClient

import webview.BaseAdView
import webview.UrlInterceptWebViewClient
import webview.listener.WebViewListener

class BannerWebViewCallback(webView: BaseAdView) : WebViewListener {
    override // webview.listener.WebViewListener
    fun attachClient(webViewClient: WebViewClient) {
        if (webViewClient is UrlInterceptWebViewClient) {
            val urlInterceptWebViewClient = webViewClient
        }
    }

    override // webview.listener.WebViewListener
    fun reload() {
    }

    override // webview.listener.WebViewListener
    fun detach() {
    }
}
