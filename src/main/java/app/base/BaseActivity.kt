package app.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.util.LocaleManager

/**
 * The app's activities: each one takes the locale the user chose in the settings.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        LocaleManager.applyOverrideLocale(this)
    }
}
