/*
 * Requests a splash ad creative for the configured unit id through a GraphQL query. A successful
 * result starts the image download and stores the creative's fields in preferences; any other
 * result launches a task that clears the stored ad preferences.
 */
package ads.splash

import graphql.SplashAdQuery
import image.ImageDownloadTask
import network.QueryProvider
import sdk.SdkContext
import java.net.URL

internal class SplashAdLoader(
    private val host: SdkContext,
    private val params: AdPrefsParams
) {
    suspend fun load() {
        val api = host.queryProvider().api

        val result = api.execute(api.apolloClient.query(SplashAdQuery(QueryProvider.toInput(params.unitId))))

        val creative = result.response?.data?.creative

        // A null response, data or creative falls back to an empty string or zero, which then
        // fails the success check below.
        val txId: String = creative?.txId ?: ""
        val imageUrl: String = creative?.url ?: ""
        val closeTime: Int = creative?.closeTime ?: 0
        // Any exception thrown by the URL parser counts as an invalid url.
        val isValidUrl = try {
            URL(imageUrl)
            true
        } catch (e: Exception) {
            false
        }

        // All three conditions must hold, otherwise nothing is written and the clear task runs
        // instead.
        if (result.error == null && txId.isNotEmpty() && isValidUrl) {
            val application = host.application()
            // download the creative, or complete at once when there is no url
            if (imageUrl.isEmpty()) {
                AdCompleteListener()
            } else {
                // The download is only launched, not awaited, so the preferences below are written
                // before the image arrives.
                SdkContext.instance().tasks().launch(ImageDownloadTask(application, imageUrl, AdCompleteListener, null))
            }

            val sp = params.preferences()
            val spEdit = sp.edit()

            // param unit id
            spEdit.putString("adrop_splash_ad_unit_id", params.unitId)
            // ad creative
            spEdit.putString("adrop_splash_ad_creative", imageUrl)
            // ad tx id
            spEdit.putString("adrop_splash_ad_tx_id", txId)
            // ad close time
            spEdit.putInt("adrop_splash_ad_close_time", closeTime)
            // commit writes synchronously, so all four keys are saved together before load
            // returns.
            spEdit.commit()
        } else {
            SdkContext.instance().tasks().launch(ClearAdPrefsTask(params, null))
        }
    }
}
