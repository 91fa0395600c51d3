package coroutine.bridge

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.handleCoroutineException

/**
 * Hands a throwable that cannot be delivered to the global error hook. If that hook throws,
 * the throwable goes to the coroutine exception handler of [context]. Cancellations are ignored.
 */
fun reportUncaught(t: Throwable, context: CoroutineContext): Unit {
    // Cancellation is normal coroutine termination, not an error to report.
    if (t is CancellationException) return
    try {
        t7.a.f(t)
    } catch (extra: Throwable) {
        // The hook's own failure stays attached to t, so neither throwable is lost.
        t.addSuppressed(extra)
        handleCoroutineException(context, t)
    }
}
