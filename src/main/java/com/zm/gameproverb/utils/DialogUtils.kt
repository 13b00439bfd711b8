/*
 * Builds and shows a dialog holding the given view pinned to the top, or returns null when there
 * is no activity.
 */
package com.zm.gameproverb.utils

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View

object DialogUtils {

    fun createDialog(activity: Activity?, view: View): Dialog? {
        activity ?: return null
        return Dialog(activity).apply {
            setContentView(view)
            window?.setGravity(Gravity.TOP)
            show()
        }
    }
}
