/*
 * Zero-argument callback whose invoke does nothing and returns Unit.
 */
package app.liveness

// No-op callback.
object NoOpCallback : Function0<Unit> {

    override fun invoke() {
    }
}
