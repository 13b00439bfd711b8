/*
 * Queues dialog fragments in named pools and shows them one at a time. put adds, showNext picks
 * the top priority, and each shown dialog's destruction starts the next.
 */
package com.zm.common.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/** Shows its dialogs one at a time, the highest priority first, the next when that one is gone. */
class DialogPool {

    class PriorityDialog(val dialog: DialogFragment, val tag: String, val manager: FragmentManager, val priority: Int)

    private val waiting = mutableListOf<PriorityDialog>()
    private var showing: PriorityDialog? = null

    fun put(dialog: PriorityDialog) {
        waiting += dialog
        // Whatever arrives while the pool is idle shows at once, even if a higher priority
        // follows.
        if (showing == null) showNext()
    }

    private fun showNext() {
        // maxByOrNull keeps the first of equal priorities, so ties show in insertion order.
        val next = waiting.maxByOrNull { it.priority }
        showing = next
        if (next == null) return
        waiting -= next
        // The showing === next check stops a dialog dropped by clear from restarting the queue.
        next.dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && showing === next && !next.manager.isDestroyed) showNext()
        })
        next.dialog.show(next.manager, next.tag)
    }

    fun clear() {
        waiting.clear()
        showing = null
    }
}

object DialogPoolManager {

    private val pools = mutableMapOf<String, DialogPool>()

    fun create(name: String): DialogPool = pools.getOrPut(name) { DialogPool() }

    fun destroy(name: String) {
        pools.remove(name)?.clear()
    }
}
