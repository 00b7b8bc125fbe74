/*
 * Loads ad HTML into a web view and keeps the view in a map keyed by transaction id, so getWebView
 * can fetch it later. loadAd reports early failures through its callback. Success or a timeout is
 * reported by the AdWebViewClient that loadAd installs. destroyLater removes and destroys a cached
 * view on the manager's executor.
 */
package webview

import android.app.Activity
import android.graphics.Color
import app.ads.AdropManager
import ads.ui.MraidWebView
import io.adrop.ads.model.AdropErrorCode

/**
 * txId 별로 광고 웹뷰를 캐싱한다.
 */
object AdCache {
    /**
     * Entries stay until destroyLater or a later loadAd under the same txId removes them.
     */
    val webViews = HashMap<String, BaseAdView>()

    fun getWebView(txId: String): BaseAdView? {
        return webViews[txId]
    }

    /**
     * 광고 HTML 을 웹뷰에 로드하고 캐싱한다.
     * 결과는 onResult 로 전달된다.
     */
    fun loadAd(
        txId: String,
        webView: BaseAdView,
        html: String?,
        onResult: (AdropErrorCode?) -> Unit
    ) {
        // Activity 생명주기 확인
        (webView.context as? Activity)?.let { activity ->
            if (activity.isFinishing || activity.isDestroyed) return
        }

        // A missing txId or missing HTML is reported as no fill before any view state changes.
        if (txId.isEmpty() || html == null) {
            onResult(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            return
        }
        // Removes and destroys whatever view is cached under this txId now, before the new view
        // takes its place.
        destroyWebView(txId)

        try {
            webView.settings.apply {
                javaScriptEnabled = true
                mediaPlaybackRequiresUserGesture = false
                domStorageEnabled = true
            }
            webView.webViewClient = AdWebViewClient(onResult)
            webView.webChromeClient = VideoPosterWebChromeClient()
            webView.setBackgroundColor(Color.TRANSPARENT)
            webView.loadDataWithBaseURL("https://ads.example", html, "text/html", "UTF-8", null)
            webViews[txId] = webView
        } catch (e: Exception) {
            // Any exception during setup or loading is reported as an internal error, and the view
            // is then not cached.
            onResult(AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    /**
     * executor 에서 캐시된 웹뷰를 제거하고 파기한다.
     */
    fun destroyLater(txId: String) {
        AdropManager.get().executor.execute {
            destroyWebView(txId)
        }
    }

    private fun destroyWebView(txId: String) {
        val webView = webViews.remove(txId) ?: return
        // MraidWebView instances are torn down through destroyAd, while other views get the plain
        // WebView destroy.
        if (webView is MraidWebView) {
            webView.destroyAd()
        } else {
            webView.destroy()
        }
    }
}
