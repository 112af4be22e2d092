package app.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the language the user chose for the app (PreferenceStore) and makes contexts that use it.
 */
object LocaleStorage {
    private const val KEY_LANGUAGE = "app_language"

    @JvmStatic
    fun saveLanguage(context: Context, language: String) {
        PreferenceStore.setPref(context, KEY_LANGUAGE, language)
    }

    @JvmStatic
    fun getSavedLangCode(context: Context): String? = PreferenceStore.getPref(context, KEY_LANGUAGE, null)

    /** A context whose resources use the language; no language keeps the context as it is. */
    @JvmStatic
    fun localizeContext(context: Context, language: String?): Context {
        if (language.isNullOrEmpty()) {
            return context
        }
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(language))
        return context.createConfigurationContext(config)
    }
}
