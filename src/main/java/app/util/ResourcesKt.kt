/*
 * Converts pixels to dp by dividing by density, truncating toward zero.
 */
package app.util

import android.content.res.Resources

fun Resources.pxToDp(px: Int): Int =
        (px / displayMetrics.density).toInt()
