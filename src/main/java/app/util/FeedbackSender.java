/*
 * Posts named form fields to one URL as an application/x-www-form-urlencoded body on a background
 * thread, and reports a boolean to a callback. The constructor fixes the callback, URL and field
 * names. The values passed to execute() are paired with the names by index, each value is
 * URL-encoded as UTF-8, and one blocking OkHttp POST is sent. onPostExecute then passes the result
 * to the callback. An encoding or I/O exception is logged and makes the result false; any response
 * that arrives counts as success whatever its status.
 */
package app.util;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import logging.Logger;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackSender extends AsyncTask<String, Void, Boolean> {

    /**
     * Gets true only when encoding succeeded and a response came back, and false after any caught
     * exception.
     */
    public interface FeedbackCallback {
        void onResult(boolean result);
    }
    private final FeedbackCallback callback;

    private final String url;
    private final String[] fieldNames;

    public FeedbackSender(FeedbackCallback callback, String url, String... fieldNames) {
        this.callback = callback;
        this.url = url;
        // Cloned so that later writes to the caller's array cannot change the field order used in
        // doInBackground.
        this.fieldNames = fieldNames.clone();
    }

    @Override
    protected Boolean doInBackground(String... values) {
        StringBuilder formData = new StringBuilder();
        boolean error = false;
        try {
            // values needs at least as many entries as fieldNames, and extra values are ignored.
            // For example, fields (name, msg) with values (Ann, a b) build name=Ann&msg=a+b&.
            for (int i = 0; i < fieldNames.length; i++) {
                formData.append(fieldNames[i]).append("=").append(URLEncoder.encode(values[i], "UTF-8"));
                formData.append("&");
            }
            // Drops the '&' after the last pair, turning name=Ann&msg=a+b& into name=Ann&msg=a+b.
            formData = new StringBuilder(formData.substring(0, formData.length() - 1));
        } catch (UnsupportedEncodingException ex) {
            Logger.logException(ex);
            error = true;
        }
        // The request is still sent after an encoding failure, using whatever formData holds, but
        // the result stays false because error is already set.
        try {

            MediaType FORM
                    = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
            OkHttpClient client = new OkHttpClient();

            RequestBody body = RequestBody.create(FORM, formData.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Call call = client.newCall(request);
            // execute() blocks until the response arrives; this is allowed because doInBackground
            // runs off the main thread.
            Response response = call.execute();
            Logger.d(response.toString());
            Logger.d("message: %s", response.message());
            Logger.d("data sent:\n%s", Arrays.toString(values));
            // Closing releases the response body. If execute throws, this line and the logs above
            // are skipped.
            response.close();
        } catch (IOException e) {
            Logger.logException(e);
            error = true;
        }
        return !error;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Called without a null check, so the constructor needs a non-null callback.
        callback.onResult(result);
        Logger.d(result ? "Message successfully sent!" :
                "There was some error in sending message. Please try again after some time.");
    }
}
