package install

import android.content.Context

object InstallTimeProvider {

    /** When the app was first installed, in milliseconds since the epoch. */
    fun getInstallTime(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
}
