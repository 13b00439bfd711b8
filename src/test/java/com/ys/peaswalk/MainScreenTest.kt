/*
 * Robolectric tests of the main screen: routing and back, tabs, the exit dialog, push routes, the
 * permission and battery chain, DialogPool order and LoginObserver.
 */
package com.ys.peaswalk

import android.Manifest
import android.app.*
import android.content.Intent
import android.graphics.*
import android.provider.Settings
import android.webkit.WebView
import android.widget.*
import androidx.fragment.app.DialogFragment
import com.ys.peaswalk.component.*
import com.zm.common.router.KueRouter
import com.zm.common.util.*
import com.zm.king.HwHomeDetailFragment
import component.BackDialog
import configs.Constants
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainScreenTest.DeviceWallpaper::class])
class MainScreenTest : AppTestBase() {

    /** The device's wallpaper: Robolectric's own shadow can't load on SDK 35. */
    @Implements(WallpaperManager::class)
    class DeviceWallpaper {
        /**
         * Records the bitmap instead of changing any wallpaper, and returns a nonzero id.
         */
        @Implementation
        fun setBitmap(bitmap: Bitmap, crop: Rect?, backup: Boolean, which: Int) = 1.also { wallpaper = bitmap }

        companion object {
            /**
             * Static, so the test can read what setWallpaper passed in.
             */
            var wallpaper: Bitmap? = null
        }
    }

    @Test
    fun launchShowsMainFragmentAndBackReturnsToIt() {
        val main = launch()
        // TaskFragment goes on top, and the main fragment is hidden.
        KueRouter.forward("/module_task/index")
        idle()
        assertTrue(KueRouter.currentFragment is TaskFragment)
        // The back press reaches the router, which pops the top route and shows the main fragment
        // again.
        controller.get().onBackPressed()
        idle()
        assertTrue(KueRouter.currentFragment == main && !main.isHidden)
    }

    @Test
    fun tabsBuiltAndSwitched() {
        val main = launch()
        val navigation = main.requireView().findViewById<RadioGroup>(R.id.bottom_navigation)
        assertEquals(listOf("成语闯关", "任务"), (0..1).map { (navigation.getChildAt(it) as RadioButton).text })
        // sortedBy puts false before true, so the non-task fragment comes before TaskFragment.
        val (quiz, task) = main.childFragmentManager.fragments.sortedBy { it is TaskFragment }
        assertTrue(quiz is HwHomeDetailFragment && !quiz.isHidden && task.isHidden)
        // check selects the button whose id is 1, here the task tab; the switch should reload its
        // WebView once.
        navigation.check(1)
        idle()
        assertTrue(quiz.isHidden && !task.isHidden)
        assertEquals(1, shadowOf(task.view as WebView).reloadInvocations)
    }

    @Test
    fun exitDialogOnceThenToast() {
        val main = launch()
        // The first back press shows BackDialog tagged "back", which stores today as used.
        controller.get().onBackPressed()
        idle()
        (main.childFragmentManager.findFragmentByTag("back") as BackDialog).dismiss()
        idle()
        // A second back press on the same day shows no dialog, only a toast.
        controller.get().onBackPressed()
        idle()
        assertNull(main.childFragmentManager.findFragmentByTag("back"))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pushRouteSwitchesTab() {
        val main = launch(Intent().putExtra("push", "/module_task/index"))
        // Polled because the switch happens through posted work; intentKey back at "none" shows
        // the push route was consumed.
        idleUntil { main.requireView().findViewById<RadioGroup>(R.id.bottom_navigation).checkedRadioButtonId == 1 }
        assertEquals("none", Constants.intentKey)
    }

    @Test
    fun permissionChainEndsWithWallpaper() {
        launch()
        val activity = shadowOf(controller.get())
        val request = activity.lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE), request.requestedPermissions)
        val hint = ShadowDialog.getLatestDialog()
        // -1 denies the request; the hint closes and the chain moves on.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertFalse(hint.isShowing)
        idle()
        // Next, skipping battery optimisation is requested for result.
        val battery = activity.nextStartedActivityForResult
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.action)
        // An OK result leads to the wallpaper being set and a dialog being shown.
        activity.receiveResult(battery.intent, Activity.RESULT_OK, null)
        idle()
        assertNotNull(DeviceWallpaper.wallpaper)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun phoneStateNotAskedInsideRetryWindow() {
        // Marking the last ask as now holds back the phone-state request, so launch goes straight
        // to the battery request.
        Constants.PERMISSION_PHONE_STATE_TIME = System.currentTimeMillis()
        launch()
        val activity = shadowOf(controller.get())
        assertNull(activity.lastRequestedPermission)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, activity.nextStartedActivityForResult.intent.action)
    }

    @Test
    fun dialogPoolShowsHighestPriorityThenNext() {
        val manager = launch().childFragmentManager
        val (first, low, high) = List(3) { DialogFragment() }
        val pool = DialogPoolManager.create("test")
        // Priorities 3, 1 and 2: the first dialog shows at once because the pool is idle.
        listOf(first to 3, low to 1, high to 2).forEach { pool.put(DialogPool.PriorityDialog(it.first, "d${it.second}", manager, it.second)) }
        idle()
        assertTrue(first.isAdded && !low.isAdded && !high.isAdded)
        // Its destruction shows the highest waiting dialog, priority 2, while priority 1 keeps
        // waiting.
        first.dismiss()
        idle()
        assertTrue(high.isAdded && !low.isAdded)
        // Clears the queue, so the low-priority dialog never shows.
        DialogPoolManager.destroy("test")
    }

    @Test
    fun loginObserverGivesPendingRouteOnlyWhenLoggedIn() {
        // intentKey is "none", so nothing is pending even when logged in.
        assertNull(LoginObserver().onChangeAction(true))
        Constants.intentKey = "push"
        Constants.intentValue = "/module_task/index"
        assertNull(LoginObserver().onChangeAction(false))
        assertEquals("/module_task/index", LoginObserver().onChangeAction(true))
        // Constants is process-wide, so the key is restored for later tests.
        Constants.intentKey = "none"
    }
}
