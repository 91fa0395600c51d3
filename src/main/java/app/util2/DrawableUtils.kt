/*
 * Resolves drawable resource ids by name and wraps them as map BitmapDescriptors.
 */
package app.util2

import android.content.Context
import com.DalmeVia.ScooterHelper.R
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

object DrawableUtils {
    @JvmStatic
    fun getDrawableId(context: Context?, iconFile: String?): Int {
        // The ic_cat_transparent fallback is used only when the context or its resources are null;
        // otherwise getIdentifier's result is returned as is.
        return context?.resources?.getIdentifier(
            iconFile,
            "drawable", context.packageName
        ) ?: R.drawable.ic_cat_transparent
    }

    @JvmStatic
    fun getDescriptorByName(context: Context?, iconFile: String?): BitmapDescriptor {
        return BitmapDescriptorFactory.fromResource(getDrawableId(context, iconFile))
    }
}
