/*
 * On API 26 and 27 only, an exception passed to f0 is forwarded to the handler returned by
 * Thread's getUncaughtExceptionPreHandler. That method is looked up by reflection once and cached
 * in _preHandler, which holds this instance as a marker until the lookup has run.
 */
package app.threading

import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import coroutines.j0_2

class UncaughtExceptionDelegate : AbstractCoroutineContextElement(j0_2), j0_2 {
    private fun findPreHandler(): Method? {
        val current = _preHandler
        // Any value other than this means the lookup already ran, so its cached result, possibly
        // null, is reused.
        if (current !== this) return current as Method?
        val handler = try {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                    .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
        } catch (t: Throwable) {
            null
        }
        _preHandler = handler
        return handler
    }

    // Holds this instance until the lookup has run, then the found method or null
    @Volatile
    private var _preHandler: Any? = this

    override fun f0(context: CoroutineContext, exception: Throwable) {
        // O..O_MR1 covers API levels 26 and 27; on other levels nothing happens.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.O_MR1) {
            val handler = findPreHandler()?.invoke(null)
            if (handler is Thread.UncaughtExceptionHandler) {
                handler.uncaughtException(Thread.currentThread(), exception)
            }
        }
    }
}
