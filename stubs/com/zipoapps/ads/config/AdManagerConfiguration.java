// Stand-in for the PremiumHelper SDK's ad configuration (not served): keeps the ad unit ids.
package com.zipoapps.ads.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps ad unit ids under slot names in call order; build copies the map, so later builder calls
 * leave built configurations unchanged.
 */
public class AdManagerConfiguration {
    private final Map<String, String> units;

    private AdManagerConfiguration(Map<String, String> units) {
        this.units = units;
    }

    @Override
    public String toString() {
        return units.toString();
    }

    public static class Builder {
        private final Map<String, String> units = new LinkedHashMap<>();

        private Builder put(String slot, String unitId) {
            units.put(slot, unitId);
            return this;
        }

        public Builder bannerAd(String unitId) { return put("banner", unitId); }
        public Builder interstitialAd(String unitId) { return put("interstitial", unitId); }
        public Builder rewardedAd(String unitId) { return put("rewarded", unitId); }
        public Builder nativeAd(String unitId) { return put("native", unitId); }
        public Builder exitBannerAd(String unitId) { return put("exitBanner", unitId); }
        public Builder exitNativeAd(String unitId) { return put("exitNative", unitId); }

        public AdManagerConfiguration build() {
            return new AdManagerConfiguration(new LinkedHashMap<>(units));
        }
    }
}
