package support

import android.os.Looper
import app.ads.AdropManager
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stubs.AdServer
import unnamed.PlayerCache
import webview.AdCache
import java.time.Duration

/**
 * Test-side helpers: a fresh SDK manager per test, and waiting on the background threads while the
 * main looper runs.
 */
object Sdk {
    /**
     * Drops the process-wide manager, so the next AdropManager.get() builds a new one, and the web
     * views and players an earlier test left in the process-wide caches. With a server, the new
     * manager talks to it.
     */
    fun reset(server: AdServer? = null) {
        AdropManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AdCache.webViews.clear()
        PlayerCache.views.clear()
        server?.let { System.setProperty("adrop.graphql.url", it.graphqlUrl) }
    }

    /**
     * Runs the main looper until the condition holds, or fails after the timeout. Its clock moves
     * with real time, so delayed posts (the 200 ms visibility re-check, animations) run too.
     */
    fun idleUntil(timeoutMs: Long = 10_000, what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets real time pass (java.util.Timer, the background scope) while the main looper runs. */
    fun idleFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
