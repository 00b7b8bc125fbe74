/*
 * Wraps one rewarded ad unit: a lazily built RewardedAdReceiver holds the ad data and state flags,
 * and each call checks them first, posting an INVALID or OPEN_INVALID event instead of throwing.
 * Calls run in the order load, show, destroy; load queues work on AdropManager's disk cache and
 * starts its network client, and destroy drops the receiver so the next call builds a fresh one.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import app.ads.AdropManager
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import profile.AdEventType
import profile.AdFormat
import profile.AdUnit
import app.reward.AdFetcher
import app.reward.AdTryTracker
import app.reward.RewardedAdReceiver
import unnamed.PlayerCache
import webview.AdCache

class AdropRewardedAd(
    private val contextRef: WeakReference<Context>,
    unitId: String
) {
    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    internal var adUnit: AdUnit = AdUnit(unitId, AdFormat.REWARDED)

    val unitId: String
        get() = adUnit.unitId

    /**
     * False before any load and after destroy, because destroy nulls the receiver.
     */
    val isLoaded: Boolean
        get() = adropRewardedAdImpl?.adData?.adId?.isNotEmpty() == true
    
    private var adropRewardedAdImpl: RewardedAdReceiver? = null
    var rewardedAdListener: AdropRewardedAdListener? = null

    val creativeId: String
        get() {
            val impl = adropRewardedAdImpl ?: return ""
            val adId = impl.adData?.adId ?: return ""
            // Keeps the text after the last colon, then after the first underscore: "a:b:x_y"
            // gives "x_y", then "y". With no underscore, the result is empty.
            return adId.substringAfterLast(":").substringAfter("_", "")
        }

    /**
     * Built on first use, so load, show and destroy share one receiver until destroy resets it.
     */
    internal fun getAdropRewardedAdImpl(): RewardedAdReceiver? {
        if (adropRewardedAdImpl == null) {
            adropRewardedAdImpl = RewardedAdReceiver(
                WeakReference(contextRef.get()),
                unitId,
                WeakReference(this)
            )
        }
        return adropRewardedAdImpl
    }

    fun load() {
        val impl = getAdropRewardedAdImpl() ?: return
        // Checks run in this order, so an empty unit id is reported before a duplicate load.
        val code = when {
            impl.unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
            impl.adData?.adId?.isNotEmpty() == true -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            impl.isLoading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            else -> null
        }
        if (code != null) {
            impl.postEvent(AdEventType.INVALID, code)
            return
        }

        val manager = AdropManager.get()
        if (!manager.enabled) {
            impl.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }

        try {
            // Reading the manager's context throws when the SDK is not initialized.
            AdropManager.get().context
        } catch (e: Exception) {
            impl.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // Queued before the production check, so the attempt is tracked even when the
        // inactive-unit branch returns.
        AdropManager.get().diskCache.launch { AdTryTracker(AdropManager.get(), impl).track() }

        if (Adrop.isProduction) {
            if (!AdropManager.get().networkClient.active && !impl.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                impl.postEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                return
            }
        }

        // Set before the fetch is queued, so a repeated load during the fetch hits the guard
        // above.
        impl.isLoading = true
        AdropManager.get().diskCache.launch { AdFetcher(AdropManager.get(), impl).fetch() }
        AdropManager.get().networkClient.fetchConfigIfStale()
    }

    fun show(
        fromActivity: Activity,
        userDidEarnRewardHandler: (Int, Int) -> Unit
    ) {
        val impl = getAdropRewardedAdImpl() ?: return
        val code = when {
            impl.isLoading -> AdropErrorCode.ERROR_CODE_AD_LOADING
            impl.isShown -> AdropErrorCode.ERROR_CODE_AD_SHOWN
            impl.adData?.adId.isNullOrEmpty() -> AdropErrorCode.ERROR_CODE_AD_EMPTY
            else -> null
        }

        if (code != null) {
            impl.postEvent(AdEventType.OPEN_INVALID, code)
            return
        }

        try {
            // The handler is stored before launch so reward callbacks reach it. isShown is set
            // only if launchActivity does not throw.
            impl.onRewardListener = userDidEarnRewardHandler
            impl.launchActivity(fromActivity)
            impl.isShown = true
        } catch (e: Exception) {
            impl.postEvent(AdEventType.OPEN_INVALID, null)
        }
    }

    fun destroy() {
        // Builds a receiver if none exists, just to clear it. The web view is released later,
        // while the player is removed at once, both keyed by the ad id.
        getAdropRewardedAdImpl()?.also {
            it.contextRef.clear()
            it.parentRef.clear()
            it.onRewardListener = null
            it.adData?.adId?.also { txId ->
                AdCache.destroyLater(txId)
                PlayerCache.remove(txId)
            }
        }

        this.adropRewardedAdImpl = null
        contextRef.clear()
    }
}
