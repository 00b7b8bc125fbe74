package support

import android.app.Activity
import android.app.Application
import io.adrop.ads.Adrop
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.AdServer

/**
 * A test against the stand-in ad server: before each test the SDK is initialized afresh
 * (production off) and pointed at the server; `activity` is a plain host activity.
 */
abstract class StandInTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected val server = AdServer().start()
    protected val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun initializeSdk() {
        Sdk.reset(server)
        Adrop.initialize(app, false)
    }

    @After
    fun stopServer() = server.close()
}
