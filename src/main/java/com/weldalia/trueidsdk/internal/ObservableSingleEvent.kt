/*
 * A LiveData that delivers each value at most once: setValue raises a pending flag, and the first
 * observer callback that clears it gets the value.
 */
package com.weldalia.trueidsdk.internal

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

internal class ObservableSingleEvent : MutableLiveData<Any>() {
    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in Any>) {
        super.observe(owner, Observer {
            // compareAndSet lets exactly one wrapped observer through per value; with several
            // observers, only the first to run receives it.
            if (pending.compareAndSet(true, false))
                observer.onChanged(it)
        })
    }

    override fun setValue(t: Any?) {
        pending.set(true)
        // Off the main thread, setValue from the base class is not allowed, so the value is posted
        // to the main thread instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.setValue(t)
        } else {
            super.postValue(t)
        }
    }
}
