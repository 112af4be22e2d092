/*
 * Sends a feedback form in the background. The constructor fixes the URL and the field names.
 * doInBackground pairs those names with the values passed to execute, URL-encodes them and POSTs
 * them with OkHttp. onPostExecute then hands the success flag to the callback on the main thread.
 */
package com.brarolor.emojilettermaker.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackSender extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
        return sendForm(params);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        notifyResult(isSuccess);
    }

    private ResultCallback listener;
    private String url;
    private String[] paramNames;


    public FeedbackSender(ResultCallback listener, String url, String... paramNames) {
        this.listener = listener;
        this.url = url;
        // Takes a copy of the names, so later changes to the caller's array do not reach this
        // task.
        this.paramNames = paramNames.clone();
    }


    protected Boolean sendForm(String... formValues) {

        Boolean result = true;
        StringBuilder builder = new StringBuilder();
        try {

            // Each name takes the value at the same index, so formValues needs at least as many
            // entries as paramNames. For example, names a,b with values "x y","z" build
            // "a=x+y&b=z&" before the trim.
            for (int i = 0; i < paramNames.length; i++)
                builder.append(paramNames[i])
                        .append("=")
                        .append(URLEncoder.encode(formValues[i], "UTF-8"))
                        .append("&");

            //remove last &
            builder = new StringBuilder(builder.substring(0, builder.length() - 1));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = false;
        }


        try {

            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

            OkHttpClient client = new OkHttpClient();

            RequestBody requestBody = RequestBody.create(mediaType, builder.toString());
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // This call blocks, which is allowed here because sendForm runs from doInBackground
            // off the main thread.
            Response response = client.newCall(request).execute();

            Log.d("EmojiApp Response", response.toString());
            Log.d("EmojiApp Response", "message: " + response.message());
            Log.d("EmojiApp", "data sent:" + '\n' +
                    Arrays.toString(formValues));
            response.close();


        } catch (IOException iOException) {
            iOException.printStackTrace();
            Log.e("EmojiApp Response", Log.getStackTraceString(iOException), iOException);
            // Only an IOException marks failure. Any HTTP status that does come back leaves result
            // true.
            result = false;
        }

        return result;

    }


    protected void notifyResult(Boolean result) {

        listener.onResult(result);
        // The message is only logged here. The callback gets just the boolean.
        String toastMessage = result ?
                "Message successfully sent!" :
                "There was some error in sending message. Please try again after some time.";

        Log.d("EmojiApp Response", toastMessage);

    }


    public interface ResultCallback {
        void onResult(boolean result);
    }
}
