/*
 * Base bottom sheet that applies BottomSheetDialogTheme in onCreate and checks isAdded before
 * showing or dismissing, so a show call while already attached does nothing.
 */
package app.picker

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.DalmeVia.ScooterHelper.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class CategoryBottomSheet : BottomSheetDialogFragment() {

    override fun dismiss() {
        // dismissAllowingStateLoss does not throw when dismissing after the host has saved its
        // state.
        if (isAdded) dismissAllowingStateLoss()
    }

    fun showIfNotAdded(manager: FragmentManager?) {
        if (manager != null && !isAdded) {
            show(manager, BottomSheetTag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    companion object {
        const val BottomSheetTag = "BottomSheet"
    }
}
