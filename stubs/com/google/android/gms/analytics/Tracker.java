// Stand-in for a Google Analytics tracker (not served): keeps its settings and logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final int xmlResId;
    private final String trackingId;
    private boolean exceptionReporting;
    private String screenName;

    Tracker(int xmlResId, String trackingId) {
        this.xmlResId = xmlResId;
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
        Log.i("Tracker", "enableExceptionReporting(" + enable + ")");
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
        Log.i("Tracker", "setScreenName(" + screenName + ")");
    }

    /** Sends a hit: logs its fields with the tracker's id and the current screen. */
    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("tid", trackingId != null ? trackingId : "xml:" + xmlResId);
        if (screenName != null) {
            fields.put("cd", screenName);
        }
        fields.putAll(hit);
        Log.i("Tracker", "send(" + fields + ")");
    }
}
