package io.adrop.ads.interstitial

import android.app.Activity
import android.content.Context
import app.ads.AdropManager
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import ads.ui.AdLoadLambda
import ui.AdTryReporter
import ads.ui.InterstitialReceiver
import profile.AdEventType
import profile.AdFormat
import profile.AdUnit
import webview.AdCache
import java.lang.ref.WeakReference

class AdropInterstitialAd {
    private val contextRef: WeakReference<Context>

    /** To be notified about state changes. */
    var interstitialAdListener: AdropInterstitialAdListener? = null

    internal var adUnit: AdUnit

    private var impl: InterstitialReceiver? = null

    /** Interstitial ad unit id */
    val unitId: String
        get() = adUnit.unitId

    /**
     * If set, the interstitial ad has loaded and is ready to be shown.
     * Otherwise, the interstitial ad has not yet loaded.
     */
    val isLoaded: Boolean
        get() = adropInterstitialAdImpl?.adData?.adId?.isNotEmpty() == true

    val creativeId: String
        get() = impl?.adData?.adId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""

    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    internal constructor(contextRef: WeakReference<Context>, unitId: String) {
        this.contextRef = contextRef
        adUnit = AdUnit(unitId, AdFormat.INTERSTITIAL)
    }

    internal val adropInterstitialAdImpl: InterstitialReceiver?
        get() {
            // Created lazily, and recreated after destroy sets impl to null.
            if (impl == null) {
                impl = InterstitialReceiver(
                    WeakReference(contextRef.get()),
                    unitId,
                    WeakReference(this)
                )
            }
            return impl
        }

    /** Load adData request for this ad. */
    fun load() {
        // Checks run in order: empty unit, an ad already held, then a load already in flight
        // (isLoading).
        val instance = adropInterstitialAdImpl ?: return
        val invalidCode: AdropErrorCode? = when {
            instance.unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
            instance.adData?.adId?.isNotEmpty() == true -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            instance.isLoading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            else -> null
        }
        invalidCode?.run {
            instance.notifyEvent(AdEventType.INVALID, this)
            return
        }

        if (!AdropManager.get().enabled) {
            instance.notifyEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }

        // Only checks that getContext does not throw; an exception means the SDK was not
        // initialized.
        try {
            AdropManager.get().context
        } catch (e: Exception) {
            instance.notifyEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        AdropManager.get().apply {
            // The AD_TRY task is queued before the active check, so it runs even if load stops
            // at that check.
            diskCache.launch(AdTryReporter(this, instance))
        }

        // Inactive network client blocks loads in production unless the unit id contains the
        // public test id.
        if (Adrop.isProduction && !AdropManager.get().networkClient.active &&
            !instance.unitId.contains("PUBLIC_TEST_UNIT_ID")
        ) {
            instance.notifyEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        } else {
            // Marks the load in flight; later load and show calls report ERROR_CODE_AD_LOADING
            // while it stays set.
            instance.isLoading = true
        }

        AdropManager.get().apply {
            diskCache.launch(AdLoadLambda(this, instance))
        }

        AdropManager.get().apply {
            networkClient.fetchConfigIfStale()
        }
    }

    /**
     * Show the interstitial ad.
     *
     * @param fromActivity Activity used to show the ad.
     */
    fun show(fromActivity: Activity) {
        val instance = adropInterstitialAdImpl ?: return
        val invalidCode: AdropErrorCode? = when {
            // isShown set means this ad was already shown, so each loaded ad shows at most once.
            instance.isLoading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            instance.isShown -> AdropErrorCode.ERROR_CODE_AD_SHOWN
            instance.adData?.adId?.isNotEmpty() != true -> AdropErrorCode.ERROR_CODE_AD_EMPTY
            else -> null
        }
        invalidCode?.run {
            instance.notifyEvent(AdEventType.OPEN_INVALID, this)
            return
        }

        try {
            instance.show(fromActivity)
            // Set only after show returns without throwing.
            instance.isShown = true
        } catch (e: Exception) {
            instance.notifyEvent(AdEventType.OPEN_INVALID, null)
        }
    }

    fun destroy() {
        // Clears both weak references and the cached ad view; a later call builds a new receiver
        // with an empty context reference.
        contextRef.clear()

        impl?.let {
            it.contextRef.clear()
            it.parentRef.clear()
            it.adData?.adId?.let { adId -> AdCache.destroyLater(adId) }
        }
        impl = null
    }
}
