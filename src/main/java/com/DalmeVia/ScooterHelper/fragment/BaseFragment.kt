/*
 * Gives screen fragments shared helpers that reach the hosting MainActivity: category and scooter
 * lists, fragment navigation, toolbar icon changes and resource lookups. Each helper returns an
 * empty result or does nothing when the host is not a MainActivity or the fragment is detached. On
 * activity creation it enables the options menu, hides the keyboard and shows the back icon, so a
 * subclass overriding onActivityCreated must call super first. A nested scroll listener slides a
 * chosen view down while a RecyclerView scrolls forward and brings it back when scrolling stops.
 */
package com.DalmeVia.ScooterHelper.fragment

import android.animation.Animator
import android.content.res.TypedArray
import android.os.Bundle
import android.view.View
import androidx.annotation.ArrayRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.DalmeVia.ScooterHelper.MainActivity
import com.DalmeVia.ScooterHelper.model.CategoryItem
import app.util.hideKeyboard

/**
 * Base fragment providing some common methods
 */

open class BaseFragment : Fragment() {

    val savedCategories: List<CategoryItem>
        get() {
            // Each of these getters returns an empty list when not attached to a MainActivity, and
            // reloads from the activity on every access.
            val activity = mainActivity ?: return ArrayList()

            return activity.loadSavedCategories()
        }

    val gasStationCategories: List<CategoryItem>
        get() {
            val activity = mainActivity ?: return ArrayList()

            return activity.getGasStationCategories()
        }

    val fuelCategories: List<CategoryItem>
        get() {
            val activity = mainActivity ?: return ArrayList()

            return activity.getFuelCategories()
        }

    /**
     * The cast yields null for a host of any other type, and every helper below turns that null
     * into an early return or an empty list.
     */
    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * Unlike mainActivity, this returns the host whatever its type, for places where any activity
     * will do, such as a context for layout managers.
     */
    val hostActivity: FragmentActivity?
        get() = activity

    val savedScooters: List<CategoryItem>
        get() {
            val activity = mainActivity ?: return ArrayList()

            return activity.loadSavedScooters()
        }

    val typeCategories: List<CategoryItem>
        get() {
            val activity = mainActivity ?: return ArrayList()

            return activity.getTypeCategories()
        }

    fun getStringArray(@ArrayRes arrayId: Int): Array<String> {
        // An empty array is returned while detached, so callers need no null check.
        return context?.resources?.getStringArray(arrayId) ?: emptyArray()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This runs before the MainActivity check, so the options menu is enabled for any host.
        setHasOptionsMenu(true) // will display menu, if any

        val activity = mainActivity ?: return

        activity.hideKeyboard()

        activity.showBackIcon()
    }

    // back to main screen
    fun refreshMainScreen() {
        val activity = mainActivity ?: return

        // The return to the main screen goes through the activity's simulateBackPress, not through
        // a fragment change made here.
        activity.simulateBackPress()
    }

    fun isEmptyOrZero(value: String): Boolean {
        // "0" and a lone "." count as empty, but "0.0" does not.
        return value.isEmpty() || value == "0" || value == "."
    }

    fun getTypedArray(@ArrayRes arrayRes: Int): TypedArray? {
        // Null when detached. The caller must recycle the returned TypedArray.
        return context?.resources?.obtainTypedArray(arrayRes)
    }

    /**
     * While detached or hosted elsewhere nothing is shown; otherwise the container value is passed
     * through unchanged to showFragment.
     */
    fun pushFragment(fragment: Fragment, container: Int) {
        val activity = mainActivity ?: return

        activity.showFragment(fragment, container)
    }

    fun hideNavigation() {
        val activity = mainActivity ?: return

        // Its only effect is to ask the activity for the drawer icon, replacing the back icon set
        // in onActivityCreated.
        activity.showDrawerIcon()
    }


    /**
     * Slides targetView 500 px down while the list scrolls forward and back to 0 once scrolling
     * stops.
     */
    protected class ScrollHideListener(private val targetView: View) :
        RecyclerView.OnScrollListener() {
        /**
         * Prevents restarting the hide animation on every onScrolled callback while one is
         * running.
         */
        private var animating = false

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only the idle state is handled, so while dragging or settling the view stays where
            // the hide animation put it.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Starting this cancels a running hide, and onAnimationCancel then clears the
                // flag.
                targetView.animate().translationY(0f).setDuration(200).start()
            }

            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // dy > 0 means the list is moving towards later items. Scrolling back does not hide
            // the view.
            if (!animating && dy > 0)
                // Translation is measured from the view's laid-out position, so 500 moves it 500
                // pixels below where it sits, and 0 restores it. The listener keeps animating true
                // from start until the animation ends or is cancelled.
                targetView.animate().translationY(500f).setDuration(350)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            animating = true
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            animating = false
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            animating = false
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    .start()
        }
    }
}
