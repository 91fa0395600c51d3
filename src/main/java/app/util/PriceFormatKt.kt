/*
 * Builds a dollar-prefixed price string, scaling large amounts to thousands with a unit suffix.
 */
package app.util

import android.content.Context
import app.util2.DisplayUtils
import com.DalmeVia.ScooterHelper.R

fun formatPriceWithUnit(price: Float, context: Context?): String {
    val priceText: Float
    val unitText: String

    // Only above 1,000,000: 2,000,000 becomes 2000 plus the kilo unit; a null context leaves the
    // unit empty, and exactly 1,000,000 stays unscaled.
    if (price > 1_000_000f) {
        priceText = price / 1_000f
        unitText = context?.getString(R.string.main_unit_kilo) ?: ""
    } else {
        priceText = price
        unitText = ""
    }

    return "$%s%s".format(DisplayUtils.formatFloat(priceText), unitText)
}
