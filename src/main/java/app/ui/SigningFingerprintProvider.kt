/*
 * Computes the lowercase hex SHA-1 of the host app's first signing certificate, reading signers
 * the same three ways by API level: API 33, API 28 and older. Any exception is logged and yields
 * an empty string, as does an empty signer list.
 */
package app.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.ads.AdropManager
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * app signing 에서의 sha1 fingerprint
 */
internal object SigningFingerprintProvider : () -> String {
  override fun invoke(): String {
    var result = ""
    val manager = (AdropManager.get().context as Context).packageManager
    try {
      val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        manager.getPackageInfo(
          AppIdentity.appName,
          PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
        )
          .signingInfo.apkContentsSigners
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        @Suppress("DEPRECATION")
        manager.getPackageInfo(AppIdentity.appName, PackageManager.GET_SIGNING_CERTIFICATES)
          .signingInfo.apkContentsSigners
      } else {
        @Suppress("DEPRECATION")
        manager.getPackageInfo(AppIdentity.appName, PackageManager.GET_SIGNATURES).signatures
      }
      if (signatures.isEmpty()) return result
      // Only the first signer is used; it is parsed as X.509 and its encoded form is hashed.
      val stream = ByteArrayInputStream(signatures[0].toByteArray())
      val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
      val cert = cf.generateCertificate(stream) as X509Certificate
      val digest = MessageDigest.getInstance("SHA-1")
      val md = digest.digest(cert.encoded)

      result = buildString {
        md.forEach {
          // Masks the signed byte to 0..255 and pads values up to 0x0f with a leading zero, so
          // each byte gives two hex digits; for example, -1 becomes ff and 10 becomes 0a.
          val hexDigit = it.toInt() and 0xff
          if (hexDigit <= 0x0f) {
            this.append('0')
          }
          this.append(Integer.toHexString(hexDigit))
        }
      }
    } catch (e: Exception) {
      AppIdentity.LOG.log("Exception when signing certificate fingerprint. $e")
    }
    return result
  }
}
