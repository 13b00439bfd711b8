/*
 * Entry activity: stores any "push" route from its intent in Constants, where routerPush later
 * takes it, then opens the main route.
 */
package com.ys.peaswalk

import android.os.Bundle
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import configs.APP_MAIN
import configs.Constants

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("push")?.let {
            Constants.intentKey = "push"
            Constants.intentValue = it
        }
        KueRouter.forward(APP_MAIN)
    }
}
