/*
 * Builds a main-thread dispatcher on an async Handler for the main looper. asHandler picks how to
 * create that Handler from the API level and falls back to a plain Handler.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

/**
 * runCatching turns any failure while building it into null.
 */
@JvmField
val mainDispatcher: HandlerDispatcher? = runCatching { HandlerContext(Looper.getMainLooper().asHandler(async = true)) }.getOrNull()

@Volatile
private var choreographer: Choreographer? = null

@VisibleForTesting
fun Looper.asHandler(async: Boolean): Handler {
    if (!async) return Handler(this)
    // API 28 offers a factory for async handlers; older versions go through the three-argument constructor if present
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // createAsync is static, so it is invoked with a null receiver.
        return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this) as Handler
    }
    val constructor = try {
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java,
            Handler.Callback::class.java,
            Boolean::class.java
        )
    } catch (e: NoSuchMethodException) {
        // If the three-argument constructor is absent, a plain synchronous Handler is returned.
        return Handler(this)
    }
    // The final true asks for an async Handler.
    return constructor.newInstance(this, null, true)
}
