/*
 * Shows a short toast from the Application context, so no activity is needed.
 */
package com.zm.common.util

import android.widget.Toast
import com.zm.common.Kue

object ToastUtils {
    fun toast(msg: String) {
        Toast.makeText(Kue.kue, msg, Toast.LENGTH_SHORT).show()
    }
}
