/*
 * Builds Firebase Dynamic Links for this app and reads the link, if any, that opened the current
 * activity. resolveDeepLink asks Firebase for the pending link in the activity's intent. It hands
 * that link's string to a DeepLinkListener through notifyLink, or logs a failure through
 * logLinkError. validateAppCode separately checks the app_code string resource that
 * buildDynamicLink uses as its domain prefix.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.brarolor.emojilettermaker.R;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import logging.Logger;

public class DeepLinkHelper {

    public static Uri buildDynamicLink(Context context, @NonNull Uri deepLinkUrl, int minVersion) {
        // The prefix is the app_code resource plus ".app.goo.gl", so an app_code of "abc" gives
        // "abc.app.goo.gl".
        String domainUriPrefix = context.getString(R.string.app_code) + ".app.goo.gl";

        // The link is put together from the prefix, the deep link and the lowest app version code
        // allowed to open it on Android.
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().setMinimumVersion(minVersion).build())
                .setLink(deepLinkUrl)
                .buildDynamicLink().getUri();
    }


    public static void resolveDeepLink(Context context, DeepLinkListener listener) {
        Uri deepLink = buildDynamicLink(context, Uri.parse("http://app.example"), 0);
        Logger.debug("deepLink: %s", deepLink.toString());

        // The context is cast to Activity, so any other Context throws ClassCastException. Both
        // listeners are registered against that activity, so Firebase drops them when it stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(((Activity) context).getIntent())
                .addOnSuccessListener((Activity) context, pendingDynamicLinkData -> notifyLink(listener, pendingDynamicLinkData))
                .addOnFailureListener((Activity) context, DeepLinkHelper::logLinkError);
    }

    private static void notifyLink(DeepLinkListener listener, PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLinkData = pendingDynamicLinkData != null ? pendingDynamicLinkData.getLink() : null;

        // The listener is called only when Firebase found a link; having no link just logs.
        if (deepLinkData != null) {
            String deepLinkDataStr = deepLinkData.toString();
            Logger.debug("Found deep link! %s", deepLinkDataStr);
            listener.onLinkReceived(deepLinkDataStr);
        } else {
            Logger.debug("getDynamicLink: no link found");
        }
    }

    private static void logLinkError(Exception e) {
        Logger.exception(e, "getDynamicLink:onFailure");
    }


    public static void validateAppCode(Context context) {
        String APP_CODE = context.getString(R.string.app_code);
        if (APP_CODE.contains("YOUR_APP_CODE")) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error))
                    .setMessage(context.getString(R.string.app_code_error_part1))
                    .setPositiveButton(android.R.string.ok, null)
                    .create().show();
        } else Logger.debug("validateAppCode - ok");
    }


    public interface DeepLinkListener {
        void onLinkReceived(String deepLinkData);
    }


}
