/*
 * Carries events from the full-screen rewarded ad activity back to the app-side rewarded ad.
 * launchActivity puts this receiver, the creative and the ids into the intent. The activity's
 * results arrive in onReceiveResult on the main looper, which tracks impressions and clicks, opens
 * click URLs, pays rewards and hands lifecycle events to postEvent. postEvent moves work onto the
 * manager's executor, where dispatchEvent turns each event into a listener callback. The context
 * and the parent ad are held weakly, so events are dropped once either is collected, and adData
 * must be set before launch for impressions and clicks to count.
 */
package app.reward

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
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
import profile.AdEventType
import webview.AdCache
import java.lang.ref.WeakReference

class RewardedAdReceiver(
    internal val contextRef: WeakReference<Context>,
    internal val unitId: String,
    parentRef: WeakReference<AdropRewardedAd>
) : ResultReceiver(Handler(Looper.getMainLooper())) {
    internal val parentRef = parentRef
    internal var isLoading = false
    internal var isShown = false
    internal var clickTracked = false

    internal var adData: RequestAd? = null
    /**
     * Receives the reward type and then the amount, both read from EVENT_AD_REWARD results.
     */
    internal var onRewardListener: ((Int, Int) -> Unit)? = null

    internal fun getAd(): AdropRewardedAd? = parentRef.get()
    internal fun getListener(): AdropRewardedAdListener? = getAd()?.rewardedAdListener

    /**
     * Listener callbacks run on the manager's executor, not on the main thread that delivered the
     * result.
     */
    internal fun postEvent(event: AdEventType, e: AdropErrorCode? = null) {
        AdropManager.get().executor.execute {
            dispatchEvent(event, this, e)
        }
    }

    override fun onReceiveResult(resultCode: Int, data: Bundle?) {
        // Only results sent with EVENT_CODE carry an event id under KEY_EVENT, so results with any
        // other code are ignored.
        if (resultCode != EVENT_CODE) {
            return
        }

        val eventId = data?.getInt(KEY_EVENT)
        when (eventId) {
            EVENT_AD_IMPR -> {
                // The tracker needs the ad id, so with no adData or no id the impression is
                // neither tracked nor reported.
                if (adData?.adId != null) {
                    AdropManager.get().diskCache.launch {
                        AdImpressionTracker(AdropManager.get(), this, adData!!.adId).track() }
                    postEvent(AdEventType.AD_IMPR)
                }
            }
            EVENT_AD_CLICK -> {
                val clickUrl = data?.getString(KEY_CLICK_URL)
                if (adData?.adId != null) {
                    val ctx = contextRef.get()
                    if (ctx != null) {
                        // A missing click URL is passed on as an empty string, and the URL opens
                        // only while the context is still reachable.
                        UrlLauncher.openUrl(ctx, clickUrl ?: "")
                    }

                    // When clickTracked is set, the URL still opens, but tracking and the AD_CLICK
                    // callback are skipped.
                    if (!clickTracked) {
                        AdropManager.get().diskCache.launch {
                            AdClickTracker(AdropManager.get(), this, adData!!.adId).track() }
                        postEvent(AdEventType.AD_CLICK)
                    }
                }
            }
            EVENT_AD_REWARD -> {
                // The reward goes straight to onRewardListener on the main thread instead of
                // through postEvent.
                val rewardType = data!!.getInt(KEY_REWARD_TYPE)
                val rewardAmount = data.getInt(KEY_REWARD_AMOUNT)
                onRewardListener?.invoke(rewardType, rewardAmount)
            }
            EVENT_OPEN -> postEvent(AdEventType.OPEN)
            EVENT_OPEN_INVALID -> postEvent(AdEventType.OPEN_INVALID)
            EVENT_CLOSE -> postEvent(AdEventType.CLOSE)
        }
    }

    internal fun launchActivity(nextActivity: Activity) {
        val intent = Intent(nextActivity, AdropRewardedAdActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A ResultReceiver is parcelable, so the activity gets a handle through which its results
        // reach onReceiveResult.
        intent.putExtra(EXTRA_RECEIVER, this)
        intent.putExtra(EXTRA_RICH_DATA, adData?.creative)
        intent.putExtra(EXTRA_UNIT_ID, unitId)
        intent.putExtra(EXTRA_AD_ID, adData?.adId)
        nextActivity.startActivity(intent)
    }

    /**
     * Events are dropped silently if the ad has been collected or has no listener. A missing error
     * code defaults to no-fill for INVALID and to internal for OPEN_INVALID. onReceiveResult never
     * posts VALID or INVALID.
     */
    private fun dispatchEvent(eventType: AdEventType, handler: RewardedAdReceiver, e: AdropErrorCode?) {
        val ad = handler.getAd()
        val listener = handler.getListener()
        if (ad == null || listener == null) {
            return
        }

        // 이벤트 종류에 따라 리스너 콜백을 호출
        when (eventType) {
            AdEventType.VALID -> {
                listener.onAdReceived(ad)
            }
            AdEventType.INVALID -> {
                listener.onAdFailedToReceive(ad, e ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            }
            AdEventType.CLOSE -> {
                listener.onAdDidDismissFullScreen(ad)
            }
            AdEventType.OPEN -> {
                listener.onAdDidPresentFullScreen(ad)
            }
            AdEventType.OPEN_INVALID -> {
                listener.onAdFailedToShowFullScreen(ad, e ?: AdropErrorCode.ERROR_CODE_INTERNAL)
            }
            AdEventType.AD_IMPR -> {
                listener.onAdImpression(ad)
            }
            AdEventType.AD_CLICK -> {
                listener.onAdClicked(ad)
            }
            else -> Unit
        }
    }

    companion object {
        /**
         * These codes and keys must match the ones the rewarded ad activity uses when it reads
         * extras and sends results.
         */
        private const val EVENT_CODE = 1003
        private const val KEY_EVENT = "adrop_rewarded_action"
        private const val EVENT_AD_IMPR = 3000
        private const val EVENT_AD_CLICK = 3001
        private const val EVENT_CLOSE = 3002
        private const val EVENT_OPEN = 3003
        private const val EVENT_OPEN_INVALID = 3004
        private const val EVENT_AD_REWARD = 3005
        private const val KEY_CLICK_URL = "adrop_rewarded_open_url"
        private const val KEY_REWARD_TYPE = "adrop_rewarded_earn_type"
        private const val KEY_REWARD_AMOUNT = "adrop_rewarded_earn_amount"
        private const val EXTRA_RECEIVER = "rewarded_result_receiver"
        private const val EXTRA_RICH_DATA = "rewarded_web_data"
        private const val EXTRA_UNIT_ID = "rewarded_unit_id"
        private const val EXTRA_AD_ID = "rewarded_tx_id"

        /**
         * Returns true and does nothing while the context is reachable. Once the context is gone,
         * it schedules destruction of the cache entry keyed by the ad's id and returns false.
         */
        internal fun clearStaleCache(receiver: RewardedAdReceiver, data: RequestAd?): Boolean {
            var txId = ""
            val ctx = receiver.contextRef.get()
            if (ctx != null) {
                return true
            }

            if (data?.adId != null) {
                txId = data.adId
            }

            // 광고 데이터를 정리해야 하는 경우
            AdCache.destroyLater(txId)
            return false
        }
    }
}
