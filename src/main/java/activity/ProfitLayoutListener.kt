package activity

import android.view.ViewTreeObserver
import io.adrop.ads.access.AdropAccessPoint

/**
 * Global-layout listener of the access point's profit text; it removes itself after the first
 * layout pass, so the listeners that refresh adds do not pile up.
 */
class ProfitLayoutListener(private val accessPoint: AdropAccessPoint) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        accessPoint.profitView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
