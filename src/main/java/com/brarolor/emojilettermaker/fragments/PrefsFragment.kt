/*
 * Settings screen that builds its preference tree from root_prefs and shows or hides items
 * depending on whether ads are disabled and which UI language is saved. It also attaches click
 * handlers that call the ad and rating helpers. The shared MainActivity.preferences store is
 * created here if it is still null. Both the sample emoji entry and the UI language entry send
 * their changes through onPreferenceChange. onResume repeats the ad check, so the premium section
 * and its padding are removed once ads are disabled.
 */
package com.brarolor.emojilettermaker.fragments

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen

import app.analytics.AnalyticsHelper
import crash.CrashLogger
import logging.Logger
import app.util.AdsHelper
import app.util.LocaleManager

import com.brarolor.emojilettermaker.R
import com.brarolor.emojilettermaker.ui.MainActivity
import com.brarolor.emojilettermaker.ui.PreferencesActivity

import java.util.Collections

class PrefsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {
    private var titleBuffer = ""
    private var summaryBuffer = ""

    /**
     * MainActivity.preferences must be non-null before the lookups below, because the Hebrew font
     * check dereferences it with !!.
     */
    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        if (MainActivity.preferences == null) {
            val context = requireActivity().applicationContext
            MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(context)
        }
        setPreferencesFromResource(R.xml.root_prefs, rootKey)
        // The premium category is made visible only while ads are still enabled. The remove-ads
        // click handler is attached either way, as long as the preference exists.
        val remove = findPreference<Preference>("pref_remove_ads")
        remove?.let {
            if (!AdsHelper.isAdsDisabled()) {
                val preference2 = findPreference<Preference>("premium_category")
                if (preference2 != null) {
                    preference2.isVisible = true
                }
            }
            it.setOnPreferenceClickListener { onRemoveAdsClicked(this, it) }
        }

        val version = findPreference<Preference>("pref_version")
        if (version != null) {
            version.summary = "3.4.0"
        }

        // The emojiconize toggle is removed whenever both it and its category are found, so it
        // does not appear in the appearance options.
        val appearanceSettings = findPreference<PreferenceCategory>("appearance_options")
        val enableEmojiconize = findPreference<Preference>("enable_emojiconize")
        if (enableEmojiconize != null && appearanceSettings != null) {
            appearanceSettings.removePreference(enableEmojiconize)
        }

        // The sample emoji preference is titled with its stored value, or with the red heart emoji
        // resource when nothing is saved. The same string resource serves as both the storage key
        // and the preference key.
        val sketchSampleEmoji = getString(R.string.pref_sketch_editor_sample_emoji)
        val sketchSampleEmojiDefault = getString(R.string.emoji_red_heart)
        val customEmoji = MainActivity.preferences?.getString(sketchSampleEmoji, sketchSampleEmojiDefault)
        val sampleEmojiPref = findPreference<EditTextPreference>(getString(R.string.pref_sketch_editor_sample_emoji))

    sampleEmojiPref?.title = customEmoji ?: ""
    sampleEmojiPref?.onPreferenceChangeListener = this

        findPreference<ListPreference>(getString(R.string.key_app_ui_language))?.onPreferenceChangeListener = this

        // The cursive Hebrew font option is only offered when the UI language is Hebrew
        try {
            val misc = findPreference<PreferenceCategory>("miscellaneous")
            val cursiveHebrewFont = findPreference<Preference>("enable_cursive_hebrew_font")
            // When no language is saved, the default resource value is compared instead. For
            // example, a saved value of en removes the option, while iw keeps it.
            if (MainActivity.preferences!!.getString(getString(R.string.key_app_ui_language), getString(R.string.app_ui_language_default)) != "iw"
                && cursiveHebrewFont != null && misc != null
            ) {
                misc.removePreference(cursiveHebrewFont)
            }
        } catch (e: Exception) {
            CrashLogger.log(e)
        }

        findPreference<Preference>("pref_share")?.setOnPreferenceClickListener { onShareClicked(this, it) }
        findPreference<Preference>("pref_privacy")?.setOnPreferenceClickListener { onPrivacyClicked(this, it) }
        findPreference<Preference>("pref_terms")?.setOnPreferenceClickListener { onTermsClicked(this, it) }
        findPreference<Preference>("pref_rate_app")?.setOnPreferenceClickListener { onRateAppClicked(this, it) }
    }

    /**
     * Returning false rejects the edit, so the preference keeps its old value. Returning true lets
     * the framework persist newValue.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        Logger.log("pref: %s", newValue.toString())
        if (preference is EditTextPreference && preference.key == getString(R.string.pref_sketch_editor_sample_emoji)) {
            val sampleEmoji = newValue.toString()
            val autoFillSequences: MutableList<String> = ArrayList()
            // Empty input and the listed space and dot sequences are refused. In that case a toast
            // is shown, the stored value is reset to the red heart default, and the title is
            // updated to match. For example, typing two dots takes this branch, while any other
            // text becomes the new title and is tracked.
            Collections.addAll(autoFillSequences, *arrayOf(" ", "  ", ".", "..",))
            if (sampleEmoji.isEmpty() || autoFillSequences.contains(sampleEmoji.toString())) {
                Toast.makeText(activity, R.string.pref_sketch_editor_sample_emoji_binding_failure, Toast.LENGTH_SHORT).show()
                val defaultSampleEmoji = getString(R.string.emoji_red_heart)
                MainActivity.preferences?.edit()?.putString(getString(R.string.pref_sketch_editor_sample_emoji), defaultSampleEmoji)?.apply()
                preference.setTitle(defaultSampleEmoji)
                return false
            } else {
                preference.title = sampleEmoji
                AnalyticsHelper.trackEvent(PreferencesActivity.tracker, "Action", "pref_sketch_editor_sample_emoji", sampleEmoji)
            }
        } else if (preference is ListPreference && preference.key == getString(R.string.key_app_ui_language)) {
            // preference.value still holds the old choice here, because the change listener runs
            // before the new value is saved.
            val currentLocale = preference.value
            val selectedLocale = newValue.toString()
            // In developer mode the old and new codes are shown in a toast instead of being
            // tracked, for example en -> iw.
            if (MainActivity.developerMode) {
                val toast = currentLocale + " -> " + selectedLocale
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show()
            } else {
                AnalyticsHelper.trackEvent(PreferencesActivity.tracker, "Action", "pref_app_ui_language", selectedLocale)
            }

            // Choosing the same language does nothing more. Otherwise the value is written here
            // directly, because the framework only saves it after this method returns, and the
            // restart needs to see it.
            if (currentLocale != selectedLocale) {
                try {
                    // update prefs before restarting:
                    MainActivity.preferences?.edit()?.putString(getString(R.string.key_app_ui_language), selectedLocale)?.apply()
                    activity?.let { LocaleManager.applySavedLocale(it) }
                    restartMainActivity()
                } catch (e: Exception) {
                    CrashLogger.log(e)
                }
            }
        }
        return true
    }

    /**
     * Passes the host activity and the settings remove-ads placement name to AdsHelper.showAd,
     * then reports the click as handled.
     */
    private fun onRemoveAdsClicked(prefsFragment: PrefsFragment, preference: Preference): Boolean {
        AdsHelper.showAd(prefsFragment.requireActivity(), "settings-remove-ads")
        return true
    }

    /**
     * Runs on every resume, so the customer support title and the premium section match the
     * current ad state each time the screen returns.
     */
    override fun onResume() {
        super.onResume()
        val customerSupport = findPreference<Preference>("pref_customer_support")
        if (AdsHelper.isAdsDisabled() && customerSupport != null) {
            customerSupport.title = getString(R.string.pref_customer_support_premium_title)
        }
        customerSupport?.setOnPreferenceClickListener { onCustomerSupportClicked(this, it) }

        // Once ads are disabled, hide the premium offer.
        if (AdsHelper.isAdsDisabled()) {
            findPreference<PreferenceScreen>("root_prefs")?.let {
                it.findPreference<PreferenceCategory>("premium_category")?.let { premiumCategory ->
                    it.removePreference(premiumCategory)
                }
                it.findPreference<PreferenceCategory>("extra_padding")?.let { extraPadding ->
                    it.removePreference(extraPadding)
                }
            }
        }
    }

    /**
     * NEW_TASK combined with CLEAR_TASK ends the existing task, so the app reopens on a fresh
     * MainActivity that reads the newly saved language.
     */
    private fun restartMainActivity() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Each of these click handlers takes the fragment explicitly, casts its activity to
     * AppCompatActivity where the helper call takes one, and returns true to mark the click as
     * consumed.
     */
    private fun onRateAppClicked(prefsFragment: PrefsFragment, preference: Preference): Boolean {
        val fm = (prefsFragment.activity as AppCompatActivity).supportFragmentManager
        AdsHelper.showFragmentAd(fm)
        return true
    }

    private fun onShareClicked(prefsFragment: PrefsFragment, preference: Preference): Boolean {
        AdsHelper.checkRateDialog(prefsFragment.activity as AppCompatActivity)
        return true
    }

    private fun onCustomerSupportClicked(prefsFragment: PrefsFragment, preference: Preference): Boolean {
        AdsHelper.showRateDialog(prefsFragment.activity as AppCompatActivity)
        return true
    }

    private fun onPrivacyClicked(prefsFragment: PrefsFragment, preference: Preference): Boolean {
        AdsHelper.destroyAds(prefsFragment.activity)
        return true
    }

    private fun onTermsClicked(prefsFragment: PrefsFragment, preference: Preference): Boolean {
        AdsHelper.pauseAds(prefsFragment.activity as AppCompatActivity)
        return true
    }
}
