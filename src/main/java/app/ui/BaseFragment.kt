/*
 * Gives fragments a shared base that forwards header, progress-bar, back and fragment-replacement
 * requests to the hosting MainActivity. It also tracks an activity-scoped view model and several
 * text fields. When the fragment is detached or hosted by another activity, each forwarding helper
 * does nothing. A nested listener slides a bottom view away while a list scrolls and brings it
 * back when scrolling stops.
 */
package app.ui

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.util.hideKeyboard
import app.util2.IntentHelper
import app.viewmodel.MainViewModel
import com.DalmeVia.ScooterHelper.ui.MainActivity

open class BaseFragment : Fragment() {

    /**
     * Scoped to the host activity, so fragments of the same activity get one shared MainViewModel.
     */
    val viewModel by activityViewModels<MainViewModel>()

    fun setHeaderTitle(@StringRes title: Int?) {
        getActivityOrNull()?.setHeaderTitle(title)
    }

    fun showProgressBar() {
        getActivityOrNull()?.showProgressBar()
    }

    fun hideProgressBar() {
        getActivityOrNull()?.hideProgressBar()
    }

    /**
     * Goes back by simulating a back press, so where it lands depends on the activity's back
     * stack.
     */
    fun showMainPage() {
        getActivityOrNull()?.simulateBackPress()
    }


    /**
     * Only hides the keyboard through the host activity; nothing here changes the action bar.
     */
    fun updateActionBar() {
        getActivityOrNull()?.also {
            hideKeyboard(it)
        }
    }

    fun replaceFragment(fragment: Fragment, position: Int) {
        getActivityOrNull()?.replaceFragmentNoBackStack(fragment, position)
    }

    fun startMainActivity(context: Context?) {
        context ?: return
        IntentHelper.startActivity(context, MainActivity::class.java)
    }

    /**
     * The as? cast returns null when there is no activity or it is not a MainActivity.
     */
    fun getActivityOrNull(): MainActivity? {
        return activity as? MainActivity
    }

    var toolbarTitle: String? = null

    var toolbarSubtitle: String? = null

    var searchText: String = ""

    var footerText: String = ""

    var headerText: String = ""

    var buttonText: String = ""

    var statusText: String = ""

    var hintText: String = ""

    var detailText: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        updateActionBar()
    }

    // 滑動時隱藏底部VIEW
    // 原理是底部顯示出現與消失兩種動畫
    protected class ScrollHideListener(private val view: View) : RecyclerView.OnScrollListener() {
        /**
         * Set by the hide animation's callbacks so repeated onScrolled calls do not restart a
         * running hide.
         */
        private var isAnimating = false

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only positive dy, a scroll toward later content, hides the view, moving it 500
            // pixels down over 350 ms.
            if (!isAnimating && dy > 0) {
                // 向下滑動，執行隱藏動畫
                view.animate()
                        .translationY(500f)
                        .setDuration(350)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                isAnimating = true
                            }
                            override fun onAnimationEnd(animation: Animator) {
                                isAnimating = false
                            }
                            override fun onAnimationCancel(animation: Animator) {
                                isAnimating = false
                            }

                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        .start()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Every scroll that stops slides the view back to its resting place in 200 ms,
            // whatever the direction.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 當滾動停止時，執行顯示動畫
                view.animate()
                        .translationY(0f)
                        .setDuration(200)
                        .start()
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    // 判斷字串是否為空、"0" 或 "."
    fun isBlankOrZero(str: String): Boolean {
        // For example, "" and "." return true, while "0.0" and " " return false.
        return str.isEmpty() || str == "0" || str == "."
    }

}
