/*
 * Adapts a coroutine dispatcher to Executor; dispatcher must be assigned before execute or
 * toString, which otherwise throw.
 */
package coroutines

import java.util.concurrent.Executor
import kotlin.coroutines.EmptyCoroutineContext

internal class DispatchedExecutor : Executor {

    lateinit var dispatcher: CoroutineDispatcher


    override fun execute(runnable: Runnable) {
        dispatcher.dispatch(EmptyCoroutineContext, runnable)
    }

    override fun toString() = dispatcher.toString()
}
