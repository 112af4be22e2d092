/*
 * Shows the preferences screen, records a screen view and shows an interstitial ad when created.
 * Leaving by Back or the action bar Up button runs saveAndNavigateUp, which reads four boolean
 * settings from MainActivity.preferences, logs them and sends each one as an analytics event. It
 * then returns RESULT_OK and navigates to the parent. The tracker is kept in the companion object
 * and set in onCreate, so onCreate must run before any event is sent.
 */
package com.brarolor.emojilettermaker.ui

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.core.app.NavUtils
import app.util.AdsHelper
import app.analytics.AnalyticsHelper
import app.base.BaseActivity
import com.brarolor.emojilettermaker.MyApp
import com.brarolor.emojilettermaker.R
import com.google.android.gms.analytics.Tracker
import logging.Logger

class PreferencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preferences)

        supportActionBar?.title = resources.getString(R.string.preferences)

        // The cast needs the application to be MyApp, and the `!!` on the next line throws if
        // getTracker() gave null.
        tracker = (application as MyApp).getTracker()
        AnalyticsHelper.trackScreen(tracker!!, this)

        AdsHelper.showInterstitialAd2(this)
    }

    // Logs and reports the chosen preferences, then returns to the parent activity.
    private fun saveAndNavigateUp() {
        AdsHelper.showInterstitialAdOnNextActivity2(this)

        // If MainActivity.preferences is null, nothing is logged or tracked, but the result is
        // still set and navigation still happens.
        MainActivity.preferences?.let {
            // Each read falls back to its bool resource default when the key has never been
            // stored.
            val singleEmojiPerLetter = it.getBoolean(getString(R.string.pref_single_emoji_per_letter), resources.getBoolean(R.bool.default_single_emoji_per_letter))
            val randomOrder = it.getBoolean(getString(R.string.pref_random_order), resources.getBoolean(R.bool.default_random_order))
            val thick = it.getBoolean(getString(R.string.pref_thickness), resources.getBoolean(R.bool.default_thickness))
            val large = it.getBoolean(getString(R.string.pref_letter_size), resources.getBoolean(R.bool.default_letter_size))

            Logger.debug.log("mySharedPreferences summary:")
            Logger.debug.log(if (singleEmojiPerLetter) "single" else "multiple")
            Logger.debug.log(if (randomOrder) "random" else "sequential")
            Logger.debug.log(if (large) "large" else "small")
            Logger.debug.log(if (thick) "thick" else "thin")

            // Event labels match the log words, so randomOrder = true sends "random" and false
            // sends "sequential".
            AnalyticsHelper.trackEvent(tracker, "Preference", "single_emoji_per_letter", if (singleEmojiPerLetter) "single" else "multiple")
            AnalyticsHelper.trackEvent(tracker, "Preference", "random_order", if (randomOrder) "random" else "sequential")
            AnalyticsHelper.trackEvent(tracker, "Preference", "thickness", if (thick) "thick" else "thin")
            AnalyticsHelper.trackEvent(tracker, "Preference", "letter_size", if (large) "large" else "small")
        }

        // Hands the incoming intent back unchanged as the result data.
        setResult(Activity.RESULT_OK, intent)

        NavUtils.navigateUpFromSameTask(this)
    }

    /**
     * Back and Up both go through saveAndNavigateUp, so the settings are reported whichever way
     * the user leaves.
     */
    override fun onBackPressed() {
        saveAndNavigateUp()
        super.onBackPressed()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the Up press as consumed.
            android.R.id.home -> {
                saveAndNavigateUp()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Only this class can assign it, and it stays null until the first onCreate.
         */
        var tracker: Tracker? = null
            private set
    }
}
