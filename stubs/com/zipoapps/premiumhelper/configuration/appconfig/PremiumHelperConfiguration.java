// Stand-in for the PremiumHelper SDK's configuration (not served): keeps each value under the name of its setter.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Activity;

import com.zipoapps.ads.config.AdManagerConfiguration;

import java.util.LinkedHashMap;
import java.util.Map;

import r7.g_2;

/**
 * Stores each builder value under its setter's name, plus "debug", in call order; e copies the
 * map, so later calls leave built configurations unchanged; g keeps only the activity's class
 * name.
 */
public class PremiumHelperConfiguration {
    private final Map<String, Object> values;

    private PremiumHelperConfiguration(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    /** The builder; its argument is the debug flag. */
    public static class a_2 {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public a_2(boolean debug) {
            values.put("debug", debug);
        }

        private a_2 put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        /** Main activity. */
        public a_2 g(Class<? extends Activity> mainActivity) { return put("g", mainActivity.getName()); }
        /** Main SKU. */
        public a_2 f(String sku) { return put("f", sku); }
        public a_2 r(int layout) { return put("r", layout); }
        public a_2 k(int layout) { return put("k", layout); }
        public a_2 j(int layout) { return put("j", layout); }
        public a_2 i(g_2.b purchaseValidation) { return put("i", purchaseValidation); }
        public a_2 a(AdManagerConfiguration ads) { return put("a", ads); }
        public a_2 q(boolean value) { return put("q", value); }
        public a_2 p(long value) { return put("p", value); }
        public a_2 t(boolean value) { return put("t", value); }
        public a_2 n(long value) { return put("n", value); }
        /** Terms link. */
        public a_2 s(String url) { return put("s", url); }
        /** Privacy policy link. */
        public a_2 h(String url) { return put("h", url); }

        public PremiumHelperConfiguration e() {
            return new PremiumHelperConfiguration(new LinkedHashMap<>(values));
        }
    }
}
