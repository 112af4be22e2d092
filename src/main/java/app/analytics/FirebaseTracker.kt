/*
 * Sets up Firebase Analytics once, at construction. As an activity lifecycle listener, it then
 * sends each screen's create, start, resume, pause, stop and destroy event to the crash log.
 * Construction enables collection and stores the install time as a user property before any
 * callback can fire. Screens are identified by the activity's fully qualified class name, taken
 * from its component name.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import install.InstallTimeProvider
import lifecycle.ActivityLifecycleCallbacksAdapter
import logging.Logger
import crash.CrashLogger

class FirebaseTracker(context: Context): ActivityLifecycleCallbacksAdapter() {

    private val analytics = FirebaseAnalytics.getInstance(context)

    init {
        analytics.setAnalyticsCollectionEnabled(true)
        val timeMs = InstallTimeProvider.getInstallTime(context)
        Logger.d("InstallTime_ $timeMs")
        // User property values are strings, so the millisecond value is stored as its decimal
        // text.
        analytics.setUserProperty(EVENT_INSTALLATION_TIME, timeMs.toString())
    }
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Each callback pairs one constant event name with the screen's class name.
        // Save-instance-state has no override here and is never sent.
        CrashLogger.log(LOG_EVENT_SCREEN_CREATED, activity.componentName.className)
    }

    override fun onActivityDestroyed(activity: Activity) {
        CrashLogger.log(LOG_EVENT_SCREEN_DESTROYED, activity.componentName.className)
    }

    override fun onActivityPaused(activity: Activity) {
        CrashLogger.log(LOG_EVENT_SCREEN_PAUSED, activity.componentName.className)
    }

    override fun onActivityResumed(activity: Activity) {
        CrashLogger.log(LOG_EVENT_SCREEN_RESUMED, activity.componentName.className)
    }

    override fun onActivityStarted(activity: Activity) {
        CrashLogger.log(LOG_EVENT_SCREEN_STARTED, activity.componentName.className)
    }

    override fun onActivityStopped(activity: Activity) {
        CrashLogger.log(LOG_EVENT_SCREEN_STOPPED, activity.componentName.className)
    }

    companion object {
        private const val EVENT_INSTALLATION_TIME = "elm_installation_time"
        private const val LOG_EVENT_SCREEN_CREATED = "screen_created"
        private const val LOG_EVENT_SCREEN_DESTROYED = "screen_destroyed"
        private const val LOG_EVENT_SCREEN_PAUSED = "screen_paused"
        private const val LOG_EVENT_SCREEN_RESUMED = "screen_resumed"
        private const val LOG_EVENT_SCREEN_STARTED = "screen_started"
        private const val LOG_EVENT_SCREEN_STOPPED = "screen_stopped"
    }
}
