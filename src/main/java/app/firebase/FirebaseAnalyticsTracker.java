/*
 * Connects Firebase Analytics to the blytics platform base class it extends. h must be called
 * first, because it creates the FirebaseAnalytics instance that l, m and n use to set the user id,
 * set user properties and log events.
 */
package app.firebase;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import c7.d_2;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsTracker extends com.zipoapps.blytics.a_2 {
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    @SuppressLint("MissingPermission")
    public void h(@NonNull Application application, boolean flag) {
        super.h(application, flag);
        // Until this runs the field stays null, so calling l, m or n before h would throw a
        // NullPointerException.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(application);
        w9.a_2.j("FirebasePlatform").i("Initialized");
    }

    @Override
    public int e() {
        return 25;
    }

    @Override
    public String f() {
        return "Firebase";
    }

    @Override
    public boolean i(@NonNull Application application) {
        // Answers true for any application without checking it.
        return true;
    }

    @Override
    public void j(d_2 data) {
    }

    @Override
    public void k(d_2 data) {
    }

    // The user id is cut to at most 36 characters
    @Override
    public void l(@NonNull String userId) {
        this.firebaseAnalytics.setUserId(userId.length() > 36 ? userId.substring(0, 36) : userId);
    }

    @Override
    public void m(String name, String value) {
        this.firebaseAnalytics.setUserProperty(name, value);
    }

    @Override
    public void n(@NonNull String event, @NonNull Bundle bundle) {
        // The bundle is first passed through the inherited d with the argument 100.
        this.firebaseAnalytics.logEvent(event, d(bundle, 100));
    }
}
