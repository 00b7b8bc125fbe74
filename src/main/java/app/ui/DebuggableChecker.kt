/*
 * Decides whether the host app is debuggable, first from the FLAG_DEBUGGABLE bit of its
 * ApplicationInfo and, only if that lookup throws, from whether any signing certificate carries
 * the Android debug subject. Both paths query the package named by AppIdentity.appName through the
 * package manager of the AdropManager context. The result starts as false, so a fallback that
 * fails only logs and reports a non-debuggable app.
 */
package app.ui

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import app.ads.AdropManager
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * isAppDebuggable 내용을 expression 으로 치환한 객체.
 */
internal object DebuggableChecker : () -> Boolean {
    override fun invoke(): Boolean {
        var debuggable = false
        // Set only when the ApplicationInfo lookup throws; it is the sole trigger for the
        // certificate fallback.
        var handled = false
        val manager = (AdropManager.get().context as Context).packageManager
        try {
            // Android 13 and up take the ApplicationInfoFlags overload, older versions the
            // int-flag one.
            val appinfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                manager.getApplicationInfo(AppIdentity.appName, PackageManager.ApplicationInfoFlags.of(0))
            } else {
                manager.getApplicationInfo(AppIdentity.appName, 0)
            }
            // Masks the flags down to the debuggable bit, writing into the returned object; for
            // example, flags with bit 0x2 set leave 2, which is nonzero, so the result is true.
            appinfo.flags = appinfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
            debuggable = appinfo.flags != 0
        } catch (e: Exception) {
            handled = true
        }
        // 앱 정보를 얻지 못한 경우 서명 인증서가 디버그 인증서인지로 판단
        if (handled) {
            try {
                // Signers are read three ways: GET_SIGNING_CERTIFICATES with long flags from API
                // 33, the int form from API 28, and GET_SIGNATURES below that.
                val signatures =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
                val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                for (signature in signatures) {
                    val stream: InputStream = ByteArrayInputStream(signature.toByteArray())
                    val cert: X509Certificate = cf.generateCertificate(stream) as X509Certificate
                    val debugCert = cert.subjectX500Principal == X500Principal("CN=Android Debug,O=Android,C=US")
                    // Each certificate overwrites the result and the loop stops at the first debug
                    // certificate, so a match among any of several signers gives true.
                    debuggable = debugCert
                    if (debuggable) break
                }
            } catch (e: PackageManager.NameNotFoundException) {
                AppIdentity.LOG.log("isAppDebuggable NameNotFoundException $e")
            } catch (e: CertificateException) {
                AppIdentity.LOG.log("isAppDebuggable CertificateException $e")
            } catch (e: Exception) {
                AppIdentity.LOG.log("isAppDebuggable Exception $e")
            }
        }
        return debuggable
    }

}
