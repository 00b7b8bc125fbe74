/*
 * Returns the AdropManager context's package name, empty if it is null.
 */
package app.ui

import app.ads.AdropManager

/**
 * 패키지 이름 캡쳐
 */
internal object PackageNameProvider : () -> String {
  override fun invoke(): String {
    val packageName = AdropManager.get().context.packageName
    return packageName ?: ""
  }
}
