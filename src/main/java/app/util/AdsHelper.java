/*
 * Static helpers that pass ad, banner, interstitial and rate-dialog calls from activities on to
 * AdManager, and keep no state of their own. Most methods forward their arguments unchanged. The
 * rate dialog first reads its app and author strings from the activity's resources. The two
 * interstitial methods log the calling activity's class and then make the call only while ads are
 * enabled.
 */
package app.util;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.brarolor.emojilettermaker.R;

import ads.AdManager;
import logging.Logger;

/**
 * Util functions for ads
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AdsHelper {

    public static boolean isAdsDisabled() {
        return AdManager.isAdsDisabled();
    }

    public static void initAds() {
        AdManager.init();
    }

    public static void showBanner(AppCompatActivity activity, int bottomAdView) {
        // The -1 goes to AdManager as its second argument as written; only the bottom view id
        // comes from the caller.
        AdManager.showBanner(activity, -1, bottomAdView);
    }

    public static boolean isAdLoaded(Activity activity) {
        return AdManager.isAdLoaded(activity);
    }

    public static void showRateDialog(Activity activity) {
        // Both strings are resolved through the activity, so they follow its current resource
        // configuration, such as the locale.
        String appName = activity.getString(R.string.rate_dialog_app_name);
        String authorName = activity.getString(R.string.rate_dialog_author);
        AdManager.RateDialog.show(activity, appName, authorName);
    }

    public static void hideRateDialog() {
        AdManager.RateDialog.hide();
    }

    public static void checkRateDialog(Activity context) {
        AdManager.RateDialog.check(context);
    }

    public static void showInterstitialAd2(Activity activity) {
        Logger.d("InterstitialAd: showInterstitialAd(): Activity=%s", activity.getClass().getSimpleName());
        // The disabled flag is read again on each call, so a change in AdManager takes effect at
        // the next call; the log line above runs either way.
        if (!isAdsDisabled()) {
            // No listener is passed, so the caller gets no notice when the interstitial closes or
            // fails.
            AdManager.InterstitialAds.show(activity, null);
        }
    }

    public static void showInterstitialAdOnNextActivity2(Activity activity) {
        Logger.d("InterstitialAd: showInterstitialAdOnNextActivity(): Activity=%s", activity.getClass().getSimpleName());
        // Same check as showInterstitialAd2, but the ad is queued for the next activity instead of
        // being shown now.
        if (!isAdsDisabled()) {
            AdManager.InterstitialAds.showOnNextActivity(activity);
        }
    }

    public static void showAd(Activity activity, String adId) {
        AdManager.showAd(activity, adId);
    }

    public static void destroyAds(Activity activity) {
        AdManager.destroy(activity);
    }

    public static void showFragmentAd(FragmentManager fragmentManager) {
        AdManager.showFragmentAd(fragmentManager);
    }

    public static void pauseAds(AppCompatActivity activity) {
        AdManager.pause(activity);
    }
}
