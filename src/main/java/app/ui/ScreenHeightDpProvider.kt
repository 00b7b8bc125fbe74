/*
 * Divides the system display height in pixels by the app context's density, giving the height in
 * dp.
 */
package app.ui

import android.content.res.Resources
import app.ads.AdropManager

/**
 * dp 단위 화면 높이
 */
internal object ScreenHeightDpProvider : () -> Double {
  override fun invoke(): Double {
    val metrics = Resources.getSystem().displayMetrics
    return (metrics.heightPixels / AdropManager.get().context.resources.displayMetrics.density).toDouble()
  }
}
