/*
 * Wraps a NativeAdView loader and exposes the fields of its loaded ad as plain values for the app.
 * Each getter reads loader.ad at the moment it is called, so results change after load() finishes.
 * While no ad is present, getters return empty strings or empty JSON objects. destroy() clears the
 * listener before it releases the loader.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import callbacks.NativeAdView
import org.json.JSONObject

public class AdropNativeAd(context: Context, private val unitId: String) {

    internal val loader = NativeAdView(context, this)

    public var listener: AdropNativeAdListener? = null

    /**
     * Returns the ad unit id associated with the ad instance
     * @return The ad unit id
     */
    public fun getUnitId(): String {
        return this.unitId
    }

    /**
     * Returns the creative id associated with the ad instance
     * @return The creative id
     */
    public val creativeId: String
        get() {
            return loader.creativeId
        }

    public val isLoaded: Boolean
        get() {
            // An ad counts as loaded only when it exists and has a non-empty adId; a null ad or a
            // null or empty id gives false.
            return loader.ad?.adId?.isNotEmpty() ?: false
        }

    public val isDestroyed: Boolean
        get() {
            return loader.isAdReleased()
        }

    public fun getIcon(): String {
        return loader.ad?.icon ?: ""
    }

    public fun getCover(): String {
        return loader.ad?.cover ?: ""
    }

    public fun getHeadline(): String {
        return loader.ad?.headline ?: ""
    }

    public fun getBody(): String {
        return loader.ad?.body ?: ""
    }

    public fun getCreative(): String {
        return loader.ad?.creative ?: ""
    }

    public fun getAsset(): String {
        return loader.ad?.asset ?: ""
    }

    public fun getDestinationURL(): String {
        return loader.ad?.destinationURL ?: ""
    }

    public fun getAdvertiserURL(): String {
        return loader.ad?.advertiserURL ?: ""
    }

    public fun getAccountTag(): JSONObject {
        // A missing tag returns an empty object, and text that does not parse as JSON also yields
        // an empty object instead of throwing.
        val accountTag = loader.ad?.accountTag ?: return JSONObject()
        return try {
            JSONObject(accountTag)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    public fun getCreativeTag(): JSONObject {
        val creativeTag = loader.ad?.creativeTag ?: return JSONObject()
        return try {
            JSONObject(creativeTag)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    public fun getAdvertiser(): String {
        return loader.ad?.advertiser ?: ""
    }

    public fun getCallToAction(): String {
        return loader.ad?.callToAction ?: ""
    }

    public fun getExtra(): JSONObject {
        val extra = JSONObject()

        // Each extra entry becomes a key/value pair, with null entries or fields mapped to "".
        // Repeated ids overwrite earlier ones: two entries with id "a" leave only the last text.
        loader.ad?.extra?.forEach {
            extra.put(it?.extraId ?: "", it?.text ?: "")
        }

        return extra
    }

    public fun getProfile(): AdropNativeAdProfile {
        val profile = loader.ad?.profile

        // Missing profile fields become empty strings, so callers always get a non-null profile
        // even before load.
        return AdropNativeAdProfile(
            profile?.displayLogo ?: "",
            profile?.displayName ?: "",
            profile?.profileURL ?: ""
        )
    }

    public fun load() {
        this.loader.load()
    }

    public fun destroy() {
        this.listener = null

        loader.destroy()
    }
}
