package app.util

/**
 * Simple two-slot value tracker for comparing the current and previous integer value.
 */
object ValueTracker {
    @JvmStatic
    var currentValue = 0
        private set

    @JvmStatic
    var previousValue = 0
        private set

    /** Pushes a new value and shifts the current to previous. */
    @JvmStatic
    fun pushValue(value: Int) {
        // Both start at 0; pushing 5 then 7 leaves previous = 5 and current = 7.
        previousValue = currentValue
        currentValue = value
    }
}
