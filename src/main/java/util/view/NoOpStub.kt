package util.view

object NoOpStub {
    /**
     * JvmStatic lets Java callers invoke noop() on the class without going through INSTANCE.
     */
    @JvmStatic
    fun noop() {
        // Intentionally does nothing.
    }
}
