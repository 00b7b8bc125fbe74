/*
 * Checks that initialize stores a uid and the app key in the SDK's preferences and fetches the
 * remote config from the local ad server. The server belongs to the test instance: it is handed to
 * Sdk.reset before each test and closed after it.
 */
package io.adrop.ads

import android.content.Context
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AdServer
import support.Sdk
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdropInitializeTest {
    private val server = AdServer().start()

    @Before
    fun setUp() {
        Sdk.reset(server)
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun initializeStoresUidAndAppKeyAndFetchesTheRemoteConfig() {
        val app = RuntimeEnvironment.getApplication()
        Adrop.initialize(app, false, arrayOf("us"))

        val prefs = app.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
        // The wait ends once a config timestamp has been stored; the default 0 keeps it waiting
        // until then.
        Sdk.idleUntil(what = "the remote config") { prefs.getLong("adrop_lastConfigAt", 0) > 0 }
        val uid = prefs.getString("adrop_uid", "")!!
        // The generated uid is 26 characters long. The IdGenerator test reads its random part from
        // characters 10 to 25.
        assertEquals(26, uid.length)
        assertEquals("test-app-key", prefs.getString("adrop_appKey", null))

        // single fails if the config was requested zero times or more than once.
        val request = server.requests.single { it.operationName == "GetRemoteConfig" }
        assertEquals(uid, request.input.getString("uid"))
        assertEquals("test-app-key", request.authorization)
        // The expected values come from the same file the server answers with, so the test follows
        // changes to that file.
        val served = JSONObject(File("stubs/data/config.json").readText())
        assertEquals(served.getString("displayTag"), prefs.getString("adrop_displayTag", null))
        assertEquals(served.getString("displayTagMacro"), prefs.getString("adrop_displayTagMacro", null))
    }
}
