package graphql.client

import android.content.res.Configuration
import android.content.res.Resources

import com.apollographql.apollo3.api.Optional

import app.graphql.GetRemoteConfigQuery
import app.graphql.InvokeMutation
import app.graphql.MutationData
import app.graphql.QueryData
import app.input.AdRequest
import app.input.GeoLocation
import app.input.InvokeInput
import app.input.RemoteConfigInput
import app.ads.AdropManager
import app.ui.AppIdentity
import app.ui.Sha256Hasher
import profile.AdEventType

import io.adrop.ads.Adrop

/**
 * Wraps the two GraphQL calls the SDK makes; each request reads project and device fields from
 * AdropManager at call time, so the manager must be initialised first.
 */
class AdropApi {
    val service = ApolloService()

    suspend fun fetchSettings(): Any? {
        val manager = AdropManager.instance.get()
        val query = GetRemoteConfigQuery(
            input = RemoteConfigInput(
                project = manager.getNetworkClient().appKey,
                identifier = manager.getNetworkClient().identifier,
                cid = Sha256Hasher.sha256Hex(manager.getNetworkClient().deviceId),
                adid = Optional.present(AppIdentity.adId),
                isProduction = Optional.present(Adrop.isProduction())
            )
        )
        val adapter = service.apolloClient.query(query)
        val response = service.executeWithRetry(adapter)
        // Yields null when the request failed after retries or the data has no config; callers get
        // no error code from here.
        return (response.response?.data as QueryData?)?.config
    }

    suspend fun submitEvent(eventType: AdEventType, primary: String?, secondary: String?): Boolean {
        // Null and blank parts are dropped before joining, so one value yields no "@" and none
        // yields an empty payload.
        return fetchWithName(eventType.name, listOf(primary, secondary).filterNotNull().filterNot { it.isBlank() }.joinToString("@"))
    }

    suspend fun fetchWithName(eventName: String, payload: String): Boolean {
        val mutation = InvokeMutation(
            input = Optional.present(
                InvokeInput(
                    project = AdropManager.instance.get().getNetworkClient().appKey,
                    eventName = eventName,
                    payload = Optional.present(payload),
                    defaultLocalTimestamp = System.currentTimeMillis()
                )
            )
        )
        val adapter = service.apolloClient.mutation(mutation)
        val response = service.executeWithRetry(adapter)
        // Only a result status of exactly "ok" counts as success; any failure or missing data
        // returns false.
        return ((response.response?.data as MutationData?)?.result)?.status == "ok"
    }

    companion object {
        /**
         * The caller passes the cid already prepared; unlike fetchSettings, no hashing is done
         * here.
         */
        fun buildDeviceInfo(id: String): AdRequest {
            val adropManager = AdropManager.instance.get()

            val resources: Resources? = adropManager.getContext().resources
            val configuration: Configuration? = resources?.configuration
            // true unless the device is known to be in landscape orientation
            val notLandscape = !(configuration != null && configuration.orientation == 2)
            return AdRequest(
                project = adropManager.getNetworkClient().appKey,
                cid = Optional.present(id),
                identifier = Optional.present(AppIdentity.identifier),
                locale = Optional.present(AppIdentity.locale.toString()),
                timeZone = Optional.present(AppIdentity.timeZone),
                deviceModel = Optional.present(AppIdentity.deviceModel),
                osVersion = Optional.present(AppIdentity.osVersion),
                appVersion = Optional.present(AppIdentity.appVersion),
                loc = Optional.present(
                    GeoLocation(
                        lon = Optional.present(AppIdentity.longitude.toDouble()),
                        lat = Optional.present(AppIdentity.latitude.toDouble())
                    )
                ),
                store = Optional.Absent,
                portrait = Optional.present(notLandscape),
                defaultLocalTimestamp = Optional.present(System.currentTimeMillis())
            )
        }
    }
}
