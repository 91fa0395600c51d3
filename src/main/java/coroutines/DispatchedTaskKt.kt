package coroutines

import kotlinx.coroutines.internal.DispatchedContinuation
import kotlinx.coroutines.internal.NO_THREAD_ELEMENTS
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation

// Resume modes 1 and 2 are cancellable; mode 2 is also reusable.
internal val Int.isCancellableMode get() = this == 1 || this == 2

/**
 * Mode 2 counts as both reusable and cancellable.
 */
internal val Int.isReusableMode get() = this == 2

/**
 * Dispatches this task through the dispatcher of its continuation, or resumes it in place.
 * Mode 4 always resumes without dispatching.
 */
internal fun <T> DispatchedTask<T>.dispatch(mode: Int) {
    val delegate = this.delegate
    val undispatched = mode == 4
    // Direct dispatch is used only when the requested mode's cancellability matches resumeMode,
    // because run() decides whether to check cancellation from resumeMode. Every other case
    // resumes in place without that check.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == resumeMode.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.dispatcher
        val context = delegate.context
        // When the dispatcher declines to dispatch, the task runs on the current thread through
        // its event loop.
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            resumeUnconfined()
        }
    } else {
        // undispatched, not a dispatched continuation, or a different cancellable mode
        resume(delegate, undispatched)
    }
}

/**
 * Resumes [delegate] with the state of this task. When [undispatched], the wrapped
 * continuation is resumed in place under its thread context.
 */
internal fun <T> DispatchedTask<T>.resume(delegate: Continuation<T>, undispatched: Boolean) {
    // This resume never checks for cancellation.
    val state = takeState()
    val cause = getExceptionOrNull(state)
    val result = if (cause != null) Result.failure<T>(cause) else Result.success(getSuccessfulResult<T>(state))
    if (undispatched) {
        // Precondition: when undispatched is set, delegate must be a DispatchedContinuation, or
        // this cast throws ClassCastException.
        val dispatchedContinuation = delegate as DispatchedContinuation<T>
        val continuation = dispatchedContinuation.continuation
        val countOrElement = dispatchedContinuation.countOrElement
        val context = continuation.context
        val oldValue = updateThreadContext(context, countOrElement)
        val undispatchedCompletion =
            if (oldValue !== NO_THREAD_ELEMENTS) continuation.updateUndispatchedCompletion(context, oldValue) else null
        try {
            dispatchedContinuation.continuation.resumeWith(result)
        } finally {
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}

private fun <T> DispatchedTask<T>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    if (eventLoop.isUnconfinedLoopActive) {
        // An unconfined loop is already running on this thread: queue the task there
        eventLoop.dispatchUnconfined(this)
    } else {
        // While this count is held, a nested unconfined resume on this thread takes the queueing
        // branch above. The loop below then drains those resumes in order.
        eventLoop.incrementUseCount(true)
        try {
            resume(delegate, true)
            while (eventLoop.processUnconfinedEvent()) { /* empty while */
            }
        } catch (e: Throwable) {
            // Failures from the first resume or from draining are reported as fatal and are not
            // rethrown to the caller.
            handleFatalException(e, null)
        } finally {
            // The count is released even after a failure, so the thread does not keep claiming an
            // active unconfined loop.
            eventLoop.decrementUseCount(true)
        }
    }
}
