package coroutines

internal open class JobImpl(parent: Job?) : JobSupport(true), CompletableJob {

    /**
     * This init block must stay above hasParentHandle. Initializers run in declaration order, so
     * the parent is attached before findSupervisor reads parentHandle.
     */
    init {
        initParentJob(parent)
    }

    private val hasParentHandle = findSupervisor()

    /**
     * Computed once at construction, so later changes in ancestor jobs are not reflected here.
     */
    override val handlesException: Boolean get() = hasParentHandle
    override val onCancelComplete: Boolean get() = true

    // Walks up the parent chain; true as soon as an ancestor job handles exceptions itself.
    private fun findSupervisor(): Boolean {
        var parentJob = (parentHandle as? ChildHandleNode)?.job ?: return false
        while (true) {
            if (parentJob.handlesException) return true
            parentJob = (parentJob.parentHandle as? ChildHandleNode)?.job ?: return false
        }
    }
}
