/*
 * Sets the held value to null when the observed lifecycle is destroyed, so ref must be assigned
 * before onDestroy.
 */
package com.brarolor.exts.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import holders.WeakHolder

class AutoClearedValueObserver : DefaultLifecycleObserver {
    lateinit var ref: WeakHolder<Any>

    override fun onDestroy(owner: LifecycleOwner) {
        ref.set(null)
    }
}
