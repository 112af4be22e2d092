/*
 * Gathers static helpers that the app's screens call for files, images, dialogs, toasts and device
 * details. Text is read from assets or app-private files, and written to app-private files or to a
 * .txt file on external storage. Views and bitmaps go to the picture gallery as PNG files. Dialog
 * helpers report the user's choice through SimpleCallback or ActionCallback. Apart from the
 * LINE_SEPARATOR constant the class keeps no state, so its methods can be called in any order.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolor.emojilettermaker.R;
import com.zipoapps.permissions.BasePermissionRequester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import crash.CrashLogger;
import dialogs.DialogEffect;
import dialogs.ThemedDialog;
import logging.Logger;
import rating.AppRatingHelper;
import util.view.ViewUtilsKt;

public class UiUtils {
    /**
     * Taken from the platform's line.separator property and appended after every line that
     * readAssetFile reads.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Opens the app's settings page in the settings' app.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings screen for a single app is chosen by a "package:" URI, such as
        // package:com.example.app.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        AdsHelper.initAds();
        context.startActivity(intent);
    }


    /**
     * Each line read is followed by LINE_SEPARATOR, so the text ends with one even when the asset
     * does not. A true unicode flag selects the charset named "UNICODE"; otherwise the device's
     * default charset decodes the bytes. On an IOException the returned text is the exception's
     * toString() rather than file content.
     */
    public static String readAssetFile(String fileName, boolean unicode, Context context) {
        StringBuilder buf = new StringBuilder();
        InputStream stream = null;
        try {
            stream = context.getAssets().open(fileName);
            BufferedReader in =
                    new BufferedReader(unicode ? new InputStreamReader(stream, "UNICODE") : new InputStreamReader(stream, Charset.defaultCharset()));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
                buf.append(LINE_SEPARATOR);
            }
            stream.close();
        } catch (IOException e) {
            CrashLogger.logException(e);
            buf = new StringBuilder(e.toString());
        }
        return buf.toString();
    }


    /**
     * Lines are joined with "\n" and the whole text is trimmed, so leading and trailing blank
     * lines and spaces are lost. A missing or unreadable file gives "" after a log entry.
     */
    public static String readInternalFile(String fileName, Context context) {
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(fileName);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString).append("\n");
                }
                inputStream.close();
                ret = stringBuilder.toString().trim();
            }
        } catch (FileNotFoundException e) {
            Logger.error("File not found: %s", e.toString());
        } catch (IOException e) {
            Logger.error("Can not read file: %s", e.toString());
        }
        return ret;
    }


    public static boolean saveViewAsImage(String fileName, Context context, View canvas) {
        // The toast is shown before any check, so it appears even when nothing gets saved.
        Toast.makeText(context, context.getString(R.string.saving_image) + context.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();

        Logger.debug("canvas: %s", canvas.getClass().getSimpleName());

        String state = Environment.getExternalStorageState();

        // Returns false only when external storage is not mounted. True means saveBitmapAsImage
        // was called, and its own toast reports whether writing succeeded.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }

        Bitmap bitmap = ViewUtilsKt.captureView(canvas);
        saveBitmapAsImage(fileName, context, bitmap);
        return true;
    }

    /**
     * Writes the bitmap to the gallery under fileName and shows the outcome as a toast.
     * A null bitmap (no image) writes nothing.
     */
    public static void saveBitmapAsImage(String fileName, Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        String resultText;

        // we finally need to write the bitmap to a file on disk
        try {
            OutputStream stream = null;
            // From Android 10 the image is added through MediaStore under Pictures/<app name> with
            // no file path. Older versions write the file directly into the public Pictures
            // folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A null Uri from insert makes requireNonNull throw NullPointerException, which
                // the IOException handler does not catch, so it reaches the caller.
                Objects.requireNonNull(imageUri);
                stream = resolver.openOutputStream(imageUri);
            } else {
                String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                String myDir = root + "/" + context.getString(R.string.app_name);
                File file = new File(myDir);
                if (!file.exists()) {
                    // mkdir creates only the app folder itself, so the public Pictures folder must
                    // already exist.
                    file.mkdir();
                }
                file = new File(myDir, fileName);
                stream = new FileOutputStream(file);
            }
            // The bitmap is written as PNG, as the name and MIME type say, before the stream is
            // closed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            // The success text is set before close, so a failing close replaces it with the
            // exception message in the catch.
            resultText = fileName + " " + context.getString(R.string.saved_to_your_gallery);

            Objects.requireNonNull(stream);
            stream.close();

        } catch (IOException e) {
            resultText = e.getMessage();

        }
        Toast.makeText(context, resultText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the specified messages and appending the text file with them line-by-line.
     */
    public static boolean writeTextFile(Context context, String textFileName, boolean append, String... args) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }

        File root = Environment.getExternalStorageDirectory();
        File appDir = new File(root.getAbsolutePath(), context.getString(R.string.app_folder_name));
        // mkdirs returns false when the folder already exists, so a logged false is normal on
        // every call after the first.
        boolean result = appDir.mkdirs();
        Logger.debug("directory created? %s", result);

        // The ".txt" extension is added here: a name of "notes" writes notes.txt in the app
        // folder.
        File textFile = new File(appDir, textFileName + ".txt");
        boolean exists = textFile.exists();
        Logger.debug("file is already exists? %s", exists);
        Logger.error(textFileName);

        try {
            // An append value of true adds to the end of an existing file, and false replaces it.
            // Each arg becomes one line ending with the platform line separator.
            FileWriter fw = new FileWriter(textFile, append);
            PrintWriter pw = new PrintWriter(fw);

            for (String arg : args) {
                pw.println(arg);
            }

            pw.close();
            fw.close();
            Toast.makeText(context, context.getString(R.string.file_created_on) + textFile, Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            // Any exception while opening or writing returns false, with only a log entry and no
            // toast.
            Logger.error(e.toString());
            return false;
        }
    }

    public static void showShortToast(Context context, String text) {
        // Same as showLongToast except for the duration: the text goes into the toast_no_icon
        // layout, centered vertically.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_no_icon, null);
        TextView textView = layout.findViewById(R.id.tvText);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void showLongToast(Context context, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_no_icon, null);
        TextView textView = layout.findViewById(R.id.tvText);
        textView.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows confirm dialog with the specified message and with 'Yes' and 'Cancel' options. Then executes the specified callback.
     */
    public static void showConfirmDialog(Context context, String title, String message, String yesText, String cancelText, SimpleCallback callback) {
        // Each way of closing the dialog runs callback.onComplete once. Yes runs it after
        // AppRatingHelper.handleConfirmation, Cancel runs it before dismissing, and back or an
        // outside touch runs it through the cancel listener. A button's dismiss does not count as
        // a cancel, so no path runs it twice.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(yesText,
                        (dialog, which) -> {
                            dialog.dismiss();
                            AppRatingHelper.handleConfirmation(context);
                            callback.onComplete();
                        })

                .setNegativeButton(cancelText,
                        (dialog, which) -> {
                            callback.onComplete();
                            dialog.dismiss();
                        })
                .setOnCancelListener(dialog -> callback.onComplete())
                .show();
    }


    public static void showPermissionDialog(Context context, BasePermissionRequester basePermissionRequester, String title, String message, String actionText, SimpleCallback callback) {
        // The callback runs only when the dialog is cancelled by back or an outside touch; the
        // action button closes the dialog without calling it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(actionText,
                        (dialog, which) -> {
                            basePermissionRequester.d();
                            dialog.dismiss();
                        })

                .setOnCancelListener(dialog -> callback.onComplete())
                .show();
    }

    public static <T> void shuffle(T[] array) {
        // Fisher–Yates shuffle algorithm
        Random random = new Random();
        // i runs from the last index down to 1 and j is drawn from 0 to i, so every order is
        // equally likely. For length 3, i = 2 draws j from {0,1,2} and i = 1 draws from {0,1}.
        // Arrays of length 0 or 1 are left unchanged.
        for (int i = array.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            T temp = array[j];
            array[j] = array[i];
            array[i] = temp;
        }
    }


    public static void writeInternalFile(String fileName, String content, Context context) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file, and only this app can read
            // it. The content is written as UTF-8. Any exception is logged and not rethrown, so
            // callers cannot tell that a write failed.
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            Logger.debug(context.getClass() + ", fileOutputStream: " + fileOutputStream.getChannel().toString());
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8);
            outputStreamWriter.write(content);
            outputStreamWriter.close();
            Logger.debug("הקובץ נשמר בהצלחה!\n" + context);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
    }


    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Any installed package counts, since GET_ACTIVITIES only adds activity details to the
            // lookup. An unknown name throws NameNotFoundException, which means false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static androidx.appcompat.app.AlertDialog.Builder createHtmlDialog(String title, CharSequence htmlBody, Context context) {
        // With supportsAuthors false and no icon, htmlBody is shown as given: a plain String is
        // not parsed as HTML, while a Spanned keeps its styling.
        final boolean supportsAuthors = false;
        return buildHtmlDialog(title, htmlBody, supportsAuthors, 0, context);
    }


    private static androidx.appcompat.app.AlertDialog.Builder buildHtmlDialog(String title, CharSequence htmlBody, boolean supportsAuthors, int iconResId, Context context) {
        final TextView textView = new TextView(context);

        String authors = "";
        // When supportsAuthors is set, the body is split at its first '<'. The part before it
        // stays as it is, and the rest is parsed as HTML and appended. For "Text <b>A</b>", the
        // plain part is "Text " and the HTML part is "<b>A</b>". The body must then contain '<',
        // since indexOf gives -1 and substring(-1) throws.
        if (supportsAuthors) {
            int indexAuthors = htmlBody.toString().indexOf("<");
            authors = htmlBody.toString().substring(indexAuthors);
            htmlBody = htmlBody.toString().substring(0, indexAuthors);
        }

        // Android 7 and later take an explicit mode flag for fromHtml; the legacy mode gives the
        // same result as the older one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            textView.setText(supportsAuthors ? TextUtils.concat(htmlBody, Html.fromHtml(authors, Html.FROM_HTML_MODE_LEGACY)) : htmlBody);
        else
            textView.setText(supportsAuthors ? TextUtils.concat(htmlBody, Html.fromHtml(authors)) : htmlBody);

        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextIsSelectable(true);
        textView.setPadding(25, 10, 25, 10);
        // LinkMovementMethod makes links in the text clickable, alongside the selectable text set
        // above.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView customTitle = createDialogTitle(title, context);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(textView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // ScrollView is a FrameLayout, so FrameLayout params apply to the text view it holds;
        // these margins add to the padding set above.
        params.setMargins(25, 20, 25, 5);
        textView.setLayoutParams(params);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setView(scrollView).setCustomTitle(customTitle).setCancelable(true).
                create().getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        // An iconResId of 0 means no icon, and createHtmlDialog always passes 0.
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        return builder;
    }


    public static String colorToHex(int colorWithAlpha) {
        // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six uppercase digits:
        // 0x80FF0000 gives "#FF0000" and 0xFF00000A gives "#00000A".
        return String.format("#%06X", colorWithAlpha & 0xFFFFFF);
    }

    public static void copyToClipboard(Context context, String clip) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The regex removes whitespace only at the very end, so "abc \n\n" is copied as "abc"
        // while inner spaces stay; "exp" is the clip's label.
        ClipData clipData = ClipData.newPlainText("exp", clip.replaceAll("\\s+$", ""));
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        }
        // The toast is shown even when no clipboard service was found and nothing was copied.
        Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    private static TextView createDialogTitle(String title, Context context) {
        TextView customTitle = new TextView(context);
        customTitle.setText(title);
        customTitle.setTextColor(Color.WHITE);
        // From Android 6 the color is resolved against the context's theme; older versions use the
        // call without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            customTitle.setBackgroundColor(context.getResources().getColor(R.color.violet, context.getTheme()));
        } else {
            customTitle.setBackgroundColor(context.getResources().getColor(R.color.violet));
        }

        customTitle.setPadding(15, 15, 15, 15);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        customTitle.setTypeface(customTitle.getTypeface(), Typeface.BOLD);
        return customTitle;
    }

    public static String buildImageFileName(Context context) {
        // The time in milliseconds makes each save's name differ unless two saves fall in the same
        // millisecond. An app_name of "Name" at 123 ms gives Name_123.png.
        return context.getString(R.string.app_name) + "_" + System.currentTimeMillis() + ".png";
    }


    /**
     * Returns the network country code and its English name joined by " = ", such as "us = United
     * States"; the result stays "unknown" when anything throws. With no telephony service the code
     * is null, new Locale rejects it with NullPointerException, and the result is "unknown". The
     * locale's display country is only logged.
     */
    public static String getCountryCode(Context context) {
        String countryCodeAndName = "unknown";
        try {
            String country;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                country = context.getResources().getConfiguration().getLocales().get(0).getDisplayCountry();
            else
                country = context.getResources().getConfiguration().locale.getDisplayCountry();


            String countryCode = null;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                countryCode = tm.getNetworkCountryIso();
            }

            Logger.debug("countryCode: %s", countryCode);

            Locale loc = new Locale("", countryCode);
            String countryName = loc.getDisplayCountry(Locale.ENGLISH);

            countryCodeAndName = countryCode + " = " + countryName;

            Logger.debug("countryName: %s", countryCodeAndName);
            Logger.debug("country: %s", country);
        } catch (Exception e) {
            CrashLogger.logException(e);
        }
        return countryCodeAndName;
    }


    /*
     * Finds the name of the "cp_" color resource matching the given color, or falls back to its hex value.
     * */
    public static String findColorName(Context context, int color) {
        // getDeclaredFields lists R.color's resource ids as static int fields; only names starting
        // with "cp_" are compared.
        final Field[] colorFields = R.color.class.getDeclaredFields();
        for (Field f : colorFields) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isPrivate(f.getModifiers()) && f.getType().equals(Integer.TYPE)) {
                // A field whose value cannot be read is skipped by the empty catch, and the search
                // goes on.
                try {
                    final String colorName = f.getName();
                    if (colorName.startsWith("cp_")) {
                        int colorResId = f.getInt(null);
                        int fieldColor;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            fieldColor = context.getResources().getColor(colorResId, context.getTheme());
                        } else {
                            fieldColor = context.getResources().getColor(colorResId);
                        }

                        // The comparison includes alpha, so a color that differs only in
                        // transparency does not match. Fields come in no fixed order, so if two
                        // cp_ colors share a value, either name may be returned.
                        if (color == fieldColor) {
                            return colorName;
                        }
                    }

                } catch (IllegalArgumentException | IllegalAccessException e) {
                }
            }
        }

        // With no match, the name is the hex form without alpha, such as "#FF0000".
        return UiUtils.colorToHex(color);
    }


    /**
     * With a non-null callback, onAction runs from the OK button through invoke(), and the button
     * then disables the callback. A dismiss without the button runs onAction while enabled is
     * true. A null callback leaves the tooltip without a button.
     */
    public static ThemedDialog showTooltip(Activity activity, String text, View view, ActionCallback callback) {
        ThemedDialog dialog = ThemedDialog.newInstance(activity);
        int backgroundColor;
        int textColor;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            backgroundColor = activity.getResources().getColor(R.color.white, activity.getTheme());
            textColor = activity.getResources().getColor(R.color.violet, activity.getTheme());
        } else {
            backgroundColor = activity.getResources().getColor(R.color.white);
            textColor = activity.getResources().getColor(R.color.violet);
        }

        //noinspection ConstantConditions
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // The view was first detached from any earlier parent, because ViewGroup.addView throws
        // IllegalStateException for a view that already has one.
        dialog.withTitle(text)
                .withBackgroundColor(backgroundColor)
                .withTextColor(textColor)
                .withCustomView(view, activity)
                .withCancelable(true)
                .withEffect(DialogEffect.Flipv)
                .withDuration(300);

        if (callback != null) {
            dialog.withButtonText(activity.getString(android.R.string.ok));
            dialog.setButtonClick(v -> {
                callback.invoke();
                // The button has run the action, so the dismiss listener must not run it again.
                callback.disable();
                dialog.dismiss();
            });
            dialog.setOnDismissListener(d -> {
                // Every dismiss, by the button or otherwise, first calls
                // AdsHelper.showInterstitialAd2. With a null callback, no dismiss listener is set
                // here.
                AdsHelper.showInterstitialAd2(activity);
                if (callback.enabled) {
                    callback.onAction();
                }
            });
            dialog.setOnCancelListener(d -> {

            });
        }

        return dialog;
    }

    public static String[] getStoragePermissions() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        String[] resultStringArray;

        // From Android 13 only read access to images is requested; Android 11 and 12 request read
        // access alone; older versions request both write and read.
        if (currentApiVersion >= Build.VERSION_CODES.TIRAMISU)
            resultStringArray = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        else if (currentApiVersion >= Build.VERSION_CODES.R) {
            resultStringArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            resultStringArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        return resultStringArray;
    }

    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            view.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Carries the tooltip action plus an enabled flag that starts true; disable is one-way, as no
     * method here sets the flag back. invoke runs onAction without checking the flag, so the flag
     * only matters where callers test it, as showTooltip's dismiss listener does.
     */
    public static abstract class ActionCallback {
        boolean enabled = true;

        public void disable() {
            enabled = false;
        }

        public void invoke() {
            onAction();
        }

        public abstract void onAction();
    }

    /**
     * Reports that a dialog closed, with no detail of which choice was made.
     */
    public interface SimpleCallback {
        void onComplete();
    }

    /**
     * The app version, the device, its Android version and language and the network country, for
     * the help text.
     */
    public static String buildDeviceReport(Context context) {
        // A version that cannot be found stays "", leaving a gap after the app name.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashLogger.logException(e);
        }
        // The report lists, separated by commas, the app name with its version, the manufacturer
        // and model, the Android release with its API level, the default language named in
        // English, and getCountryCode's "code = name" text.
        return String.format(Locale.ENGLISH, "%s %s, %s %s, Android %s (API %d), %s, %s",
                context.getString(R.string.app_name), version, Build.MANUFACTURER, Build.MODEL,
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                Locale.getDefault().getDisplayLanguage(Locale.ENGLISH), getCountryCode(context));
    }

    /**
     * Opens the app's page in the Play Store app, or on the web when there is no store app.
     */
    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market: URI opens the store app; with no app to handle it, the
            // ActivityNotFoundException falls back to the https store page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Tells the user that the app was updated, naming the version now installed.
     */
    public static void notifyAppUpdated(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The app_updated string takes the version name as its format argument; if the package
            // lookup fails, the error is only logged and no toast appears.
            showShortToast(context, context.getString(R.string.app_updated, version));
        } catch (PackageManager.NameNotFoundException e) {
            CrashLogger.logException(e);
        }
    }
}
