/*
 * Returns the WebView default user agent for the AdropManager context, or "unknown" if that call
 * throws.
 */
package app.ui

import android.webkit.WebSettings
import app.ads.AdropManager

/**
 * user agent
 */
internal object UserAgentProvider : () -> String {
  override fun invoke(): String {
    try {
      return WebSettings.getDefaultUserAgent(AdropManager.get().context)
    } catch (e: Exception) {
      return "unknown"
    }
  }
}
