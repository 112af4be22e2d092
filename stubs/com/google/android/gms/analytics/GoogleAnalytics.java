// Stand-in for Google Analytics (not served): makes trackers from the tracker XML; hits are only logged.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** A tracker with the ga_trackingId string of the given XML resource (null if it has none). */
    public Tracker newTracker(int xmlResId) {
        String trackingId = null;
        try (XmlResourceParser xml = context.getResources().getXml(xmlResId)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "string".equals(xml.getName())
                        && "ga_trackingId".equals(xml.getAttributeValue(null, "name"))) {
                    trackingId = xml.nextText().trim();
                }
            }
        } catch (Exception e) {
            Log.w("GoogleAnalytics", "newTracker(" + xmlResId + "): " + e);
        }
        return new Tracker(xmlResId, trackingId);
    }
}
