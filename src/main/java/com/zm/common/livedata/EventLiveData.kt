/*
 * LiveData that skips the value held at subscription and passes on only newer ones; used for
 * activity results and restarts.
 */
package com.zm.common.livedata

import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Hands an observer only the values set after it started observing. */
open class EventLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val start = version
        // If version is 3 at observe, the replayed current value still sees 3 and is skipped,
        // while the next set makes it 4 and is delivered.
        super.observe(owner) { if (version > start) observer.onChanged(it) }
    }
}

data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

object OnActivityResultLiveData : EventLiveData<ActivityResult>()

object HotStartLiveData : EventLiveData<Boolean>()
