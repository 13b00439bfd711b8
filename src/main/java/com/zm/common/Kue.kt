/*
 * Holds the Application; set in MyApplication.onCreate and throws if read earlier.
 */
package com.zm.common

import android.app.Application

object Kue {
    lateinit var kue: Application
}
