/*
 * Checks that AdropMetrics properties and events reach the local AdServer's invoke log and that
 * repeats are held back. Each test resets the SDK manager against a fresh server but initializes
 * the SDK itself, since the second test needs calls made before initialize. sent filters the
 * server's invokes by key and returns their payload strings in order.
 */
package io.adrop.ads.metrics

import android.content.Context
import io.adrop.ads.Adrop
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

@RunWith(RobolectricTestRunner::class)
class AdropMetricsTest {
    private val server = AdServer().start()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Properties set through AdropMetrics are also stored in this file, which the first test reads
     * and the second pre-fills.
     */
    private val prefs = app.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        Sdk.reset(server)
    }

    @After
    fun tearDown() = server.close()

    private fun sent(key: String) = server.invokes.filter { it.first == key }.map { it.second }

    @Test
    fun setPropertyAndLogEventReachTheServer() {
        Adrop.initialize(app, false)
        AdropMetrics.setProperty("plan", "gold")
        AdropMetrics.logEvent("purchase", AdropEventParam(mapOf("item" to "hat", "count" to 2)))

        Sdk.idleUntil(what = "the stored property") { prefs.getString("plan", null) == "gold" }
        // A property goes out as a JSON array of key:value strings.
        assertEquals(listOf("[\"plan:gold\"]"), sent("SET_PROPERTY"))
        Sdk.idleUntil(what = "the event") { sent("purchase").isNotEmpty() }
        // Params are sent as a JSON object; comparing the parsed map ignores key order, and count
        // stays an Int.
        assertEquals(mapOf("item" to "hat", "count" to 2), JSONObject(sent("purchase").single()).toMap())
    }

    @Test
    fun repeatsAreNotSentAgain() {
        // Before initialize nothing is sent and nothing throws.
        AdropMetrics.setProperty("early", "1")
        AdropMetrics.logEvent("early")

        Adrop.initialize(app, false)
        // The stored value already equals the one set next, so no SET_PROPERTY is sent, as the
        // last assertion checks.
        prefs.edit().putString("color", "blue").commit()
        AdropMetrics.setProperty("color", "blue")
        AdropMetrics.logEvent("open")
        Sdk.idleUntil(what = "the first event") { sent("open").isNotEmpty() }
        // The same event within 2 s is dropped; other params go out.
        AdropMetrics.logEvent("open")
        // Same name with different params is not a repeat, so it goes out inside the 2 s window.
        AdropMetrics.logEvent("open", AdropEventParam(mapOf("from" to "push")))
        Sdk.idleUntil(what = "the event with params") { sent("open").size == 2 }
        // After 2 s the same event goes out again.
        Thread.sleep(2100)
        AdropMetrics.logEvent("open")
        Sdk.idleUntil(what = "the repeated event") { sent("open").size == 3 }

        // Three sends: the first open, the one with params, and the open after the window; an
        // event without params goes out as {}.
        assertEquals(listOf("{}", "{\"from\":\"push\"}", "{}"), sent("open"))
        assertEquals(emptyList<String>(), sent("SET_PROPERTY") + sent("early"))
    }

    /**
     * Turns a parsed object into a Map so assertEquals can compare it with a literal map.
     */
    private fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith { get(it) }
}
