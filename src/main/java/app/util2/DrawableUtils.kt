package app.util2

import android.content.Context
import com.DalmeVia.ScooterHelper.R

object DrawableUtils {
    @JvmStatic
    fun getDrawableId(context: Context?, iconFile: String?): Int {
        // The fallback applies only when context is null; an unknown name yields 0 from
        // getIdentifier.
        return context?.resources?.getIdentifier(
            iconFile,
            "drawable", context.packageName
        ) ?: R.drawable.ic_cat_transparent
    }

    @JvmStatic
    fun getDescriptorByName(context: Context?, iconFile: String?): u1.a {
        return u1.b_2.b(getDrawableId(context, iconFile))
    }
}
