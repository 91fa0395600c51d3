/*
 * Suspends a coroutine until a source delivers a value. awaitSingle subscribes an observer whose
 * onSuccess resumes the continuation, and it passes the g7.a it receives to disposeOnCancel.
 */
package coroutine.bridge

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> awaitSingle(source: f7.n_2<T>, ): T = suspendCancellableCoroutine { cont ->
    val observer = object : f7.m<T> {
        override fun onSuccess(value: T) {
            cont.resume(value)
        }
        override fun b(disposable: g7.a) {
            disposeOnCancel(cont, disposable)
        }
    }
    source.a(observer)
}

suspend fun <T> awaitPublisher(source: f7.f_2<T>, ): T = awaitSubscription(source)

suspend fun <T> awaitSubscription(source: f7.f_2<T>, ): T = suspendCancellableCoroutine {
     source.a(object : f7.e_2<T> {})
}


// Disposes the subscription once the waiting continuation is cancelled
fun disposeOnCancel(cont: CancellableContinuation<*>, disposable: g7.a, ): Unit {
	// A continuation accepts only one invokeOnCancellation handler, and a second registration
	// throws IllegalStateException.
	cont.invokeOnCancellation { disposable.dispose() }
}
