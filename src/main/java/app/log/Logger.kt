package app.log

class Logger {

    abstract class Tree {
        private val threadTag = ThreadLocal<String>()

        /** Log a verbose message with optional format args. */
          abstract fun verbose(message: String?, vararg args: Any)

        /** Log a debug message with optional format args. */
          abstract fun debug(message: String?, vararg args: Any)

        /** Log an info message with optional format args. */
          abstract fun info(message: String?, vararg args: Any)

        /** Log an error message with optional format args. */
          abstract fun error(throwable: Throwable?, message: String?, vararg args: Any)
    }

    /**
     * Forest is itself a Tree that forwards every call to each tree in the cache, in array order.
     */
    companion object Forest : Tree() {

        private val trees = ArrayList<Tree>()

        /**
         * Each loop reads this reference once, so a replaced array never affects a dispatch
         * already running; an empty array makes every call a no-op.
         */
        @Volatile
        private var treeCache = emptyArray<Tree>()

        /**
         * Only verbose is exposed as a static method to Java callers; the others go through the
         * companion.
         */
        @JvmStatic
        override fun verbose(message: String?, vararg args: Any) {
            for (tree in treeCache) {
                tree.verbose(message, *args)
            }
        }

        override fun debug(message: String?, vararg args: Any) {
            for (tree in treeCache) {
                tree.debug(message, *args)
            }
        }


        override fun error(throwable: Throwable?, message: String?, vararg args: Any) {
            for (tree in treeCache) {
                tree.error(throwable, message, *args)
            }
        }

        override fun info(message: String?, vararg args: Any) {
            for (tree in treeCache) {
                tree.info(message, *args)
            }
        }
    }
}
