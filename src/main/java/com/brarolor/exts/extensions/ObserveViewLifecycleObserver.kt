/*
 * Once the host lifecycle is created, it watches the fragment's view lifecycle owner and attaches
 * observer to each new view lifecycle, so the observer follows the fragment's view. All three
 * fields must be set before onCreate.
 */
package com.brarolor.exts.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ObserveViewLifecycleObserver : DefaultLifecycleObserver {
    lateinit var fragment: Fragment
    lateinit var observerOwner: Fragment
    lateinit var observer: LifecycleObserver

    private fun addObserverToOwner(observer: LifecycleObserver, owner: LifecycleOwner?) {
        // A null owner, sent while no view exists, is skipped.
        owner?.lifecycle?.addObserver(observer)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Local copies are captured by the callback, so reassigning the fields later does not
        // change what it uses.
        val observerOwner = this.observerOwner
        val observer = this.observer
        fragment.viewLifecycleOwnerLiveData.observe(observerOwner) { viewLifecycleOwner ->
            addObserverToOwner(observer, viewLifecycleOwner)
        }
    }
}
