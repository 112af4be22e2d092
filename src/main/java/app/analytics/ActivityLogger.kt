/*
 * Writes a debug log line for each activity lifecycle callback it overrides and, for every
 * FragmentActivity, for fragment lifecycle events too. The activity callbacks arrive once this
 * object is registered with the application. onActivityCreated is the hook that attaches a
 * FragmentCallbacks to that activity's support fragment manager, so fragment logging only covers
 * activities created after registration. Each line names the event and the runtime class's simple
 * name, without its package.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import lifecycle.ActivityLifecycleCallbacksAdapter
import logging.Logger

class ActivityLogger : ActivityLifecycleCallbacksAdapter() {

    /**
     * Written as an expression so both branches yield Unit. A plain Activity has no support
     * fragment manager, so it is skipped and its fragments are never logged.
     */
    private fun registerFragmentCallbacks(activity: Activity) =
        if (activity is FragmentActivity) {
            // A new callbacks object is registered for each activity. Passing true makes it
            // recursive, so fragments nested in child fragment managers are reported as well.
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(
                FragmentCallbacks(),
                true
            )
        } else Unit


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d("onCreated_ Activity: ${activity.javaClass.simpleName}")
        registerFragmentCallbacks(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.d("onDestroyed_ Activity: ${activity.javaClass.simpleName}")
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.d("onPaused_ Activity: ${activity.javaClass.simpleName}")
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.d("onResumed_ Activity: ${activity.javaClass.simpleName}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Logger.d("onActivitySaveInstanceState_ Activity: ${activity.javaClass.simpleName}")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.d("onStarted_ Activity: ${activity.javaClass.simpleName}")
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.d("onStopped_ Activity: ${activity.javaClass.simpleName}")
    }

    /**
     * Each override calls super first and then logs, so it only observes and never changes
     * fragment state. Events without an override here, such as fragment start or view creation,
     * produce no log line.
     */
    private class FragmentCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentAttached(fm, f, context)
            Logger.d("onAttached_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentCreated(
            fm: FragmentManager,
            f: Fragment,
            savedInstanceState: Bundle?
        ) {
            super.onFragmentCreated(fm, f, savedInstanceState)
            Logger.d("onCreated_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            Logger.d("onDestroyed_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            super.onFragmentPaused(fm, f)
            Logger.d("onPaused_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentPreAttached(fm, f, context)
            Logger.d("onFragmentPreAttached_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            super.onFragmentResumed(fm, f)
            Logger.d("onResumed_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            super.onFragmentStopped(fm, f)
            Logger.d("onStopped_ Fragment: ${f.javaClass.simpleName}")
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
            Logger.d("onViewDestroyed_ Fragment: ${f.javaClass.simpleName}")
        }
    }
}
