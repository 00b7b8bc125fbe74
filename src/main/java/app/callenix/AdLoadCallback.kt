package app.callenix

import app.graphql.RequestAdSummary

import webview.AdCache

import io.adrop.ads.model.AdropErrorCode

import profile.AdEventType

/** Handles the load result of one ad's web view. */
internal class AdLoadCallback(
    private val state: CalleNixResultReceiver,
    private val adId: String,
    private val ads: List<RequestAdSummary?>,
) : Function1<AdropErrorCode?, Unit> {
    override fun invoke(errorCode: AdropErrorCode?) {
        // Loading is over; drop the cached web view if it failed or the context is gone.
        state.loading = false
        // A context collected while loading counts as failure even without an error code.
        val hasContext = state.contextRef.get() != null
        val isHydrateFailed = !(hasContext && errorCode == null)
        // Failed views are evicted so the pager never shows a half-loaded creative.
        if (isHydrateFailed) AdCache.destroyLater(adId)
        // Only the first ad's result decides the event, so other ads' loads send nothing; an empty
        // list throws.
        if (ads.first()?.adId == adId) {
            state.sendEvent(if (isHydrateFailed) AdEventType.INVALID else AdEventType.VALID, errorCode)
        }
    }
}
