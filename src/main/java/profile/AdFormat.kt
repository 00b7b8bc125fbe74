package profile

/**
 * Ad formats; the ordinal is the server's integer format.
 */
enum class AdFormat {
    BANNER,
    IMAGE,
    INTERSTITIAL,
    REWARDED,
    POPUP_CENTER,
    POPUP_BOTTOM,
    NULL
}
