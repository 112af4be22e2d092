/*
 * Reads the saved app language from the default shared preferences, makes it the process default
 * locale and keeps it in currentLocale. It then pushes that locale into a context's resources or
 * into a theme wrapper's override configuration. applySavedLocale must run first, because until it
 * sets currentLocale the other two methods do nothing.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.preference.PreferenceManager
import com.brarolor.emojilettermaker.R
import java.util.Locale
import logging.Logger

object LocaleManager {

    private var currentLocale: Locale? = null

    @JvmStatic
    fun applySavedLocale(context: Context) {
        val sp = PreferenceManager.getDefaultSharedPreferences(context)
        // When the key is unset, the string resource for the device default is used instead; !!
        // throws if getString still yields null.
        val language = sp.getString(context.getString(R.string.pk_app_lang), context.getString(R.string.pv_device_default))!!
        val defaultLanguage = Locale.getDefault().language
        Logger.i("Locale getDefault: %s", defaultLanguage)
        // An empty value skips saving and leaves both the default locale and currentLocale
        // unchanged.
        if ("" != language) {
            LocaleStorage.saveLanguage(context, language)
            Logger.i("updateLocale: %s", language)
            currentLocale = Locale(language)
            Locale.setDefault(currentLocale)
        }
    }

    fun wrapConfiguration(context: Context, config: Configuration?) {
        currentLocale?.let {
            // Copies the given configuration so the caller's object keeps its own locale.
            val localeConfig = Configuration(config)
            localeConfig.setLocale(it)
            // Applied to the context's own resources; a new context made here would be lost.
            context.resources.updateConfiguration(localeConfig, context.resources.displayMetrics)
        }
    }

    fun applyOverrideLocale(wrapper: ContextThemeWrapper) {
        currentLocale?.let {
            val config = Configuration()
            config.setLocale(it)
            wrapper.applyOverrideConfiguration(config)
        }
    }

}
