package profile

/**
 * Ad lifecycle events. An event's name is what reaches the server.
 */
enum class AdEventType {
    VALID,
    INVALID,
    AD_REQ,
    CLOSE,
    OPEN,
    OPEN_INVALID,
    AD_IMPR,
    AD_CLICK,
    AD_TRY
}
