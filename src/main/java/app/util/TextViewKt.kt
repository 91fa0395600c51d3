/*
 * Puts a drawable resource at a TextView's left at intrinsic size, clearing other sides; a null
 * drawable changes nothing.
 */
package app.util

import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun TextView.setLeftDrawable(@DrawableRes drawableRes: Int) {
    val icon = ContextCompat.getDrawable(context, drawableRes)
    if (icon != null) {
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
    }
}
