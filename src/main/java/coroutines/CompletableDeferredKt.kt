package coroutines

/**
 * Creates an active [CompletableDeferred], optionally attached to [parent].
 */
public fun <T> CompletableDeferred(parent: Job? = null): CompletableDeferred<T> =
    CompletableDeferredImpl(parent)
