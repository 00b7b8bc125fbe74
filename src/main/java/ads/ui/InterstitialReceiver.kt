/*
 * Bridges the full-screen interstitial activity back to the app. show starts
 * AdropInterstitialAdActivity with this receiver as an extra, and the activity reports actions
 * through onReceiveResult on the main looper. Each action becomes an AdEventType passed to
 * notifyEvent, which moves delivery onto AdropManager's executor, where dispatchEvent finds the ad
 * and its listener through weak references. Clicks and impressions also launch reporter jobs on
 * diskCache using the ad id from adData, so adData must be set before show and before actions
 * arrive.
 */
package ads.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import app.ads.AdropManager
import app.graphql.RequestAd
import app.ui.UrlLauncher
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.interstitial.AdropInterstitialAdActivity
import io.adrop.ads.interstitial.AdropInterstitialAdListener
import io.adrop.ads.model.AdropErrorCode
import profile.AdEventType
import webview.AdCache
import java.lang.ref.WeakReference

/**
 * Receives results from [AdropInterstitialAdActivity] and forwards them to the ad's listener.
 */
class InterstitialReceiver(
    val contextRef: WeakReference<Context>,
    val unitId: String,
    val parentRef: WeakReference<AdropInterstitialAd>
) : ResultReceiver(Handler(Looper.getMainLooper())) {
    companion object {
        private var requestCount = 0
        /**
         * Each branch re-reads the weak references, so an event is dropped silently if the ad was
         * collected or has no listener; AD_REQ and unlisted types do nothing.
         */
        private fun dispatchEvent(
            event: AdEventType,
            receiver: InterstitialReceiver,
            error: AdropErrorCode?
        ) {
            when (event) {
                AdEventType.AD_IMPR -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdImpression(ad)
                }
                AdEventType.AD_CLICK -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdClicked(ad)
                }
                AdEventType.AD_REQ -> {
                }
                AdEventType.VALID -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdReceived(ad)
                }
                // With no error passed, a failure to receive is reported as ERROR_CODE_AD_NO_FILL.
                AdEventType.INVALID -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdFailedToReceive(
                        ad,
                        error ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                    )
                }
                AdEventType.CLOSE -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdDidDismissFullScreen(ad)
                }
                AdEventType.OPEN -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdDidPresentFullScreen(ad)
                }
                // onReceiveResult passes no error, so a 2004 action reaches the listener as
                // ERROR_CODE_INTERNAL.
                AdEventType.OPEN_INVALID -> {
                    val ad = receiver.getAd()
                    val listener = receiver.getListener()
                    if (ad != null && listener != null) listener.onAdFailedToShowFullScreen(
                        ad, error ?: AdropErrorCode.ERROR_CODE_INTERNAL
                    )
                }
                else -> {
                }
            }
        }

        /**
         * Once the context has been collected, asks AdCache to destroy the ad's cached entry later
         * and returns false; otherwise returns true.
         */
        fun checkContextAlive(
            receiver: InterstitialReceiver,
            ad: RequestAd?
        ): Boolean {
            return if (receiver.contextRef.get() == null) {
                AdCache.destroyLater(ad?.adId ?: "")
                false
            } else true
        }
    }

    /**
     * Supplies the creative and ad id for show and the ad id for click and impression reports;
     * while it is null, those reports are skipped.
     */
    var adData: RequestAd? = null
    var isLoading: Boolean = false
    var isShown: Boolean = false
    /**
     * Once true, later clicks still open the URL but no longer report the click or fire AD_CLICK.
     */
    var clickHandled: Boolean = false

    /**
     * Only result code 1002 is handled; a missing bundle or an unknown action does nothing.
     */
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        when (resultCode) {
            1002 -> {
                when (resultData?.getInt("Adrop_Interstitial_Action")) {
                    2002 -> {
                        // 광고 닫힘
                        this.notifyEvent(AdEventType.CLOSE)
                    }
                    2004 -> {
                        // 에러
                        this.notifyEvent(AdEventType.OPEN_INVALID)
                    }
                    2003 -> {
                        // 광고 열림
                        this.notifyEvent(AdEventType.OPEN)
                    }
                    2001 -> {
                        // 클릭
                        val clickUrl = resultData?.getString("Adrop_Interstitial_Open_Url")
                        val adResult = this.adData
                        val adId = adResult?.adId
                        // The URL opens only while the context is alive, and it opens before the
                        // click is reported.
                        if (adResult != null && adId != null) {
                            // URL 열기
                            val context = this.contextRef.get()
                            if (context != null) {
                                UrlLauncher.openUrl(context, clickUrl ?: "")
                            }
                            if (!this.clickHandled) {
                                // 클릭 보고
                                AdropManager.get().diskCache.launch(
                                    ClickReporter(
                                        AdropManager.get(),
                                        this,
                                        adId
                                    )
                                )
                                this.notifyEvent(AdEventType.AD_CLICK)
                            }
                        }
                    }
                    2000 -> {
                        // 노출
                        val adResult = this.adData
                        val adId = adResult?.adId
                        if (adResult != null && adId != null) {
                            // Nothing guards against repeats here, so each 2000 action sends
                            // another impression report and another AD_IMPR.
                            AdropManager.get().diskCache.launch(
                                ImpressionReporter(
                                    AdropManager.get(),
                                    this,
                                    adId
                                )
                            )
                            this.notifyEvent(AdEventType.AD_IMPR)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null once the ad object has been garbage collected, since the receiver holds it only
     * weakly.
     */
    fun getAd(): AdropInterstitialAd? {
        return this.parentRef.get()
    }

    /**
     * Returns null when the ad has been collected or no listener is set.
     */
    fun getListener(): AdropInterstitialAdListener? {
        val parent = this.getAd()
        return parent?.interstitialAdListener
    }

    /**
     * Listener callbacks run as tasks on AdropManager's executor, not directly in the caller.
     */
    fun notifyEvent(event: AdEventType, error: AdropErrorCode? = null) {
        AdropManager.get().executor.execute {
            dispatchEvent(event, this, error)
        }
    }

    fun show(activity: Activity) {

        // ResultReceiver is Parcelable, so the receiver travels as an extra and the activity can
        // report results back; the creative and tx id extras are null if adData is unset.
        val intent = Intent(
            activity,
            AdropInterstitialAdActivity::class.java
        ).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("interstitial_result_receiver", this@InterstitialReceiver)
            putExtra("interstitial_web_data", adData?.creative)
            putExtra("interstitial_unit_id", unitId)
            putExtra("interstitial_tx_id", adData?.adId)
        }

        activity.startActivity(intent)
    }
}
