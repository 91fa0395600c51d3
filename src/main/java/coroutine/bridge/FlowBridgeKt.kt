/*
 * Exposes a kotlinx Flow as f7 types. toPublisher wraps the reactive-streams publisher from
 * asPublisher. toObservable collects the flow in its own coroutine for each emitter and forwards
 * every value to onNext.
 */
package coroutine.bridge

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asPublisher

fun <T : Any> toPublisher(flow: Flow<T>, context: CoroutineContext = EmptyCoroutineContext): f7.c<T> {
    return f7.c.c(flow.asPublisher(context))
}

fun <T : Any> toObservable(flow: Flow<T>, context: CoroutineContext = EmptyCoroutineContext): f7.g_2<T> {
    fun f7.h_2<T>.collectToEmitter(): Unit {
        // Unconfined runs the collection on the calling thread until it first suspends. A
        // dispatcher in context replaces it because plus keeps the right-hand element.
        val job = GlobalScope.launch(Dispatchers.Unconfined.plus(context), CoroutineStart.ATOMIC) {
            try {
                flow.collect(object : FlowCollector<T> {
                    override suspend fun emit(value: T): Unit {
                        this@collectToEmitter.onNext(value)
                    }
                })
                a()
            } catch (t: Throwable) {
                if (t !is CancellationException) {
                    // A cancellation calls a() just as normal completion does.
                    if (!c(t)) reportUncaught(t, coroutineContext)
                } else {
                    a()
                }
            }
        }
        d(JobCancelHandle(job))
    }
    return f7.g_2.b<T> { emitter -> emitter.collectToEmitter() }
}
