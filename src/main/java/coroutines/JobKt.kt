package coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * The returned job is active. When parent is given, it is linked to parent through initParentJob.
 */
fun Job(parent: Job? = null): CompletableJob {
    return JobImpl(parent)
}

/**
 * Does nothing when the context holds no Job.
 */
fun CoroutineContext.cancel(cause: CancellationException? = null) {
    val job = get(Job)
    if (job != null) job.cancel(cause)
}

/**
 * Cancels this job and suspends until it has completed.
 */
suspend fun Job.cancelAndJoin() {
    this.cancel()
    // Joining after cancel waits until the job has actually completed, not just until cancellation
    // was requested.
    return join()
}

/**
 * Ensures that this job is [active][Job.isActive]. If the job is no longer active,
 * throws its [CancellationException].
 */
fun Job.ensureActive() {
    if (!this.isActive) throw this.getCancellationException()
}

/**
 * Ensures that the [Job] of this context, if there is one, is [active][Job.isActive].
 * Does nothing if the context has no job.
 */
fun CoroutineContext.ensureActive() {
    get(Job)?.ensureActive()
}
