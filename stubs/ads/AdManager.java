// Stand-in for the ad SDK (not served): answers "unpaid" (ads not disabled), loads and shows nothing, logs each call.
package ads;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

public class AdManager {
    private static final String TAG = "AdManager";

    /** Set once ads are bought; nothing sells them here. */
    private static boolean adsDisabled = false;

    public static boolean isAdsDisabled() {
        return adsDisabled;
    }

    public static void init() {
        Log.i(TAG, "init()");
    }

    public static void showBanner(Activity activity, int adSize, int containerId) {
        Log.i(TAG, "showBanner(" + adSize + ", " + containerId + ")");
    }

    /** No ad is ever loaded. */
    public static boolean isAdLoaded(Activity activity) {
        return false;
    }

    public static void showAd(Activity activity, String adId) {
        Log.i(TAG, "showAd(" + adId + ")");
    }

    public static void destroy(Activity activity) {
        Log.i(TAG, "destroy(" + activity.getClass().getSimpleName() + ")");
    }

    public static void showFragmentAd(FragmentManager fragmentManager) {
        Log.i(TAG, "showFragmentAd()");
    }

    public static void pause(Activity activity) {
        Log.i(TAG, "pause(" + activity.getClass().getSimpleName() + ")");
    }

    public static class RateDialog {
        public static void show(Activity activity, String appName, String authorName) {
            Log.i("RateDialog", "show(" + appName + ", " + authorName + ")");
        }

        public static void hide() {
            Log.i("RateDialog", "hide()");
        }

        public static void check(Activity activity) {
            Log.i("RateDialog", "check(" + activity.getClass().getSimpleName() + ")");
        }
    }

    public static class InterstitialAds {
        /** Shows nothing, so the ad is over at once: onClosed (may be null) runs now. */
        public static void show(Activity activity, Runnable onClosed) {
            Log.i("InterstitialAds", "show(" + activity.getClass().getSimpleName() + ")");
            if (onClosed != null) {
                onClosed.run();
            }
        }

        public static void showOnNextActivity(Activity activity) {
            Log.i("InterstitialAds", "showOnNextActivity(" + activity.getClass().getSimpleName() + ")");
        }
    }
}
