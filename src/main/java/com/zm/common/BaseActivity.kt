/*
 * Base for the app's activities. It records the newest one in activity for the router and helpers,
 * and publishes activity results and restarts as events. Back presses go to the current fragment
 * first, then the router stack, then the default.
 */
package com.zm.common

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zm.common.livedata.ActivityResult
import com.zm.common.livedata.HotStartLiveData
import com.zm.common.livedata.OnActivityResultLiveData
import com.zm.common.router.KueRouter

open class BaseActivity : AppCompatActivity() {

    companion object {
        lateinit var activity: BaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate, so subclasses call KueRouter.forward only after it.
        activity = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        OnActivityResultLiveData.value = ActivityResult(requestCode, resultCode, data)
    }

    override fun onRestart() {
        super.onRestart()
        HotStartLiveData.value = true
    }

    override fun onBackPressed() {
        if ((KueRouter.currentFragment as? BaseFragment)?.onBackPressed() == true) return
        if (!KueRouter.back()) super.onBackPressed()
    }
}
