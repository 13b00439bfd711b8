package com.zm.common.router

import androidx.fragment.app.Fragment
import com.zm.common.BaseActivity
import com.zm.common.util.LogUtils

object KueRouter {

    /** Path to fragment or service class, filled by the application. */
    val routes = mutableMapOf<String, Class<*>>()

    private val services = mutableMapOf<String, Any>()

    /** Routes shown in the current activity, the top one last. */
    private val stack = mutableListOf<Pair<String, Fragment>>()
    private var host: BaseActivity? = null

    val currentFragment: Fragment? get() = stack.lastOrNull()?.second

    fun fragment(path: String): Fragment = routes.getValue(path).newInstance() as Fragment

    fun service(path: String): Any? = routes[path]?.let { services.getOrPut(path) { it.newInstance() } }

    /** Shows the route's fragment in BaseActivity.activity, returning to it if it is on the stack. */
    fun forward(path: String) {
        if (path !in routes) return LogUtils.e("KueRouter", "no route $path")
        val activity = BaseActivity.activity
        if (host !== activity) {
            stack.clear()
            host = activity
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        val index = stack.indexOfFirst { it.first == path }
        if (index >= 0) {
            while (stack.size > index + 1) transaction.remove(stack.removeAt(stack.size - 1).second)
        } else {
            currentFragment?.let { transaction.hide(it) }
            val fragment = fragment(path)
            transaction.add(android.R.id.content, fragment, path)
            stack += path to fragment
        }
        transaction.show(stack.last().second).commitAllowingStateLoss()
    }

    /** Closes the top route; false when it is the last one. */
    fun back(): Boolean {
        if (stack.size < 2) return false
        forward(stack[stack.size - 2].first)
        return true
    }
}
