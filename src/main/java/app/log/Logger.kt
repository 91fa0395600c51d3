package app.log

import android.util.Log

class Logger {

    abstract class Tree {
        private val threadTag = ThreadLocal<String>()

        /** Log a verbose message with optional format args. */
          abstract fun verbose(message: String?, vararg args: Any?)

        /** Log a debug message with optional format args. */
          abstract fun debug(message: String?, vararg args: Any?)

        /** Log an info message with optional format args. */
          abstract fun info(message: String?, vararg args: Any?)

        /** Log an error message with optional format args. */
          abstract fun error(throwable: Throwable?, message: String?, vararg args: Any?)

        /** Log a warning message with optional format args. */
          abstract fun warn(message: String?, vararg args: Any?)
    }

    /** Writes to Android's log under the tag "ScooterHelper"; ScooterHelperApp plants it. */
    class DebugTree : Tree() {
        private fun text(message: String?, args: Array<out Any?>) =
            if (args.isEmpty()) message ?: "" else String.format(message ?: "", *args)

        override fun verbose(message: String?, vararg args: Any?) { Log.v("ScooterHelper", text(message, args)) }
        override fun debug(message: String?, vararg args: Any?) { Log.d("ScooterHelper", text(message, args)) }
        override fun info(message: String?, vararg args: Any?) { Log.i("ScooterHelper", text(message, args)) }
        override fun warn(message: String?, vararg args: Any?) { Log.w("ScooterHelper", text(message, args)) }
        override fun error(throwable: Throwable?, message: String?, vararg args: Any?) { Log.e("ScooterHelper", text(message, args), throwable) }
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

        /** Adds a tree; every call then reaches it. */
        @JvmStatic
        fun plant(tree: Tree) {
            synchronized(trees) {
                trees.add(tree)
                treeCache = trees.toTypedArray()
            }
        }

        /** Every level is exposed as a static method to Java callers. */
        @JvmStatic
        override fun verbose(message: String?, vararg args: Any?) {
            for (tree in treeCache) {
                tree.verbose(message, *args)
            }
        }

        @JvmStatic
        override fun debug(message: String?, vararg args: Any?) {
            for (tree in treeCache) {
                tree.debug(message, *args)
            }
        }


        @JvmStatic
        override fun error(throwable: Throwable?, message: String?, vararg args: Any?) {
            for (tree in treeCache) {
                tree.error(throwable, message, *args)
            }
        }

        @JvmStatic
        override fun info(message: String?, vararg args: Any?) {
            for (tree in treeCache) {
                tree.info(message, *args)
            }
        }

        @JvmStatic
        override fun warn(message: String?, vararg args: Any?) {
            for (tree in treeCache) {
                tree.warn(message, *args)
            }
        }

        /** An error without a throwable. */
        @JvmStatic fun error(message: String?, vararg args: Any?) = error(null as Throwable?, message, *args)
    }
}
