/*
 * Adapts a coroutine Job to i7.c so that cancel cancels the job.
 */
package coroutine.bridge

import kotlinx.coroutines.Job

class JobCancelHandle(private val job: Job) : i7.c {
    override fun cancel(): Unit { job.cancel() }
}
