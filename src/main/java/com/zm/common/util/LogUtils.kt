/*
 * Thin wrappers over android.util.Log, taking a tag on each call or one bound in a Logger.
 */
package com.zm.common.util

import android.util.Log

object LogUtils {

    fun tag(tag: String) = Logger(tag)

    fun debug(tag: String, msg: String) { Log.d(tag, msg) }

    fun e(tag: String, msg: String) { Log.e(tag, msg) }

    class Logger(private val tag: String) {
        fun i(msg: String) { Log.i(tag, msg) }

        fun d(msg: String) { Log.d(tag, msg) }
    }
}
