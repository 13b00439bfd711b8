package configs

import android.content.Context
import android.content.SharedPreferences
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected
import java.util.UUID

const val APP_MAIN = "/app/index"

fun getSp(context: Context): SharedPreferences = context.getSharedPreferences("configs", Context.MODE_PRIVATE)

object Constants {

    /** This install's user id, kept once made. */
    val UID: String by lazy {
        getSp(Kue.kue).run { getString("uid", null) ?: UUID.randomUUID().toString().also { edit().putString("uid", it).apply() } }
    }

    var PERMISSION_PHONE_STATE_TIME: Long
        get() = getSp(Kue.kue).getLong("permission_phone_state_time", 0)
        set(value) = getSp(Kue.kue).edit().putLong("permission_phone_state_time", value).apply()

    const val PERMISSION_TIME_INTERVAL = 48 * 60 * 60 * 1000L

    /** "push" while a pushed route waits in intentValue, else "none". */
    var intentKey = "none"
    var intentValue = ""
}

/** A route that is a tab switches to it; any other route is opened. */
fun OnBottomNavigationSelected.pushJumpRouterByUrl(route: String) {
    if (KueRouter.routes[route]?.isInstance(getBottomNavigationFragment(route)) == true) {
        switchFragment(route)
    } else {
        KueRouter.forward(route)
    }
}
