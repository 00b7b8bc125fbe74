/*
 * Builds the GraphQL operations for remote settings, event reporting and ad requests, and runs
 * each one through the shared ApolloService, whose executeWithRetry adds the Authorization header
 * and the retry logic. Every operation reads the uid or app key from
 * AdropManager.get().networkClient at call time. Creating the service field also calls
 * AdropManager.get(), so the manager must be set up before an AdropApi is constructed. Each method
 * unwraps the QueryResponse differently: settings come back nullable, events as a Boolean, and
 * fetch hands the whole wrapper to the caller.
 */
package graphql.client

import android.content.res.Configuration
import android.content.res.Resources

import com.apollographql.apollo3.api.Optional

import app.graphql.GetRemoteConfigQuery
import app.graphql.InvokeMutation
import app.graphql.RequestAdQuery
import app.graphql.RemoteConfig
import app.input.AdRequest
import app.input.GeoLocation
import app.input.InvokeInput
import app.input.RemoteConfigInput
import app.ads.AdropManager
import app.ui.AppIdentity
import app.ui.Sha256Hasher
import profile.AdEventType

import io.adrop.ads.Adrop

class AdropApi {
    val service = ApolloService()

    /**
     * Returns null when the request failed after its retries and the wrapper holds no response, or
     * when the server sent no data or no config.
     */
    suspend fun fetchSettings(): RemoteConfig? {
        val manager = AdropManager.get()
        // metaInfo is left Absent, so it is omitted from the variables, and the display tag is
        // sent only as the output of Sha256Hasher.sha256Hex.
        val query = GetRemoteConfigQuery(
            input = RemoteConfigInput(
                uid = manager.networkClient.uid,
                sdkv = Adrop.sdkVersion,
                tagHash = Sha256Hasher.sha256Hex(manager.networkClient.displayTag),
                metaInfo = Optional.Absent,
                production = Optional.present(Adrop.isProduction)
            )
        )
        val adapter = service.apolloClient.query(query)
        val response = service.executeWithRetry(adapter)
        return response.response?.data?.config
    }

    suspend fun sendEvent(eventType: AdEventType, primary: String?, secondary: String?): Boolean {
        // Nulls and blank strings are dropped before joining, so ("a", "b") gives "a@b", ("a",
        // null) or ("a", " ") gives "a", and two blanks give an empty payload.
        return submitEvent(eventType.name, listOf(primary, secondary).filterNotNull().filterNot { it.isBlank() }.joinToString("@"))
    }

    suspend fun submitEvent(eventName: String, payload: String): Boolean {
        val mutation = InvokeMutation(
            input = Optional.present(
                InvokeInput(
                    uid = AdropManager.get().networkClient.uid,
                    key = eventName,
                    value = Optional.present(payload),
                    time = System.currentTimeMillis()
                )
            )
        )
        val adapter = service.apolloClient.mutation(mutation)
        val response = service.executeWithRetry(adapter)
        // A null anywhere along the chain, including a failed request with no response, compares
        // unequal to "ok" and yields false.
        return response.response?.data?.result?.status == "ok"
    }

    /**
     * Requests one ad for the unit.
     */
    suspend fun fetch(unitId: String) =
        service.executeWithRetry(service.apolloClient.query(RequestAdQuery(buildDeviceInfo(unitId))))

    companion object {
        // Runs once per fetch call, so the timestamp and orientation reflect the moment of the
        // request. The unit id is sent as cid and the app key as project.
        fun buildDeviceInfo(id: String): AdRequest {
            val adropManager = AdropManager.get()

            val resources: Resources? = adropManager.context.resources
            val configuration: Configuration? = resources?.configuration
            // true unless the device is known to be in landscape orientation
            val notLandscape = !(configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            return AdRequest(
                project = adropManager.networkClient.getAppKey(),
                cid = Optional.present(id),
                identifier = Optional.present(AppIdentity.identifier),
                locale = Optional.present(AppIdentity.locale.toString()),
                timeZone = Optional.present(AppIdentity.timeZone),
                deviceModel = Optional.present(AppIdentity.deviceModel),
                osVersion = Optional.present(AppIdentity.osVersion),
                appVersion = Optional.present(AppIdentity.appVersion),
                loc = Optional.present(
                    GeoLocation(
                        lon = Optional.present(AppIdentity.longitude),
                        lat = Optional.present(AppIdentity.latitude)
                    )
                ),
                store = Optional.Absent,
                portrait = Optional.present(notLandscape),
                defaultLocalTimestamp = Optional.present(System.currentTimeMillis())
            )
        }
    }
}
