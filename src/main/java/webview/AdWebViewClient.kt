/*
 * Reports the outcome of a page load through onResult exactly once. It reports success when the
 * page finishes, or a network error if 5000 ms pass after the page starts without a finish.
 */
package webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.ads.AdropManager
import errors.PostDelayedAction
import io.adrop.ads.model.AdropErrorCode

/**
 * onPageFinished 등 웹뷰 로드를 관측한다.
 *
 * @param onResult 로드 결과 콜백 (null = 성공, AdropErrorCode = 실패)
 */
class AdWebViewClient(
    val onResult: (AdropErrorCode?) -> Unit
) : WebViewClient() {
    var pageLoaded = false
    /**
     * Whichever of the finish handler and the timeout runs first sets this flag, so the other does
     * nothing.
     */
    var completed = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        val executor = AdropManager.get().executor
        // 5초 타임아웃
        executor.post(PostDelayedAction(
            executor,
            {
                // Each onPageStarted schedules its own check, but a check reports only when
                // neither flag has been set.
                if (!completed && !pageLoaded) {
                    completed = true
                    onResult(AdropErrorCode.ERROR_CODE_NETWORK)
                }
            },
            5000L
        ))
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (completed) return
        completed = true
        pageLoaded = true
        onResult(null)
    }
}
