/*
 * Hand-written view binding for the main layout, exposing its root, its tab group and its content
 * frame.
 */
package com.ys.peaswalk.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.ys.peaswalk.R

/** The view binding of res/layout/fragment_main.xml. */
class FragmentMainBinding private constructor(val root: LinearLayout) {
    val bottomNavigation: RadioGroup = root.findViewById(R.id.bottom_navigation)
    val flMain: FrameLayout = root.findViewById(R.id.fl_main)

    companion object {
        // Inflates unattached so the returned view is the layout's own root and the cast holds,
        // then attaches it by hand when asked.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentMainBinding(inflater.inflate(R.layout.fragment_main, parent, false) as LinearLayout)
                .also { if (attachToParent) parent?.addView(it.root) }
    }
}
