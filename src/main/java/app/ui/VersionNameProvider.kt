/*
 * Reads the host app's version name from its PackageInfo, using the long-flag API on Android 13
 * and up; any exception, such as a missing package, gives "unknown".
 */
package app.ui

import android.content.pm.PackageManager
import android.os.Build
import app.ads.AdropManager

/**
 * 이 앱의 버전 이름
 */
internal object VersionNameProvider : () -> String {
  override fun invoke(): String {
    try {
      val manager: PackageManager = AdropManager.get().context.packageManager
      val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        manager.getPackageInfo(AppIdentity.appName, PackageManager.PackageInfoFlags.of(0L))
      } else {
        manager.getPackageInfo(AppIdentity.appName, 0)
      }
      return info.versionName
    } catch (e: Exception) {
      return "unknown"
    }
  }
}
