package coroutines

import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.scheduling.Task
import kotlin.coroutines.Continuation

/**
 * Task that resumes its [delegate] continuation with the state returned by [takeState].
 */
internal abstract class DispatchedTask<in T>(
    @JvmField public var resumeMode: Int
) : Task() {
    /**
     * The continuation this task resumes.
     */
    public abstract val delegate: Continuation<T>

    /**
     * Returns [state] as the successful result.
     */
    @Suppress("UNCHECKED_CAST")
    public open fun <T> getSuccessfulResult(state: Any?): T = state as T

    /**
     * Returns the failure cause held by [state], or null if it did not complete exceptionally.
     */
    public open fun getExceptionOrNull(state: Any?): Throwable? =
        (state as? CompletedExceptionally)?.cause

    /**
     * Called when the job was no longer active when the task ran, with its cancellation [cause].
     */
    public open fun handleCancellation(state: Any?, cause: Throwable?) {}

    /**
     * Resumes the continuation under its thread context. Any throwable from resuming is caught and
     * then reported together with any failure from afterTask, so it is never rethrown to the
     * worker thread.
     */
    final override fun run() {
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            val delegate = delegate as DispatchedContinuation<T>
            val continuation = delegate.continuation
            val countOrElement = delegate.countOrElement
            val context = continuation.context
            // Context elements are installed here and restored in the finally below, so
            // thread-local values from this coroutine do not carry over into later work on this
            // thread.
            val oldValue = updateThreadContext(context, countOrElement)
            val undispatchedCompletion =
                if (oldValue !== NO_THREAD_ELEMENTS) continuation.updateUndispatchedCompletion(context, oldValue) else null
            try {
                val state = takeState()
                val exception = getExceptionOrNull(state)
                // Cancellation is checked only in cancellable modes and only when the state is not
                // already a failure. An exceptional state is delivered unchanged.
                val job = if (exception == null && resumeMode.isCancellableMode) continuation.context[Job] else null
                // If the job stopped being active while the task was queued, a successful state is
                // dropped and the continuation resumes with the job's cancellation exception
                // instead.
                if (job != null && !job.isActive) {
                    val cause = job.getCancellationException()
                    handleCancellation(state, cause)
                    continuation.resumeWith(Result.failure(cause))
                } else {
                    if (exception != null) {
                        continuation.resumeWith(Result.failure(exception))
                    } else {
                        continuation.resumeWith(Result.success(getSuccessfulResult<T>(state)))
                    }
                }
            } finally {
                // When an undispatched completion holds the saved context, the context is restored
                // here only if clearThreadContext returns true.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    restoreThreadContext(context, oldValue)
                }
            }
        } catch (e: Throwable) {
            fatalException = e
        } finally {
            // afterTask always runs, even after a failed resume. Its own failure is captured here
            // rather than thrown, so both failures can be reported.
            val result = runCatching { taskContext.afterTask() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }

    /*
     * Reports an exception thrown while running the task or by `afterTask`
     * as a CoroutinesInternalError to the coroutine exception handler.
     */
    public fun handleFatalException(exception: Throwable?, finallyException: Throwable?) {
        if (exception === null && finallyException === null) return
        if (exception !== null && finallyException !== null) {
            // When both steps failed, the afterTask failure becomes suppressed on the run failure,
            // and the run failure is the reported cause.
            exception.addSuppressed(finallyException)
        }

        val reason = exception ?: finallyException
        val message = "Fatal exception in coroutines machinery for $this. " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers"
        val e = CoroutinesInternalError(message, reason!!)
        handleCoroutineException(delegate.context, e)
    }

    /**
     * Supplies the state to resume with. run and resume each call it once.
     */
    public abstract fun takeState(): Any?
}
