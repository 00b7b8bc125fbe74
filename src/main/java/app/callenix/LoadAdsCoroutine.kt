package app.callenix

import app.ads.AdropManager

import app.graphql.RequestAdsQuery

import graphql.client.AdropApi

import io.adrop.ads.model.AdropErrorCode

import profile.AdEventType

/**
 * Requests ads for the receiver's unit unless it is hidden for today, then
 * hands the result to the receiver.
 */
internal class LoadAdsCoroutine(
    private val host: AdropManager,
    private val state: CalleNixResultReceiver,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A blocked unit ends loading and reports INVALID with a hide-for-today error, without any
        // request.
        if (!host.networkClient.canShowPopup(state.unitId)) {
            // The unit is hidden for today.
            state.loading = false
            state.sendEvent(AdEventType.INVALID, AdropErrorCode.ERROR_CODE_AD_HIDE_FOR_TODAY)
            return
        }
        val api = host.api
        val client = api.service
        val deviceInfo = AdropApi.buildDeviceInfo(state.unitId)
        val query = RequestAdsQuery(deviceInfo)
        // Errors come back in error rather than as exceptions; the receiver handles a null ad
        // list.
        val result = client.executeWithRetry(client.apolloClient.query(query))
        state.onCreativesLoaded(result.response?.data?.requestAds, result.error)
    }
}
