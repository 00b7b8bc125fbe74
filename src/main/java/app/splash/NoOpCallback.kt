/*
 * Serves as a callback that does nothing when the download finishes.
 */
package app.splash

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
