package app.liveness

// No-op callback.
object UnitResultLambda : Function0<Unit> {

    /**
     * Intentionally does nothing.
     */
    override fun invoke() {
    }
}
