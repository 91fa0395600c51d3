package app.threading

import coroutines.e2_2
import coroutines.u0_2

/**
 * Base of the dispatchers that post their work to an Android [android.os.Handler].
 */

sealed class HandlerDispatcher : e2_2(), u0_2
