/*
 * Builds the tab menu from two string arrays and publishes it, with an empty flag, through
 * LiveData.
 */
package com.ys.peaswalk.viewmodule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ys.peaswalk.R
import com.zm.common.Kue

class MainViewModel : ViewModel() {

    class Menu(val title: String, val path: String)

    private val menu = MutableLiveData<List<Menu>>()
    private val empty = MutableLiveData<Boolean>()

    fun menuLiveData(): LiveData<List<Menu>> = menu

    /** True when the menu is empty. */
    fun stateLiveData(): LiveData<Boolean> = empty

    fun loadMenu() {
        val resources = Kue.kue.resources
        // zip pairs the arrays by index and stops at the shorter one: 2 titles and 3 paths give 2
        // menus.
        val items = resources.getStringArray(R.array.menu_titles).zip(resources.getStringArray(R.array.menu_paths), ::Menu)
        menu.value = items
        empty.value = items.isEmpty()
    }
}
