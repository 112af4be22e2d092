/*
 * Empties a LifecycleHolder when the observed lifecycle is destroyed. ref must be set before then,
 * or reading the lateinit throws.
 */
package com.brarolor.exts.extensions

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import holders.LifecycleHolder

class AutoLifecycleValueObserver : DefaultLifecycleObserver {
    lateinit var ref: LifecycleHolder<Any>

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        ref.get()
        ref.set(null)
    }
}
