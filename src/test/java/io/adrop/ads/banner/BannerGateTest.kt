/*
 * Checks two ways a banner load fails before any ad is shown: a device country outside the target
 * list passed to initialize, and an empty unit id. Failure codes are collected from
 * onAdFailedToReceive, and Sdk.reset runs before each test.
 */
package io.adrop.ads.banner

import android.app.Activity
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import support.Sdk

@RunWith(RobolectricTestRunner::class)
class BannerGateTest {
    private val errors = mutableListOf<AdropErrorCode>()
    private val listener = object : AdropBannerListener {
        override fun onAdReceived(banner: AdropBanner) {}
        override fun onAdClicked(banner: AdropBanner) {}
        override fun onAdImpression(banner: AdropBanner) {}
        override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) {
            errors += errorCode
        }
    }

    @Before
    fun setUp() = Sdk.reset()

    @Test
    fun countryOutsideTheTargetListDisablesLoads() {
        // Robolectric's device locale is en-US.
        Adrop.initialize(RuntimeEnvironment.getApplication(), false, arrayOf("KR"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AdropBanner(activity, "banner-unit").apply { listener = this@BannerGateTest.listener }.load()
        Sdk.idleUntil { errors.isNotEmpty() }
        // The device country US is not in the target list of KR, so the load fails with
        // NOT_TARGET_COUNTRY.
        assertEquals(listOf(AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY), errors)
    }

    @Test
    fun emptyUnitIdFailsBeforeAnyRequest() {
        // This test never calls initialize.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        AdropBanner(activity, "").apply { listener = this@BannerGateTest.listener }.load()
        // No wait is needed: errors already holds INVALID_UNIT when load returns.
        assertEquals(listOf(AdropErrorCode.ERROR_CODE_INVALID_UNIT), errors)
    }
}
