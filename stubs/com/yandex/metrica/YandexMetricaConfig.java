// Stand-in for Yandex AppMetrica's configuration (not served): keeps the API key.
package com.yandex.metrica;

/**
 * Keeps only the API key and offers no other setters, unlike AppMetrica's configuration builder,
 * which also takes settings such as logging.
 */
public class YandexMetricaConfig {
    final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        private Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
