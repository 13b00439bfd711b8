/*
 * Registers the app's route table at start-up; the paths added to KueRouter.routes are what
 * KueRouter.forward and KueRouter.service later resolve.
 */
package app

import android.app.Application
import com.ys.peaswalk.component.MainFragment
import com.ys.peaswalk.component.MainService
import com.ys.peaswalk.component.TaskFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.king.HwHomeDetailFragment
import configs.APP_MAIN

class MyApplication : Application() {

    companion object {
        fun isMainProcess(): Boolean = getProcessName() == Kue.kue.packageName
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else, because isMainProcess and other readers of Kue.kue throw
        // while it is unset.
        Kue.kue = this
        KueRouter.routes += mapOf(
            APP_MAIN to MainFragment::class.java,
            "/module_flavors/homedetail" to HwHomeDetailFragment::class.java,
            "/module_task/index" to TaskFragment::class.java,
            "/main/service" to MainService::class.java,
        )
    }
}
