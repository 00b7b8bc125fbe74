package app.ui

import android.content.Context
import app.ads.AdropManager

/**
 * 패키지 이름 캡쳐
 */
internal object PackageNameProvider : () -> String {
  override fun invoke(): String {
    val packageName = (AdropManager.get().context as Context).packageName
    // Falls back to an empty string rather than null.
    return packageName ?: ""
  }
}
