package adrop.ads

import android.content.Context
import app.ads.AdropManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Sdk

@RunWith(RobolectricTestRunner::class)
class AdropConfigManagerTest {
    @Test
    fun storedUidIsKeptUntilTheAppKeyChanges() {
        Sdk.reset()
        val app = RuntimeEnvironment.getApplication()
        AdropManager.get().context = app
        val prefs = app.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
        val stored = "01HZZZZZZZZZZZZZZZZZZZZZZZ"

        // Same app key as assets/adrop_service.json: the stored uid stays.
        prefs.edit().putString("adrop_uid", stored).putString("adrop_appKey", "test-app-key").commit()
        assertEquals(stored, AdropConfigManager(app).uid)

        // Another app key was stored: a new uid is made and the new key stored.
        prefs.edit().putString("adrop_appKey", "previous-app-key").commit()
        val renewed = AdropConfigManager(app).uid
        assertNotEquals(stored, renewed)
        assertEquals(renewed, prefs.getString("adrop_uid", null))
        assertEquals("test-app-key", prefs.getString("adrop_appKey", null))
    }
}
