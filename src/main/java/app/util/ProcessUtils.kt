package app.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import androidx.annotation.RequiresApi
import logging.Logger

object ProcessUtils {

    // Get the current process name, trying several sources in turn
    private fun resolveProcessName(context: Context): String {
        // The sources are tried in order: the API 28 call, then reflection, then the
        // ActivityManager scan. Each later source runs only when the earlier ones returned an
        // empty name.
        var processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getProcessNameApi28()
        } else {
            ""
        }
        if (TextUtils.isEmpty(processName)) {
            // This assumes the application context is an Application. Any other type throws
            // ClassCastException here.
            processName =
                getProcessNameReflectively(context.applicationContext as Application)
        }
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameFromActivityManager(context)
        }
        return processName
    }

    // get the app's process name from ActivityManager
    private fun getProcessNameFromActivityManager(context: Context): String {
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // A null process list falls through and returns an empty name.
        am.runningAppProcesses?.forEach {
            if (it.pid == pid) {
                return it.processName
            }
        }

        return ""
    }

    // get the app's process name from Application
    @RequiresApi(Build.VERSION_CODES.P)
    private fun getProcessNameApi28(): String {
        return Application.getProcessName()
    }

    // get the app's process name from the loadedApk object in the field of Application
    private fun getProcessNameReflectively(app: Application): String {
        var processName = ""
        // Any reflection failure is logged and yields an empty name, which lets the caller fall
        // back to the next source.
        try {
            val loadedApkField = app.javaClass.getField("mLoadedApk")
            loadedApkField.isAccessible = true
            val loadedApk = loadedApkField[app]
            val activityThreadField = loadedApk.javaClass.getDeclaredField("mActivityThread")
            activityThreadField.isAccessible = true
            val activityThread = activityThreadField[loadedApk]
            val getProcessName = activityThread.javaClass.getDeclaredMethod("getProcessName")
            processName = getProcessName.invoke(activityThread) as String
        } catch (e: Exception) {
            Logger.logThrowable(e, "ProcessUtils")
        }
        return processName
    }

    // whether the current process is the main process of this app
    fun isMainProcess(context: Context): Boolean {
        val packageName = context.getPackageName()
        val processName = resolveProcessName(context)
        // An empty name counts as the main process. The comparison ignores case, so a process
        // named "pkg:remote" does not match "pkg".
        return TextUtils.isEmpty(processName) || packageName.equals(processName, ignoreCase = true)
    }
}
