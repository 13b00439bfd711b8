/*
 * Bridges routing to the main fragment. MainService is reached through KueRouter.service and
 * forwards tab calls to the fragment tagged APP_MAIN, while LoginObserver and routerPush read the
 * pending push route kept in Constants.
 */
package com.ys.peaswalk.component

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.APP_MAIN
import configs.Constants
import configs.pushJumpRouterByUrl
import service.OnBottomNavigationSelected

@Route(path = "/main/service")
class MainService : OnBottomNavigationSelected {

    /**
     * KueRouter.forward tags each added fragment with its path, so APP_MAIN finds the main
     * fragment; when it is absent, both methods return null.
     */
    private val main get() = BaseActivity.activity.supportFragmentManager.findFragmentByTag(APP_MAIN) as? MainFragment

    override fun switchFragment(path: String) = main?.switchFragment(path)

    override fun getBottomNavigationFragment(path: String) = main?.getBottomNavigationFragment(path)
}

class LoginObserver {
    /** The pending route once logged in, else null. */
    fun onChangeAction(login: Boolean): String? =
        if (login && Constants.intentKey != "none") Constants.intentValue else null
}

/** Jumps to a pending route on the main thread and clears it. */
fun routerPush(fragment: MainFragment) {
    if (Constants.intentKey == "none") return
    val route = Constants.intentValue
    // Cleared before the post, so a second call sees "none" and returns, and each pending route is
    // used once.
    Constants.intentKey = "none"
    Constants.intentValue = ""
    fragment.activity?.runOnUiThread {
        (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.pushJumpRouterByUrl(route)
    }
}
