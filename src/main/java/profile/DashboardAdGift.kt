package profile

/**
 * A gift listed on the profile dashboard.
 */
internal class DashboardAdGift
