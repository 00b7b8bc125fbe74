package io.adrop.ads.nativeAd

/**
 * The advertiser profile of a native ad: its logo URL, its name and the link it opens.
 */
data class AdropNativeAdProfile(
    val displayLogo: String,
    val displayName: String,
    val link: String
)
