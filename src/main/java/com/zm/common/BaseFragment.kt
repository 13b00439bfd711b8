package com.zm.common

import androidx.fragment.app.Fragment
import com.zm.common.router.KueRouter

open class BaseFragment : Fragment() {

    private var firstVisible = true

    val router get() = KueRouter

    /** Runs once, the first time the fragment is resumed and not hidden. */
    open fun onFragmentFirstVisible() {}

    /** True when the fragment has handled the back press. */
    open fun onBackPressed(): Boolean = false

    override fun onResume() {
        super.onResume()
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    private fun checkFirstVisible() {
        if (firstVisible && isResumed && !isHidden) {
            firstVisible = false
            onFragmentFirstVisible()
        }
    }
}
