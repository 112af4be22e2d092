// Stand-in for the PremiumHelper SDK (not served): keeps the configuration and the prices, sells nothing.
package com.zipoapps.premiumhelper;

import android.app.Application;
import android.util.Log;

import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import java.util.HashMap;
import java.util.Map;

public class PremiumHelper {
    public static final PremiumHelper x = new PremiumHelper();

    private final Prices prices = new Prices();
    private PremiumHelperConfiguration configuration;

    /** Sets the SDK up with the app's configuration. */
    public void b(Application application, PremiumHelperConfiguration configuration) {
        this.configuration = configuration;
        Log.i("PremiumHelper", "b(" + configuration + ")");
    }

    /** The price list. */
    public Prices a() {
        return prices;
    }

    /** Prices by SKU. */
    public static class Prices {
        private final Map<String, String> bySku = new HashMap<>();

        /** Sets the price shown for a SKU. */
        public void t(String sku, String price) {
            bySku.put(sku, price);
            Log.i("Prices", "t(" + sku + ", " + price + ")");
        }
    }
}
