/*
 * Activates AppMetrica with a config built from a fixed API key and turns on its automatic
 * activity tracking.
 */
package app.analytics

import android.app.Application
import android.content.Context
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class MetricaSetup() {
    companion object {
        // Creating the library configuration.
        fun initialize(context: Context) {
            // Callers must pass the Application itself, because the cast below throws
            // ClassCastException for any other Context.
            YandexMetrica.activate(
                context,
                YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build()
            )
            // Automatic tracking of user activity.
            YandexMetrica.enableActivityAutoTracking(context as Application)
        }
    }
}
