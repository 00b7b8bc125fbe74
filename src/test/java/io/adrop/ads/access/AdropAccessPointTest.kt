/*
 * Drives an access point view through its startup animation and first tap in a Robolectric
 * activity. After initialize, the test checks the title and a zero profit text. It then waits for
 * the profile to replace the logo and for the view to shrink. Finally it taps twice and checks
 * that only the first tap starts the wallet activity, with its slide-up transition.
 */
package io.adrop.ads.access

import android.app.Activity
import android.view.View
import activity.BaseActivity
import android.content.Intent
import io.adrop.ads.Adrop
import io.adrop.ads.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.Sdk

@RunWith(RobolectricTestRunner::class)
class AdropAccessPointTest {
    @Before
    fun setUp() = Sdk.reset()

    @Test
    fun showsProfitPlaysTheIntroAndOpensTheWalletOnce() {
        Adrop.initialize(RuntimeEnvironment.getApplication(), false)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val point = AdropAccessPoint(activity, null)
        activity.setContentView(point)

        assertEquals(activity.getString(R.string.adrop_access_point_my_data_profit), point.titleView.text)
        assertEquals(activity.getString(R.string.adrop_access_point_my_data_profit_format, "0"), point.profitView.text)

        // The logo scales out after 1 s, and 350 ms later the profile replaces it.
        Sdk.idleUntil(what = "the profile") { point.profileView.visibility == View.VISIBLE }
        assertEquals(View.GONE, point.logoView.visibility)
        // When the profile's scale-in ends, the access point shrinks to 40 dp.
        val inner = point.findViewById<View>(R.id.adrop_access_point)
        // 40 dp converted to pixels: density 1.0 gives 40 and 2.0 gives 80, and toInt drops any
        // fraction.
        val target = (40 * activity.resources.displayMetrics.density).toInt()
        Sdk.idleUntil(what = "the shrink") { inner.layoutParams.width == target }

        point.performClick()
        // nextStartedActivity also removes the intent from the shadow's queue, so the null check
        // after the second tap sees only intents started since this call.
        val wallet = shadowOf(activity).nextStartedActivity
        assertEquals(BaseActivity::class.java.name, wallet.component!!.className)
        // Masking with the flag checks that CLEAR_TOP is set whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, wallet.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        assertEquals(R.anim.adrop_wallet_slide_up, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        // A second tap within 500 ms is ignored.
        point.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
