/*
 * Static helpers that each build one Google Analytics hit and hand it to the given Tracker: a
 * screen view named after the activity's class, or an event with or without a numeric value.
 */
package app.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screens and events to Google Analytics through the app's tracker. A null tracker sends
 * nothing.
 */
public class AnalyticsHelper {

    public static void trackScreen(Tracker tracker, Activity activity) {
        if (tracker != null) {
            // The simple class name is used, without its package, and the name stays set on the
            // tracker, so later hits from it carry it too.
            tracker.setScreenName(activity.getClass().getSimpleName());
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackEvent(Tracker tracker, String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Sends the same event hit as trackEvent, plus value as the event's number.
     */
    public static void trackEventValue(Tracker tracker, String category, String action, String label, long value) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }
}
