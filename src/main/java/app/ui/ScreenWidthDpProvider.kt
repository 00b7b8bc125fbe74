/*
 * Divides the system display width in pixels by the app context's density, giving the width in dp.
 */
package app.ui

import android.content.res.Resources
import app.ads.AdropManager

/**
 * dp 단위 화면 너비
 */
internal object ScreenWidthDpProvider : () -> Double {
  override fun invoke(): Double {
    val metrics = Resources.getSystem().displayMetrics
    return (metrics.widthPixels / AdropManager.get().context.resources.displayMetrics.density).toDouble()
  }
}
