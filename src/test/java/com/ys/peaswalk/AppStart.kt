/*
 * Smoke run: starts MainActivity under Robolectric, then prints every visible, non-empty text on
 * the screen.
 */
package com.ys.peaswalk

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The device's part: starts the app, lets the screen settle and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Gives every media source default info so that a MediaPlayer can be created under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // 30 rounds of draining the main looper and sleeping 100 ms, about 3 s in all, give
        // background work and posted tasks time to finish.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        println("== screen")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it)) }
    }
}
