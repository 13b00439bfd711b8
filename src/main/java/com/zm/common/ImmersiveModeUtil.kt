/*
 * Window helpers for full-screen mode and the status bar's look.
 */
package com.zm.common

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object ImmersiveModeUtil {

    fun quitFullScreen(activity: Activity) = activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    fun setStatusBarTransparent(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** Dark mode draws the status bar's icons dark. */
    fun setStatusBarDarkMode(activity: Activity, dark: Boolean) {
        val view = activity.window.decorView
        val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Only the light-status-bar bit is set or cleared; or and and-with-inverse leave every
        // other visibility flag as it was.
        view.systemUiVisibility = if (dark) view.systemUiVisibility or light else view.systemUiVisibility and light.inv()
    }
}
