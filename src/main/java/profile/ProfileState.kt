/*
 * Holds an auth string, an invalidated flag and a mutable gift list.
 */
package profile

internal data class ProfileState(
    val auth: String = "",
    val invalidated: Boolean = false,
    val gifts: ArrayList<DashboardAdGift>,
)
