/*
 * Interfaces for refreshing the task tab and for switching and looking up tabs by route.
 */
package service

import androidx.fragment.app.Fragment

interface ITaskFragment {
    fun refresh()
}

interface OnBottomNavigationSelected {
    fun switchFragment(path: String): Fragment?
    fun getBottomNavigationFragment(path: String): Fragment?
}
