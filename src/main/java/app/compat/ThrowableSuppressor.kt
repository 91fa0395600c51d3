/*
 * Adds exception to cause as suppressed when the SDK is at least 19; otherwise both go to the
 * superclass.
 */
package app.compat

open class ThrowableSuppressor : z7.a() {
    private object SdkVersion {
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT").get(null) as? Int ?: -1
        } catch (e: Throwable) {
            null
        }
            .takeIf { it != null && it > 0 }
    }

    /**
     * A null sdkInt, from a failed lookup or a non-positive value, passes every check.
     */
    private fun isSdkAtLeast(sdk: Int) = SdkVersion.sdkInt == null || SdkVersion.sdkInt >= sdk

    override fun a(cause: Throwable, exception: Throwable) = when {
        isSdkAtLeast(19) -> {
            cause.addSuppressed(exception)
        }
        else -> super.a(cause, exception)
    }
}
