/*
 * Tracks one popup ad unit from load to display: loaded summaries become PopupCreative objects
 * that are pre-cached in web views, then are sent with this receiver to the popup activity, whose
 * actions come back through onReceiveResult. Impressions and clicks are recorded once per id, and
 * each event is forwarded to the parent's listener through sendEvent. Results arrive on the main
 * looper, while listener callbacks and creative building run on the manager's executor.
 */
package app.callenix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import app.ads.AdropManager
import app.graphql.RequestAdSummary
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.calleNix.AdropCalleNix
import io.adrop.ads.calleNix.AdropCalleNixActivity
import io.adrop.ads.calleNix.AdropCalleNixListener
import profile.AdEventType
import profile.AdFormat
import java.lang.ref.WeakReference
import webview.AdCache

/**
 * Popup 광고 이벤트를 전달 받는 리시버
 */
internal class CalleNixResultReceiver(
    val contextRef: WeakReference<Context>, val unitId: String, val parentRef: WeakReference<AdropCalleNix>
) : ResultReceiver(Handler(Looper.getMainLooper())) {
    var shown = false
    /**
     * In this file it is cleared only on the failure path of onCreativesLoaded.
     */
    var loading = false
    /**
     * showAd copies whatever this holds at call time, so calling it before buildCreatives finishes
     * passes an empty or older list.
     */
    var creatives: List<PopupCreative> = emptyList()
    /**
     * Ids whose click was already recorded; a repeated click for the same id is ignored.
     */
    val clickedAdIds = HashMap<String, Boolean>()
    private val impressedAdIds = HashMap<String, Boolean>()

    private val calleNix: AdropCalleNix?
        get() = parentRef.get()
    private val listener: AdropCalleNixListener?
        get() = calleNix?.calleNixListener

    /**
     * A null, empty or failed result reports INVALID and clears loading; when error is null, the
     * listener sees ERROR_CODE_AD_NO_FILL.
     */
    internal fun onCreativesLoaded(
        creatives: List<RequestAdSummary?>?, error: AdropErrorCode?
    ) {
        if (error == null && creatives != null && creatives.isNotEmpty()) {
            AdropManager.get().executor.execute {
                buildCreatives(creatives)
            }
        } else {
            sendEvent(AdEventType.INVALID, error)
            loading = false
        }
    }

    /**
     * Receive handler 이벤트 전달 처리
     */
    fun sendEvent(event: AdEventType, error: AdropErrorCode?) {
        // Callbacks run on the executor, not on the caller's thread, and are skipped silently once
        // the parent ad or its listener is gone.
        AdropManager.get().executor.execute {
            when (event) {
                AdEventType.VALID -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdReceived(ad)
                        }
                    }
                }
                AdEventType.INVALID -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdFailedToReceive(ad, error ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                        }
                    }
                }
                AdEventType.OPEN -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdDidPresentFullScreen(ad)
                        }
                    }
                }
                AdEventType.CLOSE -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdDidDismissFullScreen(ad)
                        }
                    }
                }
                // The 4004 action always passes a null error, so a failure to show reports
                // ERROR_CODE_INTERNAL.
                AdEventType.OPEN_INVALID -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdFailedToShowFullScreen(ad, error ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                        }
                    }
                }
                AdEventType.AD_IMPR -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdImpression(ad)
                        }
                    }
                }
                AdEventType.AD_CLICK -> {
                    calleNix?.let { ad ->
                        listener?.let {
                            it.onAdClicked(ad)
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Passes this receiver as a Parcelable extra so the activity can report actions back, along
     * with the unit id under the tx id key and the parent's colors.
     */
    fun showAd(activity: Activity) {
        val intent = Intent(activity, AdropCalleNixActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("popup_ad_result_receiver", this)
        intent.putExtra("popup_ad_tx_id", unitId)
        intent.putExtra("popup_ad_bg_color", calleNix?.backgroundColor)
        intent.putExtra("popup_ad_close_color", calleNix?.closeTextColor)
        intent.putExtra("popup_ad_hide_for_today_color", calleNix?.hideForTodayTextColor)
        // The extra needs an ArrayList, so the current creatives are copied into a new one.
        intent.putParcelableArrayListExtra("popup_ad_creatives", arrayListOf<PopupCreative>().also {
            list ->
            creatives.forEach {
                list.add(it)
            }
        })
        activity.startActivity(intent)
    }

    /**
     * Maps each summary to a PopupCreative even when the context is gone; while the context is
     * live, it also starts a cache load in a new CalleNixView, and each callback gets the whole
     * list.
     */
    private fun buildCreatives(creatives: List<RequestAdSummary?>) {
        this.creatives = creatives.map { raw ->
            contextRef.get()?.let { context ->
                val adId = raw?.adId ?: ""
                AdCache.loadAd(
                    adId,
                    CalleNixView(context),
                    raw?.creative,
                    AdLoadCallback(this, adId, creatives)
                )
            }
            // A null summary yields empty strings and POPUP_BOTTOM; a format ordinal outside
            // AdFormat.values() throws.
            PopupCreative(
                raw?.adId ?: "",
                raw?.creative ?: "",
                AdFormat.values()[raw?.format ?: AdFormat.POPUP_BOTTOM.ordinal],
                raw?.callToAction ?: "",
                raw?.destinationURL ?: ""
            )
        }
    }

    /**
     * Only result 1004 is handled, and its action picks the event: 4000 impression, 4001 click,
     * 4002 close, 4003 open, 4004 open failure. A null bundle or any other code is ignored.
     */
    override fun onReceiveResult(
        result: Int, data: Bundle?
    ) {
        when (result) {
            1004 -> {
                when (data?.getInt("Adrop_popup_Ad_Action")) {
                    4000 -> {
                        data?.getString("popup_ad_tx_id")?.let { txId ->
                            if(impressedAdIds[txId] != true) {
                                // Marked before the record is launched, so a second 4000 for the
                                // same tx id sends neither a record nor a callback.
                                impressedAdIds[txId] = true
                                val manager = AdropManager.get()
                                // The impression is sent to the server in the background,
                                // separately from the listener callback.
                                manager.diskCache.launch(RecordImpressionCoroutine(manager, txId, this))
                                sendEvent(AdEventType.AD_IMPR, null)
                            }
                        }
                    }
                    4001 -> {
                        data?.getString("popup_ad_tx_id")?.let { adId ->
                            if(clickedAdIds[adId] != true) {
                                clickedAdIds[adId] = true
                                val manager = AdropManager.get()
                                manager.diskCache.launch(RecordClickCoroutine(manager, adId, this))
                                sendEvent(AdEventType.AD_CLICK, null)
                            }
                        }
                    }
                    4002 -> {
                        sendEvent(AdEventType.CLOSE, null)
                    }
                    4003 -> {
                        sendEvent(AdEventType.OPEN, null)
                    }
                    4004 -> {
                        sendEvent(AdEventType.OPEN_INVALID, null)
                    }
                    else -> {

                    }
                }
            }
            else -> {

            }
        }
    }

    companion object {
        var instanceCount = 0
    }
}
