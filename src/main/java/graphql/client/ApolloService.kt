/*
 * Holds the single ApolloClient that AdropApi sends its queries and mutations through, using
 * OkHttp with authInterceptor in the chain and with error bodies exposed. executeWithRetry
 * attaches the app key as the Authorization header and retries a failing call with exponential
 * backoff. It then folds the outcome into a QueryResponse: the response on success, or otherwise a
 * null response with either an error code or the result of isAuidError. Constructing the class
 * calls AdropManager.get(), so the manager has to exist first.
 */
package graphql.client

import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.network.okHttpClient

import io.adrop.ads.model.AdropErrorCode

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retry

import logging.Logger

import app.ads.AdropManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import org.json.JSONObject

class ApolloService {

    val logger = Logger(ApolloService::class.java)
    /**
     * Counts re-subscriptions after the first try, so one call can reach the server up to four
     * times.
     */
    val retryAttempts = 3L
    val retryDelayMillis = 1000L
    val backoffFactor = 2.0

    val authInterceptor = Interceptor { chain ->
        chain.proceed(
            chain.request().newBuilder()
                .build()
        )
    }

    val apolloClient: ApolloClient

    init {
        AdropManager.get().networkClient
        // The first client is the only one kept; every query and mutation goes to this endpoint.
        // The adrop.graphql.url system property points the client at another server, such as a local
        // stand-in.
        apolloClient = createClient(System.getProperty("adrop.graphql.url", "https://api.service.example/graphql"))
        AdropManager.get().networkClient
        // The client for the secondary endpoint is built but not kept.
        createClient("https://graphql.backend.example/graphql")
    }

    /**
     * Parses the error body as JSON and reports true only when the first entry of its errors array
     * has the message "!auid". A missing body becomes {}, which has no errors array, so it ends as
     * false, as does malformed JSON or a non-string message.
     */
    fun isAuidError(e: ApolloHttpException): Boolean {
        return try {
            var body = e.body?.readUtf8() ?: "{}"
            val `object` = JSONObject(body)
            var array = `object`.getJSONArray("errors")
            if (array.length() > 0) {
                return array.getJSONObject(0).get("message") == "!auid"
            } else {
                return false
            }
        } catch (ex: Exception) {
            false
        }
    }

    fun createClient(url: String): ApolloClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .build()
        // httpExposeErrorBody(true) makes each ApolloHttpException carry the response body that
        // isAuidError parses.
        return ApolloClient.Builder()
            .serverUrl(url)
            .okHttpClient(okHttpClient)
            .httpExposeErrorBody(true)
            .build()
    }

    suspend fun <D : Operation.Data> executeWithRetry(
        adapter: ApolloCall<D>
    ): QueryResponse<D> {
        val call = adapter.addHttpHeader("Authorization", AdropManager.get().networkClient.getAppKey())
        // Shared by the retry lambda across attempts, so the waits run 1000, 2000 and 4000 ms
        // before the second, third and fourth tries.
        var currentDelay = retryDelayMillis
        try {
            // A 401 stops retrying at once, so its exception goes straight to the
            // ApolloHttpException handler. Every other failure waits and logs before it is
            // retried.
            val response: ApolloResponse<D> = call.toFlow().retry(retryAttempts) { cause ->
                if (cause is ApolloHttpException && cause.statusCode == 401) {
                    return@retry false
                }
                delay(currentDelay)
                logger.log("retrying request in " + currentDelay + "ms.")
                currentDelay = (currentDelay * backoffFactor).toLong()
                true
            }.first()
            return QueryResponse(response, false, null)
        } catch (e: ApolloNetworkException) {
            return QueryResponse(null, false, AdropErrorCode.ERROR_CODE_NETWORK)
        } catch (e: ApolloHttpException) {
            // HTTP failures carry no error code, and the second argument flags the server's
            // "!auid" answer.
            return QueryResponse(null, isAuidError(e), null)
        } catch (e: CancellationException) {
            // The caller was cancelled: it stops, rather than going on with a network error.
            throw e
        } catch (e: Exception) {
        }
        // Reached only after the general Exception handler swallowed a failure, which is then
        // reported with the network error code.
        return  QueryResponse(null, false, AdropErrorCode.ERROR_CODE_NETWORK)
    }
}
