/*
 * Runs delayed blocks one at a time on a single daemon thread, which doesn't keep the JVM from
 * exiting.
 */
package com.zm.common.util

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object ZMThreadUtils {

    private val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "zm-sub").apply { isDaemon = true } }

    fun runDelayInSubThread(delay: Long, block: () -> Unit) {
        executor.schedule(block, delay, TimeUnit.MILLISECONDS)
    }
}
