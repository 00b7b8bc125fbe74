/*
 * Base ad web view that starts with a zero-alpha background. It pairs every web view client with a
 * controller created by the subclass.
 */
package webview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import webview.listener.WebViewListener

/**
 * 투명 배경 등 웹뷰 기초 기능을 갖는다.
 * webViewClient 설정 시 controller 를 생성해 주입한다.
 */
abstract class BaseAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    var controller: WebViewListener? = null

    init {
        setBackgroundColor(Color.parseColor("#00ffffff"))
    }

    /** 하위 클래스에서 controller 를 생성한다. */
    abstract fun createController(): WebViewListener?

    override fun setWebViewClient(client: WebViewClient) {
        // Every call creates a new controller, replacing the previous one. The controller is
        // attached to the client before the client reaches the web view.
        controller = createController()
        controller?.attachClient(client)
        super.setWebViewClient(client)
    }

    final override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Because this method is final, every subclass detaches its controller after any
        // configuration change.
        controller?.detach()
    }
}
