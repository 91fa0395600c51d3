/*
 * b() returns i8.a() when the SDK is at least 34; otherwise it returns the inherited
 * ThrowableSuppressor result.
 */
package app.platform

import app.compat.ThrowableSuppressor
import h8.c

open class PlatformFactory : ThrowableSuppressor() {
    private object SdkVersion {
        /**
         * A reflection failure gives null; a non-Int or non-positive value also becomes null
         * through takeIf.
         */
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT").get(null) as? Int ?: -1
        } catch (e: Throwable) {
            null
        }
            .takeIf { it != null && it > 0 }
    }

    private fun isSdkAtLeast(sdk: Int) = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= sdk

    override fun b(): c = when {
        isSdkAtLeast(34) -> i8.a()
        else -> super.b()
    }
}
