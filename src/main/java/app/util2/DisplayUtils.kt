/*
 * Converts dp to pixels and formats numbers with at most two decimals.
 */
package app.util2

import android.content.Context
import java.text.DecimalFormat

object DisplayUtils {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        // The factor is densityDpi/160 and the result is truncated: 10dp at 480 dpi gives 30px.
        return (dp * (context.resources.displayMetrics.densityDpi / 160f)).toInt()
    }

    @JvmStatic
    fun formatDouble(value: Double): String {
        // "#.##" drops trailing zeros, so 2.0 gives "2" and 1.50 gives "1.5".
        return DecimalFormat("#.##").format(value)
    }

    @JvmStatic
    fun formatFloat(value: Float): String {
        return DecimalFormat("#.##").format(value.toDouble())
    }
}
