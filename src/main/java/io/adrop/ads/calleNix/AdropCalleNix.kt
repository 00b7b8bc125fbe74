/*
 * Wraps one popup ad unit around a lazily built CalleNixResultReceiver, which holds the loaded
 * creatives and the loading and shown flags. load() rejects bad states, records a try and launches
 * the load coroutine, while show() checks the same flags plus orientation before displaying. Every
 * rejection goes out through the receiver's sendEvent instead of being thrown. destroy() clears
 * both context references and schedules cached creatives for removal.
 */
package io.adrop.ads.calleNix

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import app.ads.AdropManager
import app.callenix.LoadAdsCoroutine
import app.callenix.CalleNixResultReceiver
import app.callenix.RecordTryCoroutine
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import profile.AdEventType
import webview.AdCache

class AdropCalleNix(
    private val contextRef: WeakReference<Context>,
    val unitId: String
) {

    constructor(context: Context, unitId: String): this(WeakReference(context), unitId)

    private var adropCalleNixImpl: CalleNixResultReceiver? = null

    var calleNixListener: AdropCalleNixListener? = null

    var closeTextColor: Int? = null

    var hideForTodayTextColor: Int? = null

    var backgroundColor: Int? = null

    fun getCreativeIds(): List<String> {
        // Keeps the text after the last ":" and then after its first "_", so "a:b:c_123" gives
        // "123"; an id with no "_" or a null id gives an empty string.
        return adropCalleNixImpl?.creatives?.map { creative ->
            val input = creative.id ?: ""
            val lastPart = input.substringAfterLast(":")
            val creativeId = lastPart.substringAfter("_", "")
            return@map creativeId
        } ?: listOf()
    }

    internal fun getAdropCalleNixImpl(): CalleNixResultReceiver? {
        // Built on first access even if the context is already gone, and holds only weak
        // references to the context and this wrapper.
        if (adropCalleNixImpl == null) {
            val context = contextRef.get()
            adropCalleNixImpl = CalleNixResultReceiver(WeakReference(context), unitId, WeakReference(this))
        }
        return adropCalleNixImpl
    }

    /**
     * Reading this also creates the receiver if none exists.
     */
    val isLoaded: Boolean
        get() = getAdropCalleNixImpl()?.creatives?.isNotEmpty() ?: false

    fun load() {
        val impl = getAdropCalleNixImpl() ?: return
        var invalidErrorCode: AdropErrorCode? = null
        // Only the first matching check reports, so an empty unit id wins over the duplicate and
        // loading checks.
        if (impl.unitId.isEmpty()) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_INVALID_UNIT
        } else if (impl.creatives.isNotEmpty()) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
        } else if (impl.loading) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_AD_LOADING
        }
        if (invalidErrorCode != null) {
            impl.sendEvent(AdEventType.INVALID, invalidErrorCode)
            return
        }

        val res = AdropManager.get()
        if (!res.enabled) {
            impl.sendEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        try {
            // Reading the context acts as the initialization check, and any exception becomes an
            // initialize error.
            res.context
        } catch (e: Exception) {
            impl.sendEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }
        // The try is recorded before the inactive check, so inactive rejections still count as
        // tries.
        res.diskCache.launch(RecordTryCoroutine(res, impl))
        // Units whose id contains the public test id skip the inactive check.
        if (Adrop.isProduction && !res.networkClient.active && !impl.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            impl.sendEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
        } else {
            // Set before launching so a second load() reports loading.
            impl.loading = true
            res.diskCache.launch(LoadAdsCoroutine(res, impl))
            res.networkClient.fetchConfigIfStale()
        }
    }

    fun show(activity: Activity) {
        val impl = getAdropCalleNixImpl() ?: return

        var invalidErrorCode:AdropErrorCode? = null
        if (impl.loading) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_AD_LOADING
        } else if (impl.shown) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_AD_SHOWN
        } else if (impl.creatives.isEmpty()) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_AD_EMPTY
        } else if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            invalidErrorCode = AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED
        }
        if(invalidErrorCode != null) {
            impl.sendEvent(AdEventType.OPEN_INVALID, invalidErrorCode)
        } else {
            try {
                impl.showAd(activity)
                // Set only after showAd returns normally, and a throw sends an open-invalid event
                // with no error code.
                impl.shown = true
            } catch (e: Exception) {
                impl.sendEvent(AdEventType.OPEN_INVALID, null)
            }

        }
    }

    fun destroy() {
        contextRef.clear()
        adropCalleNixImpl?.let {
            it.contextRef.clear()
            it.parentRef.clear()
            it.creatives.forEach { creative ->
                AdCache.destroyLater(creative.id)
            }
        }
        // A later call builds a fresh receiver, which gets a null context because contextRef was
        // cleared.
        adropCalleNixImpl = null
    }
}
