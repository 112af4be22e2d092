/*
 * Fans each lifecycle callback out to the observer list, calling them one after another in list
 * order. An empty list makes each callback do nothing. An exception from one observer stops the
 * loop, so the later observers miss that callback.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Hands every activity lifecycle callback to each of the observers, in their order.
 */
class LifecycleCallbacks(
    private val observers: List<Application.ActivityLifecycleCallbacks>
) : Application.ActivityLifecycleCallbacks {

    /**
     * savedInstanceState goes to each observer unchanged, null included.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
        observers.forEach { it.onActivityCreated(activity, savedInstanceState) }

    override fun onActivityStarted(activity: Activity) = observers.forEach { it.onActivityStarted(activity) }

    override fun onActivityResumed(activity: Activity) = observers.forEach { it.onActivityResumed(activity) }

    override fun onActivityPaused(activity: Activity) = observers.forEach { it.onActivityPaused(activity) }

    override fun onActivityStopped(activity: Activity) = observers.forEach { it.onActivityStopped(activity) }

    /**
     * Each observer writes into the same outState bundle, so a later observer can overwrite a key
     * that an earlier one set.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) =
        observers.forEach { it.onActivitySaveInstanceState(activity, outState) }

    override fun onActivityDestroyed(activity: Activity) = observers.forEach { it.onActivityDestroyed(activity) }
}
