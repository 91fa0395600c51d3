/*
 * Deferred value backed by job state: complete passes the value to makeCompleting, and await casts
 * whatever awaitInternal returns back to T.
 */
package coroutines

/**
 * Job-backed [CompletableDeferred] whose value is set by [complete].
 */
internal class CompletableDeferredImpl<T>(parent: Job?) : JobSupport(true),
    CompletableDeferred<T> {

    init {
        initParentJob(parent)
    }

    override val onCancelComplete: Boolean get() = true

    override fun complete(value: T): Boolean {
        return makeCompleting(value)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun await(): T {
        return awaitInternal() as T
    }
}
