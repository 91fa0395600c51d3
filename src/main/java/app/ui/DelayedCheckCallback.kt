package app.ui

import app.util2.Clock

internal class DelayedCheckCallback(
    private val startTime: Long,
    private val owner: MainFragment
) : (Long?) -> Unit {
    override fun invoke(value: Long?) {
        // No timestamp means no check.
        if (value == null) return
        val elapsed = Clock.elapsedSince(value)
        // Only run when the value lies after startTime and below the limit
        if (elapsed >= Clock.limit()) return
        // Requires elapsed above startTime: with startTime 5, elapsed 5 is skipped and 6 runs.
        if (startTime + 1 > elapsed) return
        owner.runCheck()
    }
}
