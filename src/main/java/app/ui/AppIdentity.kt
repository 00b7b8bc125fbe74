package app.ui

import android.os.Build
import logging.Logger
import java.util.Locale
import java.util.TimeZone

/**
 * Device and app facts sent with ad requests. The lazy values are the *Provider initializers and
 * are read once, on first use, from the manager's context.
 */
internal object AppIdentity {
    val LOG = Logger(AppIdentity::class.java)

    val appName: String by lazy(PackageNameProvider)
    val appVersion: String by lazy(VersionNameProvider)
    val identifier: String
        get() = appName

    /**
     * The device default, not the manager's context: the country check reads it before
     * Adrop.initialize stores the context.
     */
    val locale: Locale
        get() = Locale.getDefault()
    val timeZone: String
        get() = TimeZone.getDefault().id
    val deviceModel: String = Build.MODEL
    val osVersion: String = Build.VERSION.RELEASE

    // No location is collected.
    const val longitude = 0.0
    const val latitude = 0.0

    @JvmField
    val displayWidth: Lazy<Double> = lazy(ScreenWidthDpProvider)
    @JvmField
    val displayHeight: Lazy<Double> = lazy(ScreenHeightDpProvider)
}
