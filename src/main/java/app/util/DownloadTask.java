/*
 * Downloads a text page from a URL on a background thread, with a cancelable spinner dialog on
 * screen and a partial wake lock keeping the CPU awake. onPreExecute sets up the lock and the
 * dialog, and doInBackground reads the page line by line through HtmlCleaner. onPostExecute, which
 * onCancelled also reaches, releases both and passes the result to the DownloadCallback. The
 * result string carries the outcome: null for a cancel, text starting with "Error:" for a failure,
 * and otherwise the page.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.widget.Toast;

import com.brarolor.emojilettermaker.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import crash.CrashLogger;
import html.HtmlCleaner;
import logging.Logger;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private final Context context;
    private PowerManager.WakeLock wakeLock;
    private ProgressDialog progressDialog;
    private final String title, message;
    private final DownloadCallback callback;

    public DownloadTask(Context context, String title, String message, DownloadCallback callback) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... sUrl) {

        URL url;
        HttpURLConnection connection;
        BufferedReader reader = null;
        String line;
        String result;

        try {
            Logger.debug("download started");
            // Only sUrl[0] is read, so the task must be started with at least one URL.
            url = new URL(sUrl[0]);
            Logger.debug(url.toString());

            connection = (HttpURLConnection) url.openConnection();
            System.out.println("Last-Modified: " + connection.getHeaderField("Last-Modified"));
            System.out.println(connection.getHeaderFields());

            reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
            result = "";

            while (true) {
                if ((line = reader.readLine()) != null) {
                    // Cancellation is checked once per line read, so a cancel takes effect at the
                    // next line; the partial page is dropped and null is returned.
                    if (isCancelled()) {
                        reader.close();
                        return null;
                    }

                    line = HtmlCleaner.clean(line);

                    Logger.error("http line: %s", line);
                    // Each cleaned line is kept with a trailing "\n", so the text ends in a
                    // newline whenever at least one line was read.
                    result += line + "\n";
                } else {
                    break;
                }
            }

            reader.close();
            Logger.debug("download ended");
            // The tags are rewritten only after the whole text is built: if it holds
            // "a<br>b<hr>\n", the result is "a\nb\n---\n".
            return result.replaceAll("<br>", "\n").replaceAll("<hr>", "\n---");
        } catch (MalformedURLException e) {
            // The "Error: " prefix is what onPostExecute tests to tell a failure from page text.
            result = "Error: " + e.getMessage();
            CrashLogger.logException(e);
            Logger.error("Malformed URL: %s", e.getMessage());
        } catch (IOException e) {
            result = "Error: " + e.getMessage();
            CrashLogger.logException(e);
            Logger.error("I/O Error: %s", e.getMessage());
        } finally {
            // This also runs after the early return on cancel; closing a reader that is already
            // closed does nothing.
            try { if (reader != null) reader.close(); } catch (IOException ignored) { }
        }

        return result;
    }

    private void onProgressCancel(DialogInterface dialogInterface) {
        // cancel(true) may interrupt the running download; AsyncTask then calls onCancelled
        // instead of onPostExecute.
        asTask().cancel(true);
    }

    private DownloadTask asTask() {
        return this;
    }

    @Override
    protected void onPostExecute(String result) {
        // The lock and the dialog were created in onPreExecute, which AsyncTask runs before the
        // background work.
        wakeLock.release();
        progressDialog.dismiss();
        if (result == null) {
            Toast.makeText(context, context.getString(R.string.error_cancel), Toast.LENGTH_LONG).show();

        } else if (result.startsWith("Error:")) {
            Toast.makeText(context, context.getString(R.string.error_description_part1) + result, Toast.LENGTH_LONG).show();
        } else {
            Logger.info("הקובץ הורד בהצלחה!");
        }

        // The callback runs on every outcome and gets null after a cancel, so it must accept null.
        callback.onDownloadResult(result);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute; the wake lock, dialog and callback are handled
        // the same way, with the null result of a cancel.
        onPostExecute(null);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The lock times out on its own after this period if it is never released in
        // onPostExecute.
        wakeLock.acquire(10 * 60 * 1000L /* 10 minutes */);

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.download_progress));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this::onProgressCancel);
        progressDialog.show();
    }

    public interface DownloadCallback {
        void onDownloadResult(String html);
    }

}
