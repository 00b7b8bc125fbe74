/*
 * Callbacks an AdropBanner reports to its owner, each passing that banner.
 */
package io.adrop.ads.banner

import io.adrop.ads.model.AdropErrorCode

interface AdropBannerListener {
    fun onAdReceived(banner: AdropBanner)
    fun onAdClicked(banner: AdropBanner)
    fun onAdImpression(banner: AdropBanner)
    fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode)
}
