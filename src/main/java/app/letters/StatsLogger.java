/*
 * Turns the letter size and thickness preferences into labels and posts them, with the sketch
 * details, the device id and a notes line, to the form whose URL the preferences hold, or
 * MainActivity.FORM_URL when none is stored. The preferences are read before the try, so
 * exceptions there reach the caller. Everything after them is caught and logged to CrashLogger
 * instead. The send's result is ignored.
 */
package app.letters;

import android.content.Context;

import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.ui.MainActivity;

import java.util.Locale;

import app.util.FeedbackSender;
import app.util.UiUtils;
import crash.CrashLogger;

/**
 * Posts the statistics of a saved custom sketch to the sketch form.
 */
public class StatsLogger {

    public static void logStats(Context context, String language, String filename, String letter, String sketchCode, String customEditText) {
        // The default comes from the resources when the key has never been set.
        boolean isLargeLetter = MainActivity.preferences.getBoolean(context.getString(R.string.pref_size), context.getResources().getBoolean(R.bool.pref_letter_size_default));
        String size = isLargeLetter ? "Large" : "Small";
        boolean isThickLetter = MainActivity.preferences.getBoolean(context.getString(R.string.pref_thickness), context.getResources().getBoolean(R.bool.pref_thickness_default));
        String sketchQuality = isThickLetter ? "Thick" : "Thin";
        // Thickness only matters for large letters, so small ones report "-".
        if (size.equals("Small")) {
            // For example, large and thin gives Large and Thin, while small and thick gives Small
            // and -.
            sketchQuality = "-";
        }

        try {
            // The country code is only used in the notes line.
            String countryName = UiUtils.getCountryCode(context);
            String formUri = MainActivity.preferences.getString("form_url", MainActivity.FORM_URL);
            String androidIdField = "entry.543502899";
            String languageField = "entry.1654516450";
            String filenameField = "entry.160037479";
            String letterField = "entry.2086367749";
            String sizeField = "entry.1826450937";
            String sketchQualityField = "entry.1580652344";
            String sketchCodeField = "entry.1788763282";
            String customEditTextField = "entry.1215514573";
            String notesField = "entry.928928140";
            // The callback ignores its success flag, so a failed post is neither retried nor
            // reported.
            FeedbackSender feedbackSender = new FeedbackSender(success -> {
            }, formUri, androidIdField, languageField, filenameField, letterField, sizeField, sketchQualityField, sketchCodeField, customEditTextField, notesField);
            String version = "3.4.0";
            // The language of the default locale, named in English, for example French for a
            // French locale.
            String androidLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            // For example "#3.4.0, English -> unknown" when the country lookup fails.
            String notes = String.format("#%s, %s -> %s", version, androidLanguage, countryName);
            // The values follow the order of the field names passed to the FeedbackSender.
            feedbackSender.execute(MainActivity.androidId, language, filename, letter, size, sketchQuality, sketchCode, customEditText, notes);
        } catch (Exception e) {
            // The caller gets no exception from the lookup, the sender setup or the send.
            CrashLogger.log(e);
        }
    }
}
