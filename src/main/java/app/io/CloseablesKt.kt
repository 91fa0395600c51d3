/*
 * Closes a nullable resource; when there is a prior cause, any close error is caught and passed
 * with it to v7.a.a.
 */
package app.io

import java.io.Closeable

public fun Closeable?.closeFinally(cause: Throwable?): Unit = when {
    this == null -> Unit
    cause == null -> close()
    else -> try {
        close()
    } catch (closeException: Throwable) {
        v7.a.a(cause, closeException)
    }
}
