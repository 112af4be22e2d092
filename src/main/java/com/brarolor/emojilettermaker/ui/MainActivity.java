/*
 * Turns typed letters and emojis into large letters drawn with emojis, shown in an output field
 * that can be shared, copied, exported or saved back as a sketch. Each letter's sketch is looked
 * up first among the user's saved sketches in the SQLite database and otherwise in bundled asset
 * files. Its marker characters are then swapped for emojis, and its filler codes for spaces. Every
 * change to either input runs startRender, which starts a RenderTask; the task calls renderOutput
 * once per '|'-separated line and builds a stacked form and a side-by-side form, and refreshOutput
 * then shows one of them according to verticalOrientation. Options live in the static
 * SharedPreferences and static flags, so onCreate sets up preferences and the views before
 * restoreSavedWork or sample text fires the watchers that read them.
 */
package com.brarolor.emojilettermaker.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.android.colorpicker.OnMoreColorsListener;
import com.brarolor.emojilettermaker.MyApp;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.database.SketchDatabaseHelper;
import com.brarolor.emojilettermaker.features.editor.SketchEditor;
import com.brarolor.emojilettermaker.flags.FlagAdapter;
import com.brarolor.emojilettermaker.menu.FloatingMenu;
import com.brarolor.emojilettermaker.menu.FloatingMenuBuilder;
import com.brarolor.emojilettermaker.menu.FloatingMenuItem;
import app.base.BaseActivity;
import dialogs.ThemedDialog;
import app.util.AdsHelper;
import app.analytics.AnalyticsHelper;
import app.util.UiUtils;
import app.util.DeepLinkHelper;
import app.util.DownloadTask;
import com.brarolor.emojilettermaker.util.EmojiFormatter;
import com.brarolor.emojilettermaker.util.FeedbackSender;
import app.util.LetterSketches;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the full color picker's listener so the dialog opened by showMoreColorsPicker reports
 * its choice through onColorSelected and its closing through onDialogDismissed.
 */
public class MainActivity extends BaseActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    // The bug report and the sketch statistics post to this form; the setting "form_url" can point
    // them elsewhere, as "drive_url" does for the Drive download.
    public static final String FORM_URL = "https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/formResponse";
    /**
     * Public and static; assigned in onCreate from the default preferences and again in onStart if
     * still null. Every method below reads it without a null check except restoreSavedWork and
     * onPause, so it must be set before any of them runs.
     */
    public static SharedPreferences preferences;
    /**
     * Secure.ANDROID_ID of the device, read once in onCreate and compared against a fixed value to
     * set isDeveloper.
     */
    public static String androidId;
    /**
     * When true, onCreate also turns on developerMode, and renderOutput may replace a letter's
     * sketch with one from LetterSketches if usage stats are enabled.
     */
    public static boolean isDeveloper = false;
    public static boolean developerMode = false;

    /**
     * Render options shared by all render passes: the first two come from loadOptions (and
     * showExample writes the first), rightToLeft from "right_to_left" and verticalOrientation from
     * "orientation".
     */
    private static boolean singleEmojiPerLetter;
    private static boolean randomMultipleEmojis;
    private static boolean rightToLeft;
    private static boolean verticalOrientation;
    /**
     * Path of the bitmap file that the export step of exportImage decodes and saves; empty unless
     * other code assigns it.
     */
    public static String imagePath = "";
    /**
     * File names found under assets "letters/thin" at startup. It stays null if listing fails, and
     * renderOutput then never picks a thin sketch file.
     */
    private static List<String> thinLetterFiles = null;

    ProgressBar progressBar;

    private EditText letterEditText;
    private EditText emojiEditText;
    private EditText outputEditText;
    /**
     * Collects the horizontal output of every line rendered by the current RenderTask;
     * refreshOutput shows it when the input has several '|'-separated lines and the orientation is
     * horizontal.
     */
    private StringBuilder outputTextBuilder;
    /**
     * Result of splitting the letters on '|' in parseMultiline; refreshOutput uses its length to
     * choose between the cached single-line strings and the builders.
     */
    private String[] inputLines;
    /**
     * Collects each line's vertical output followed by a blank line; the vertical multi-line
     * display is this text with trailing whitespace removed.
     */
    private StringBuilder outputHistoryBuilder;
    /**
     * Emoji sequences from the emoji field, split by splitEmojis. renderOutput measures its first
     * element to size the spacer and uses all of them as marker replacements; updateTextDirection
     * shuffles it in place when random emojis are on.
     */
    private String[] emojiList;
    private FloatingMenu actionMenu;
    /**
     * Finger distance at the second pointer-down, the reference that later pinch distances are
     * compared with in onTouchEvent.
     */
    private int pinchStartDistance;
    /**
     * textScaleRatio as it was when the pinch began, so each move scales from that value rather
     * than compounding on the last move.
     */
    private float baseRatio;
    private Tracker analyticsTracker;
    private SQLiteDatabase database;
    /**
     * Share dialog content, inflated once in onCreate and reused each time the share dialog opens,
     * which is why showShareDialog first detaches it from any previous parent.
     */
    private View shareView;
    private MoPubView adView;
    private EditText filenameEditText;

    /**
     * Last requested export, kept so onRequestPermissionsResult can run it again once storage
     * permission is granted.
     */
    private PermissionExport pendingExport = null;
    /**
     * Render currently in flight; startRender cancels it before starting the next so an older pass
     * is asked to stop.
     */
    private RenderTask renderTask = null;
    private final List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Last line's letters stacked one under another; reset at the start of each renderOutput call
     * and cleared when either input is empty.
     */
    private String outputText = "";
    /**
     * Last line's letters joined through EmojiFormatter.appendLines, shown when
     * verticalOrientation is true.
     */
    private String verticalOutputText = "";
    /**
     * Pinch scale, clamped to 0.1..50 and added to a 20 sp base in onTouchEvent; starts at 1.
     */
    private float textScaleRatio = 1f;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout that fails to inflate is only logged; startup goes on and later view lookups
        // run against whatever content is set.
        try {
            setContentView(R.layout.activity_main);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", e.getMessage());
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        // The readable database is kept open for the activity's life so getSketchForCode can pass
        // it to SketchEditor.loadCustomSketch; onDestroy closes it.
        SketchDatabaseHelper sketchDatabaseHelper = new SketchDatabaseHelper(this);
        try {
            database = sketchDatabaseHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
            Log.e("EmojiApp", e.getMessage());
        }

        progressBar = (ProgressBar) findViewById(R.id.circle_progress_bar);

        // getSupportActionBar may return null; the calls that dereference it before the null check
        // are covered by the catch, which only logs.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            ActionBar actionBar = getSupportActionBar();
            Log.d("EmojiApp", "actionBar != null: " + (actionBar != null));

            Log.d("EmojiApp", "EmojiCompat!");
            if (actionBar != null) {
                actionBar.setTitle("  \uD83D\uDE0D\u2060\u2060\u2060\u2060  " + getString(R.string.app_name_acronym) + "  ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        try {
            // The thin sketch file names are listed once here so renderOutput can test membership
            // without listing assets for every letter.
            thinLetterFiles = Arrays.asList(getResources().getAssets().list("letters/thin"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        analyticsTracker = ((MyApp) getApplication()).getTracker();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Log.v("EmojiApp", "android_id: " + androidId);
        // Developer status is decided by an exact string match on the device ID; any other device,
        // or a null ID, leaves it false only if no exception is thrown by equals on null.
        isDeveloper = androidId.equals("6bd1e6c1afeacfe9");

        // Long-pressing the save button opens the app's system settings page through UiUtils
        // instead of saving.
        findViewById(R.id.button_save).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                UiUtils.openAppSettings(MainActivity.this);
                return true;
            }
        });
        if (isDeveloper) {
            developerMode = true;
        }

        try {
            Log.e("EmojiApp", "showMoPubNative");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        try {
            // The banner goes into adLayout; shareView is the share dialog's body and is inflated
            // here so later dialogs reuse one instance.
            AdsHelper.showBanner(this, R.id.adLayout);

            shareView = View.inflate(this, R.layout.native_ad_layout, null);
            NativeExpressAdView nativeAdView = (NativeExpressAdView) shareView.findViewById(R.id.adView);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        Log.d("EmojiApp", "getDisplayLanguage: " + Locale.getDefault().getDisplayLanguage());
        Log.d("EmojiApp", "getLanguage: " + Locale.getDefault().getLanguage());

        // initialization
        letterEditText = (EditText) findViewById(R.id.edit_text_letter);
        emojiEditText = (EditText) findViewById(R.id.edit_text_emoji);
        outputEditText = (EditText) findViewById(R.id.edit_text_output);
        filenameEditText = (EditText) findViewById(R.id.edit_text_filename);

        // Restores the sketch file name last typed in studio mode; saveSketch stores it only when
        // the user entered one.
        String lastFilename = preferences.getString("saved_filename", "");
        filenameEditText.setText(lastFilename);

        // setting listeners
        letterEditText.addTextChangedListener(createInputWatcher(letterEditText));
        emojiEditText.addTextChangedListener(createInputWatcher(emojiEditText));
        // The output watcher only closes an open floating menu before an edit; it never
        // re-renders.
        outputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (actionMenu != null && actionMenu.isOpen()) {
                    actionMenu.close(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // set text and background color to editText
        int backgroundColor = preferences.getInt("bgColor", Color.BLACK);
        int customBgColor = preferences.getInt("bg_color_more", Color.BLACK);
        boolean bgColorMoreSelected = preferences.getBoolean("bg_color_more_selected", false);
        if (bgColorMoreSelected) {
            backgroundColor = customBgColor;
        }
        ((GradientDrawable) outputEditText.getBackground()).setColor(backgroundColor);
        // Masking with 0xFFFFFF drops alpha, so opaque white 0xFFFFFFFF formats as "#FFFFFF" and
        // applyTextColor picks black text; any other color gives white text.
        applyTextColor(String.format("#%06X", (0xFFFFFF & backgroundColor)));
        // Default size uses the same mapping as showFontSizeDialog: seek-bar progress p means p +
        // textSize − 10 sp, so the default corresponds to progress seekBarProgressTextSize.
        float defaultFontSize = getResources().getInteger(R.integer.seekBarProgressTextSize) + getResources().getInteger(R.integer.textSize) - 10;
        outputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getFloat("font_size", defaultFontSize));

        try {
            // Focus and a forced soft keyboard on the letters field; failures here are only
            // logged.
            letterEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(letterEditText, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        // Orientation must be known before setupActionMenu because the orientation item's icon and
        // the menu build both take it.
        verticalOrientation = preferences.getBoolean("orientation", false);
        setupActionMenu();
        // Options are loaded before restoreSavedWork because restoring sets the input text, which
        // triggers the watchers and a render that reads these flags.
        loadOptions();
        restoreSavedWork();

        boolean isRtl = getResources().getBoolean(R.bool.is_right_to_left);
        Log.d("EmojiApp", "isRightToLeft menu: " + isRtl);
        // Without a saved choice, direction follows the is_right_to_left resource of the current
        // configuration.
        rightToLeft = preferences.getBoolean("right_to_left", isRtl);
        // Only vertical mode needs the output view moved into the other scroll container;
        // applyOrientation re-parents it and refreshes the text.
        if (verticalOrientation) {
            applyOrientation();
        }

        // On first launch both keys are cleared so the what's-new snackbar is skipped this time,
        // consent for usage stats is asked, and the keyboard is hidden.
        boolean firstRun = preferences.getBoolean("first_run", true);
        if (firstRun) {
            preferences.edit().putBoolean("first_run", false).apply();
            preferences.edit().putBoolean("whats_new82", false).apply();

            askUsageStatsConsent();

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // An RTL default is flipped to false and saved, so the sample text below renders left
            // to right.
            if (rightToLeft) {
                toggleRightToLeft();
            }
            // Setting the letters and then the emojis fires the watchers; the second change finds
            // both fields filled and starts the first render.
            letterEditText.setText(R.string.welcome);
            emojiEditText.setText(R.string.colorful_hearts_7);
        }

        AnalyticsHelper.trackScreen(analyticsTracker, this);

        // On later launches the what's-new snackbar appears once per key "whats_new82", which is
        // set to false before showing it.
        if (!firstRun) {
            try {
                boolean whatsNew = preferences.getBoolean("whats_new82", true);
                if (whatsNew) {
                    preferences.edit().putBoolean("whats_new82", false).apply();
                    UiUtils.notifyAppUpdated(this);
                    showWhatsNewSnackbar();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DeepLinkHelper.validateAppCode(this);
        DeepLinkHelper.resolveDeepLink(this, new DeepLinkHelper.DeepLinkListener() {
            @Override
            public void onLinkReceived(String deepLink) {
                // The message is everything after the first "msg=", uppercased; for example
                // "…?msg=hello" gives "HELLO". If "msg=" is absent, indexOf returns −1 and the
                // substring starts at index 3.
                int startIndex = deepLink.indexOf("msg=");
                int endIndex = startIndex + "msg=".length();
                String message = deepLink.substring(endIndex);
                message = message.toUpperCase();
                letterEditText.setText(message);
                // Setting the emoji field after the letters makes its watcher start a render with
                // both fields filled.
                emojiEditText.setText(R.string.colorful_hearts_7);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
        // Closes the database opened in onCreate; it is null only if opening failed.
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }

    /**
     * Expects "#RRGGBB"; the comparison is exact and case-sensitive, so only "#FFFFFF" yields
     * black text and even near-white colors get white text.
     */
    private void applyTextColor(String hexColor) {
        if (hexColor.equals("#FFFFFF")) {
            outputEditText.setTextColor(Color.BLACK);
        } else {
            outputEditText.setTextColor(Color.WHITE);
        }
    }

    private void showWhatsNewSnackbar() {
        String message = getString(R.string.whats_new) + "\n" + getString(R.string.new_msg_12);
        // The soft keyboard is hidden so it does not cover the snackbar.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.main_layout), message, Snackbar.LENGTH_INDEFINITE);
        final Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        // Pressing OK dismisses it, records the click, may show an interstitial and then opens the
        // sketch editor.
        snackbar.setAction(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                AnalyticsHelper.trackEvent(analyticsTracker, "Action", "SnackbarClick", "whats_new82");
                AdsHelper.showInterstitialAd2(MainActivity.this);
                openSketchEditor();
            }
        });
        // The snackbar is laid out left to right whatever the locale, and up to 12 text lines are
        // allowed so the two-part message is not cut off.
        snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setMaxLines(12);
        snackbar.show();
    }

    /**
     * Builds the seven floating-menu items, each delegating to one method here, then places the
     * action button below the top of the main layout plus the ad strip. Any failure is logged and
     * leaves actionMenu possibly null.
     */
    private void setupActionMenu() {
        try {
            FloatingMenuItem fontSizeItem = new FloatingMenuItem(getString(R.string.font_size), R.drawable.ic_format_size_black_24dp) {
                @Override
                protected void onSelected() {
                    showFontSizeDialog();
                }
            };

            FloatingMenuItem orientationItem = new FloatingMenuItem(getString(R.string.change_orientation),
                    verticalOrientation ? R.drawable.ic_swap_vert_black_24dp : R.drawable.ic_swap_horiz_black_24dp) {
                @Override
                protected void onSelected() {
                    // The saved value and the field are flipped together, then applyOrientation
                    // moves the output view and refreshes its text. The item's icon was chosen
                    // when the menu was built and is not updated here.
                    preferences.edit().putBoolean("orientation", !verticalOrientation).apply();

                    verticalOrientation = !verticalOrientation;
                    applyOrientation();
                }
            };

            FloatingMenuItem settingsItem = new FloatingMenuItem(getString(R.string.settings), R.drawable.ic_settings_black_24dp) {
                @Override
                protected void onSelected() {
                    try {
                        // Request code 123 makes onActivityResult reload options after the
                        // settings screen returns with RESULT_OK.
                        startActivityForResult(new Intent(getBaseContext(), PreferencesActivity.class), 123);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EmojiApp", Log.getStackTraceString(e));
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            FloatingMenuItem shareItem = new FloatingMenuItem(getString(R.string.share), R.drawable.ic_share_black_24dp) {
                @Override
                protected void onSelected() {
                    try {
                        showShareDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EmojiApp", Log.getStackTraceString(e));
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            };

            FloatingMenuItem sketchItem = new FloatingMenuItem(getString(R.string.sketch_editor), R.drawable.ic_pencil_ruler_black_24dp) {
                @Override
                protected void onSelected() {
                    openSketchEditor();
                }
            };

            FloatingMenuItem directionItem = new FloatingMenuItem(getString(R.string.change_direction), R.drawable.ic_rotate_left_black_24dp) {
                @Override
                protected void onSelected() {
                    toggleRightToLeft();
                }
            };

            FloatingMenuItem colorItem = new FloatingMenuItem(getString(R.string.background_color), R.drawable.ic_color_lens_black_24dp) {
                @Override
                protected void onSelected() {
                    try {
                        showBackgroundColorPicker();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e("EmojiApp", Log.getStackTraceString(e));
                    }
                }
            };


            FloatingMenuBuilder builder = FloatingMenuBuilder.create();
            // Only the share item is built through withOptions().build(); the others are passed as
            // constructed.
            FloatingMenuItem[] items = {fontSizeItem, orientationItem, sketchItem, shareItem.withOptions().build(),
                    settingsItem, directionItem, colorItem};
            actionMenu = builder.build(MainActivity.this, 1, verticalOrientation, items);

            View actionButton = actionMenu.getActionButton();
            actionButton.setId(R.id.action_button_id);

            View card = findViewById(R.id.card_view_input);
            Log.d("EmojiApp", "card.getTop(): " + card.getTop());
            int verticalMargin = 0;
            Log.d("EmojiApp", "verticalMargin: " + verticalMargin);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) actionButton.getLayoutParams();
            Log.d("EmojiApp", "lp: " + lp.toString());
            Log.d("EmojiApp", "verticalMargin LayoutParams topMargin: " + lp.topMargin);

            View mainLayout = findViewById(R.id.main_layout);

            // topMargin = main layout's top + verticalMargin (always 0 here) + the ad layout's
            // height, written into the action button's FrameLayout params.
            int topMargin = ((LinearLayout) mainLayout).getTop();
            Log.d("EmojiApp", "mainLayout.getTop(): " + topMargin);
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
            topMargin += verticalMargin;
            topMargin += adLayout.getHeight();
            lp.topMargin = topMargin;
        } catch (Exception e) {
            Log.e("EmojiApp", Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Shows the palette dialog with the current "bgColor" selected. A swatch sets the background
     * at once, saves it and clears "bg_color_more_selected"; the extra "more colors" entries
     * either open the full picker or reapply the saved custom color.
     */
    private void showBackgroundColorPicker() {
        final ColorPickerDialog d = new ColorPickerDialog();
        d.initialize(R.string.choose_color,
                getResources().getIntArray(R.array.color_palette),
                preferences.getInt("bgColor", Color.BLACK), 4, 2);
        d.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                String hexColor = UiUtils.colorToHex(color);
                Log.d("EmojiApp", "onColorSelected color: " + color);
                Log.d("EmojiApp", "onColorSelected HexString: " + hexColor);
                ((GradientDrawable) outputEditText.getBackground()).setColor(color);
                preferences.edit().putInt("bgColor", color).apply();
                // Clearing the flag makes onCreate use "bgColor" again on the next launch instead
                // of the custom color.
                preferences.edit().putBoolean("bg_color_more_selected", false).apply();

                applyTextColor(hexColor);

                // The color choice closes the menu it was opened from, if still open.
                if (actionMenu.isOpen()) {
                    actionMenu.close(true);
                }
                String colorName = UiUtils.findColorName(MainActivity.this, color);
                Log.d("EmojiApp", "ColorPickerSwatch: " + colorName);
                AnalyticsHelper.trackEvent(analyticsTracker, "Action", "ColorPickerSwatch", colorName);
            }
        });
        // Show the custom color picker dialog.
        d.show(getFragmentManager(), "colorPicker");
        d.setOnMoreColorsListener(new OnMoreColorsListener() {
            @Override
            public void onMoreColorsClick() {
                d.dismiss();
                // "More colors" swaps the palette for the full picker, whose result comes back
                // through onColorSelected.
                showMoreColorsPicker();
            }

            @Override
            public void onMoreColorsContainerClick(int color) {
                d.dismiss();
                // Tapping the custom color swatch reapplies it through saveBackgroundColor, which
                // also marks it as the selected source.
                saveBackgroundColor(color);
                if (actionMenu.isOpen()) {
                    actionMenu.close(true);
                }
            }

            @Override
            public String buttonText() {
                return getString(R.string.more_colors);
            }

            @Override
            public int getBackgroundColor() {
                // The custom swatch shows the last full-picker color, black if none was chosen.
                return preferences.getInt("bg_color_more", Color.BLACK);
            }
        });
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Dialog id 0 is the id showMoreColorsPicker passes to newInstance; other ids are ignored.
        switch (dialogId) {
            case 0:
                saveBackgroundColor(color);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        // Closing the full picker, with or without a choice, also closes the floating menu.
        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        }
    }

    /**
     * Stores the color both as "bgColor" and as the custom "bg_color_more", and sets
     * "bg_color_more_selected" so onCreate restores this color and the palette's custom swatch
     * shows it.
     */
    private void saveBackgroundColor(int color) {
        String hexColor = UiUtils.colorToHex(color);
        Log.d("EmojiApp", "Selected Color: " + color + " = " + hexColor);

        preferences.edit().putInt("bgColor", color).apply();
        ((GradientDrawable) outputEditText.getBackground()).setColor(color);
        applyTextColor(hexColor);
        preferences.edit().putInt("bg_color_more", color).apply();

        preferences.edit().putBoolean("bg_color_more_selected", true).apply();
        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "ColorPickerSwatchExtended", hexColor);
    }

    private void showMoreColorsPicker() {
        int savedColor = preferences.getInt("bg_color_more", Color.BLACK);
        // Id 0 routes the result to onColorSelected; the picker opens on the saved custom color,
        // black by default.
        ColorPickerDialogFragment colorPickerDialog = ColorPickerDialogFragment.newInstance(
                0, getString(R.string.choose_color),
                getString(android.R.string.ok), savedColor, true);
        colorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
        colorPickerDialog.show(getFragmentManager(), "d");
    }

    /**
     * Reads the two emoji options with keys and defaults taken from resources, so the keys match
     * those the settings screen writes. Called from onCreate and again after settings return with
     * RESULT_OK, then SketchEditor reloads its own preferences.
     */
    private void loadOptions() {
        String oneEachEmojiKey = getString(R.string.enable_single_emoji_per_each_letter);
        boolean oneEachEmojiDefault = getResources().getBoolean(R.bool.enable_single_emoji_per_each_letter_default);
        singleEmojiPerLetter = preferences.getBoolean(oneEachEmojiKey, oneEachEmojiDefault);
        String randomEmojisKey = getString(R.string.enable_random_multiple_emojis);
        boolean randomEmojisDefault = getResources().getBoolean(R.bool.enable_random_multiple_emojis_default);
        randomMultipleEmojis = preferences.getBoolean(randomEmojisKey, randomEmojisDefault);

        SketchEditor.loadPreferences(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers a start where the static preferences were never set, since many handlers read it
        // without checking.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
    }

    private void openSketchEditor() {
        try {
            Intent intent = new Intent(getBaseContext(), SketchEditor.class);
            // Request code 456 lets onActivityResult take the letter the editor returns and put it
            // into the letters field.
            startActivityForResult(intent, 456);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses the share dialog, shows the toast unless its id is 0, then shares the image,
     * shares the text or copies it depending on type; any other type does nothing but is still
     * counted.
     */
    private void shareOutput(String type, int toastMessage, boolean shareSingleWhatsApp, ThemedDialog dialog) {
        dialog.dismiss();
        if (toastMessage != 0) {
            Toast.makeText(MainActivity.this, getString(toastMessage), Toast.LENGTH_SHORT).show();
        }

        switch (type) {
            case "image":
                exportAndShareImage(shareSingleWhatsApp);
                break;
            case "text":
                shareText(shareSingleWhatsApp);
                break;
            case "copy":
                // Copied text gets the same "." and newline prefix as shareText.
                UiUtils.copyToClipboard(MainActivity.this, "." + '\n' + outputEditText.getText());
                break;
        }

        try {
            // analytics
            boolean allowAnonymousStats = preferences.getBoolean("enable_anonymous_usage_stats", false);
            String shareOutputKey = getString(R.string.share_output_counter);
            // The share counter rises on every call, e.g. from 4 to 5, but the events, including
            // the typed letters and emojis and the new count, are sent only when the user agreed
            // to usage stats.
            long shareOutputCounter = preferences.getLong(shareOutputKey, 0);
            preferences.edit().putLong(shareOutputKey, shareOutputCounter + 1).apply();

            Log.d("EmojiApp", "enable_anonymous_usage_stats? " + allowAnonymousStats);
            if (allowAnonymousStats) {
                AnalyticsHelper.trackEvent(analyticsTracker, "Action", "ShareOutputType", type);
                AnalyticsHelper.trackEvent(analyticsTracker, "Action", "ShareOutputLetters", letterEditText.getText().toString());
                AnalyticsHelper.trackEvent(analyticsTracker, "Action", "ShareOutputEmojis", emojiEditText.getText().toString());
                AnalyticsHelper.trackEventValue(analyticsTracker, "Action", "ShareOutputCounter", "", shareOutputCounter + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }
    }

    private void showShareDialog() {
        // shareView is reused between dialogs, and a view can have only one parent, so it is
        // detached from the previous dialog first.
        ViewGroup parent = (ViewGroup) shareView.getParent();
        if (parent != null) {
            parent.removeView(shareView);
        }

        final ThemedDialog dialog = UiUtils.showTooltip(this, getString(R.string.share), shareView, null);
        dialog.show();
        final CheckBox whatsAppCheckbox = (CheckBox) shareView.findViewById(R.id.whatsapp_checkbox);
        // The checkbox starts as the saved "share_via_whatsapp" choice, defaulting to whether the
        // package com.whatsapp is installed.
        boolean whatsAppInstalled = UiUtils.isPackageInstalled("com.whatsapp", this);
        boolean checkedWhatsApp = preferences.getBoolean("share_via_whatsapp", whatsAppInstalled);
        whatsAppCheckbox.setChecked(checkedWhatsApp);
        whatsAppCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preferences.edit().putBoolean("share_via_whatsapp", whatsAppCheckbox.isChecked()).apply();
                // On click the choice is saved, and on RTL configurations the reversed-text
                // warning follows the checkbox alone, without the rightToLeft test used below.
                if (getResources().getBoolean(R.bool.is_right_to_left)) {
                    shareView.findViewById(R.id.text_reversed_warning).setVisibility(whatsAppCheckbox.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        });
        boolean isRightToLeft = getResources().getBoolean(R.bool.is_right_to_left);
        Log.d("EmojiApp", "1-2-3: " + (!isRightToLeft) + "|" + (!whatsAppCheckbox.isChecked()) + "|" + (!rightToLeft));

        // The warning shows only on an RTL configuration with the checkbox ticked and rightToLeft
        // off; e.g. RTL device, ticked, rightToLeft false shows it, and turning rightToLeft on
        // hides it.
        if (!isRightToLeft || !whatsAppCheckbox.isChecked() || rightToLeft) {
            shareView.findViewById(R.id.text_reversed_warning).setVisibility(View.GONE);
        } else {
            shareView.findViewById(R.id.text_reversed_warning).setVisibility(View.VISIBLE);
        }
        // set listeners
        shareView.findViewById(R.id.action_share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOutput("image", R.string.loading_share, whatsAppCheckbox.isChecked(), dialog);
            }
        });
        shareView.findViewById(R.id.action_share_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOutput("text", R.string.loading_share, whatsAppCheckbox.isChecked(), dialog);
            }
        });
        shareView.findViewById(R.id.action_copy_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareOutput("copy", 0, whatsAppCheckbox.isChecked(), dialog);
            }
        });
    }

    /**
     * OK stores true and No stores false for "enable_anonymous_usage_stats"; closing the dialog
     * another way stores nothing, and readers elsewhere default to false.
     */
    private void askUsageStatsConsent() {
        String title = getString(R.string.send_anonymous_usage_stats);
        CharSequence message = getString(R.string.pref_description_anonymous_usage_stats_addition);

        UiUtils.createHtmlDialog(title, message, this).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                preferences.edit().putBoolean("enable_anonymous_usage_stats", true).apply();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                preferences.edit().putBoolean("enable_anonymous_usage_stats", false).apply();
            }
        }).show();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // The flags item is hidden on API 22 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            menu.findItem(R.id.action_flags).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                shareApp();
                break;
            case R.id.action_rate:
                rateApp();
                break;
            case R.id.action_help:
                showHelp();
                break;
            case R.id.action_exit:
                finish();
                break;
            case R.id.checkbox_studio:
                // Android does not toggle checkable menu items itself, so the check mark is
                // flipped here before studio mode follows it.
                item.setChecked(!item.isChecked());
                setStudioMode(item.isChecked());
                break;
            case R.id.action_example:
                // Picks pattern 5 or 6 with equal odds.
                boolean isPattern = new Random().nextInt(2) == 0;
                int pattern = isPattern ? 5 : 6;
                // showInterstitial in showExample
                showExample(pattern);
                break;
            case R.id.action_flags:
                showFlagsDialog();
                break;
            case R.id.action_export_image:
                exportImage();
                break;
            case R.id.action_report:
                showBugReportDialog();
                break;
            case R.id.action_show_file:
                showHindiFile();
                break;
            case R.id.action_download:
                showDriveLinkDialog();
                break;
            case R.id.action_settings:
                startActivityForResult(new Intent(getBaseContext(), PreferencesActivity.class), 123);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Shows the flags list in a two-column grid with a search box; typing or submitting filters
     * the adapter, and each filter change stops any fling so the list does not keep scrolling over
     * new results.
     */
    private void showFlagsDialog() {
        View view_flags = LayoutInflater.from(this).inflate(R.layout.flags_layout, null, false);
        String title = getString(R.string.flags);
        final ThemedDialog dialog = UiUtils.showTooltip(this, title, view_flags, null);
        dialog.setIconResource(R.drawable.ic_flag_black_24dp);

        dialog.show();

        // The flags come as one comma-separated string; the split accepts an optional single
        // whitespace after each comma.
        String[] flags = LetterSketches.getFlags(this).split(",\\s?");
        final RecyclerView recylerView = (RecyclerView) view_flags.findViewById(R.id.flags_recycler_view);
        recylerView.setLayoutManager(new GridLayoutManager(this, 2));
        final FlagAdapter flagAdapter = new FlagAdapter(this, dialog, flags);
        flagAdapter.setFilterListener(new FlagAdapter.FilterListener() {
            @Override
            public void onFilterChanged() {
                recylerView.stopScroll();
            }
        });
        recylerView.setAdapter(flagAdapter);
        SearchView searchView = (SearchView) view_flags.findViewById(R.id.search_flag);

        try {
            // These ids belong to the appcompat SearchView's internal layout; if a lookup fails,
            // the resulting exception is only logged and the default styling stays.
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setTextColor(Color.WHITE);
            searchEditText.setHintTextColor(Color.LTGRAY);
            searchEditText.setHint(getString(R.string.country_flag_search_hint) + "…");

            ImageView icon = (ImageView) searchView.findViewById(R.id.search_button);
            icon.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            closeButton.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                flagAdapter.getFilter().filter(query);
                // Returning false leaves the SearchView's default handling in place after
                // filtering.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                flagAdapter.getFilter().filter(query);
                return false;
            }
        });
    }

    /**
     * Loads a sample into the inputs: pattern 5 uses the uppercase sample with one emoji per
     * letter, pattern 6 the flags sample with emojis cycled, and any other value the welcome text.
     * The choice overwrites the saved one-emoji-per-letter option.
     */
    private void showExample(int pattern) {
        boolean singleSmile = true;
        int letters;
        String emojis;

        AdsHelper.showInterstitialAd2(this);

        switch (pattern) {
            case 5:
                letters = R.string.emoji_uppercase;
                emojis = "\uD83D\uDC96\uD83D\uDC9B\uD83D\uDC9A\uD83D\uDC99\uD83D\uDC9C";
                break;
            case 6:
                // Flags are cycled across markers rather than assigned one per letter, so single
                // mode is turned off.
                singleSmile = false;
                letters = R.string.flags_english;
                emojis = "\uD83C\uDDE6\uD83C\uDDEB " +
                        "\uD83C\uDDE6\uD83C\uDDFD " +
                        "\uD83C\uDDE6\uD83C\uDDF1 " +
                        "\uD83C\uDDE9\uD83C\uDDFF " +
                        "\uD83C\uDDE6\uD83C\uDDF8 " +
                        "\uD83C\uDDE6\uD83C\uDDE9 " +
                        "\uD83C\uDDE6\uD83C\uDDF4 " +
                        "\uD83C\uDDE6\uD83C\uDDEE " +
                        "\uD83C\uDDE6\uD83C\uDDF6 " +
                        "\uD83C\uDDE6\uD83C\uDDEC " +
                        "\uD83C\uDDE6\uD83C\uDDF7 " +
                        "\uD83C\uDDE6\uD83C\uDDF2 " +
                        "\uD83C\uDDE6\uD83C\uDDFC " +
                        "\uD83C\uDDE6\uD83C\uDDE8 " +
                        "\uD83C\uDDE6\uD83C\uDDFA " +
                        "\uD83C\uDDE6\uD83C\uDDF9 " +
                        "\uD83C\uDDE6\uD83C\uDDFF " +
                        "\uD83C\uDDE7\uD83C\uDDF8 " +
                        "\uD83C\uDDE7\uD83C\uDDED " +
                        "\uD83C\uDDE7\uD83C\uDDE9 " +
                        "\uD83C\uDDE7\uD83C\uDDE7 " +
                        "\uD83C\uDDE7\uD83C\uDDFE " +
                        "\uD83C\uDDE7\uD83C\uDDEA " +
                        "\uD83C\uDDE7\uD83C\uDDFF " +
                        "\uD83C\uDDE7\uD83C\uDDEF " +
                        "\uD83C\uDDE7\uD83C\uDDF2 " +
                        "\uD83C\uDDE7\uD83C\uDDF9 " +
                        "\uD83C\uDDE7\uD83C\uDDF4 " +
                        "\uD83C\uDDE7\uD83C\uDDE6 " +
                        "\uD83C\uDDE7\uD83C\uDDFC " +
                        "\uD83C\uDDE7\uD83C\uDDFB " +
                        "\uD83C\uDDE7\uD83C\uDDF7 " +
                        "\uD83C\uDDEE\uD83C\uDDF4 " +
                        "\uD83C\uDDFB\uD83C\uDDEC " +
                        "\uD83C\uDDE7\uD83C\uDDF3 " +
                        "\uD83C\uDDE7\uD83C\uDDEC " +
                        "\uD83C\uDDE7\uD83C\uDDEB " +
                        "\uD83C\uDDE7\uD83C\uDDEE " +
                        "\uD83C\uDDF0\uD83C\uDDED " +
                        "\uD83C\uDDE8\uD83C\uDDF2 " +
                        "\uD83C\uDDE8\uD83C\uDDE6 " +
                        "\uD83C\uDDEE\uD83C\uDDE8 " +
                        "\uD83C\uDDE8\uD83C\uDDFB " +
                        "\uD83C\uDDE7\uD83C\uDDF6 " +
                        "\uD83C\uDDF0\uD83C\uDDFE " +
                        "\uD83C\uDDE8\uD83C\uDDEB " +
                        "\uD83C\uDDEA\uD83C\uDDE6 " +
                        "\uD83C\uDDF9\uD83C\uDDE9 " +
                        "\uD83C\uDDE8\uD83C\uDDF1 " +
                        "\uD83C\uDDE8\uD83C\uDDF3 " +
                        "\uD83C\uDDE8\uD83C\uDDFD " +
                        "\uD83C\uDDE8\uD83C\uDDF5 " +
                        "\uD83C\uDDE8\uD83C\uDDE8 " +
                        "\uD83C\uDDE8\uD83C\uDDF4 " +
                        "\uD83C\uDDF0\uD83C\uDDF2 " +
                        "\uD83C\uDDE8\uD83C\uDDEC " +
                        "\uD83C\uDDE8\uD83C\uDDE9 " +
                        "\uD83C\uDDE8\uD83C\uDDF0 " +
                        "\uD83C\uDDE8\uD83C\uDDF7 " +
                        "\uD83C\uDDE8\uD83C\uDDEE " +
                        "\uD83C\uDDED\uD83C\uDDF7 " +
                        "\uD83C\uDDE8\uD83C\uDDFA " +
                        "\uD83C\uDDE8\uD83C\uDDFC " +
                        "\uD83C\uDDE8\uD83C\uDDFE " +
                        "\uD83C\uDDE8\uD83C\uDDFF " +
                        "\uD83C\uDDE9\uD83C\uDDF0 " +
                        "\uD83C\uDDE9\uD83C\uDDEC " +
                        "\uD83C\uDDE9\uD83C\uDDEF " +
                        "\uD83C\uDDE9\uD83C\uDDF2 " +
                        "\uD83C\uDDE9\uD83C\uDDF4 " +
                        "\uD83C\uDDEA\uD83C\uDDE8 " +
                        "\uD83C\uDDEA\uD83C\uDDEC " +
                        "\uD83C\uDDF8\uD83C\uDDFB " +
                        "\uD83C\uDDEC\uD83C\uDDF6 " +
                        "\uD83C\uDDEA\uD83C\uDDF7 " +
                        "\uD83C\uDDEA\uD83C\uDDEA " +
                        "\uD83C\uDDEA\uD83C\uDDF9 " +
                        "\uD83C\uDDEA\uD83C\uDDFA " +
                        "\uD83C\uDDEB\uD83C\uDDF0 " +
                        "\uD83C\uDDEB\uD83C\uDDF4 " +
                        "\uD83C\uDDEB\uD83C\uDDEF " +
                        "\uD83C\uDDEB\uD83C\uDDEE " +
                        "\uD83C\uDDEB\uD83C\uDDF7 " +
                        "\uD83C\uDDEC\uD83C\uDDEB " +
                        "\uD83C\uDDF5\uD83C\uDDEB " +
                        "\uD83C\uDDF9\uD83C\uDDEB " +
                        "\uD83C\uDDEC\uD83C\uDDE6 " +
                        "\uD83C\uDDEC\uD83C\uDDF2 " +
                        "\uD83C\uDDEC\uD83C\uDDEA " +
                        "\uD83C\uDDE9\uD83C\uDDEA " +
                        "\uD83C\uDDEC\uD83C\uDDED " +
                        "\uD83C\uDDEC\uD83C\uDDEE " +
                        "\uD83C\uDDEC\uD83C\uDDF7 " +
                        "\uD83C\uDDEC\uD83C\uDDF1 " +
                        "\uD83C\uDDEC\uD83C\uDDE9 " +
                        "\uD83C\uDDEC\uD83C\uDDF5 " +
                        "\uD83C\uDDEC\uD83C\uDDFA " +
                        "\uD83C\uDDEC\uD83C\uDDF9 " +
                        "\uD83C\uDDEC\uD83C\uDDEC " +
                        "\uD83C\uDDEC\uD83C\uDDF3 " +
                        "\uD83C\uDDEC\uD83C\uDDFC " +
                        "\uD83C\uDDEC\uD83C\uDDFE " +
                        "\uD83C\uDDED\uD83C\uDDF9 " +
                        "\uD83C\uDDED\uD83C\uDDF2 " +
                        "\uD83C\uDDED\uD83C\uDDF3 " +
                        "\uD83C\uDDED\uD83C\uDDF0 " +
                        "\uD83C\uDDED\uD83C\uDDFA " +
                        "\uD83C\uDDEE\uD83C\uDDF8 " +
                        "\uD83C\uDDEE\uD83C\uDDF3 " +
                        "\uD83C\uDDEE\uD83C\uDDE9 " +
                        "\uD83C\uDDEE\uD83C\uDDF7 " +
                        "\uD83C\uDDEE\uD83C\uDDF6 " +
                        "\uD83C\uDDEE\uD83C\uDDEA " +
                        "\uD83C\uDDEE\uD83C\uDDF2 " +
                        "\uD83C\uDDEE\uD83C\uDDF1 " +
                        "\uD83C\uDDEE\uD83C\uDDF9 " +
                        "\uD83C\uDDEF\uD83C\uDDF2 " +
                        "\uD83C\uDDEF\uD83C\uDDF5 " +
                        "\uD83C\uDDEF\uD83C\uDDEA " +
                        "\uD83C\uDDEF\uD83C\uDDF4 " +
                        "\uD83C\uDDF0\uD83C\uDDFF " +
                        "\uD83C\uDDF0\uD83C\uDDEA " +
                        "\uD83C\uDDF0\uD83C\uDDEE " +
                        "\uD83C\uDDFD\uD83C\uDDF0 " +
                        "\uD83C\uDDF0\uD83C\uDDFC " +
                        "\uD83C\uDDF0\uD83C\uDDEC " +
                        "\uD83C\uDDF1\uD83C\uDDE6 " +
                        "\uD83C\uDDF1\uD83C\uDDFB " +
                        "\uD83C\uDDF1\uD83C\uDDE7 " +
                        "\uD83C\uDDF1\uD83C\uDDF8 " +
                        "\uD83C\uDDF1\uD83C\uDDF7 " +
                        "\uD83C\uDDF1\uD83C\uDDFE " +
                        "\uD83C\uDDF1\uD83C\uDDEE " +
                        "\uD83C\uDDF1\uD83C\uDDF9 " +
                        "\uD83C\uDDF1\uD83C\uDDFA " +
                        "\uD83C\uDDF2\uD83C\uDDF4 " +
                        "\uD83C\uDDF2\uD83C\uDDF0 " +
                        "\uD83C\uDDF2\uD83C\uDDEC " +
                        "\uD83C\uDDF2\uD83C\uDDFC " +
                        "\uD83C\uDDF2\uD83C\uDDFE " +
                        "\uD83C\uDDF2\uD83C\uDDFB " +
                        "\uD83C\uDDF2\uD83C\uDDF1 " +
                        "\uD83C\uDDF2\uD83C\uDDF9 " +
                        "\uD83C\uDDF2\uD83C\uDDED " +
                        "\uD83C\uDDF2\uD83C\uDDF6 " +
                        "\uD83C\uDDF2\uD83C\uDDF7 " +
                        "\uD83C\uDDF2\uD83C\uDDFA " +
                        "\uD83C\uDDFE\uD83C\uDDF9 " +
                        "\uD83C\uDDF2\uD83C\uDDFD " +
                        "\uD83C\uDDEB\uD83C\uDDF2 " +
                        "\uD83C\uDDF2\uD83C\uDDE9 " +
                        "\uD83C\uDDF2\uD83C\uDDE8 " +
                        "\uD83C\uDDF2\uD83C\uDDF3 " +
                        "\uD83C\uDDF2\uD83C\uDDEA " +
                        "\uD83C\uDDF2\uD83C\uDDF8 " +
                        "\uD83C\uDDF2\uD83C\uDDE6 " +
                        "\uD83C\uDDF2\uD83C\uDDFF " +
                        "\uD83C\uDDF2\uD83C\uDDF2 " +
                        "\uD83C\uDDF3\uD83C\uDDE6 " +
                        "\uD83C\uDDF3\uD83C\uDDF7 " +
                        "\uD83C\uDDF3\uD83C\uDDF5 " +
                        "\uD83C\uDDF3\uD83C\uDDF1 " +
                        "\uD83C\uDDF3\uD83C\uDDE8 " +
                        "\uD83C\uDDF3\uD83C\uDDFF " +
                        "\uD83C\uDDF3\uD83C\uDDEE " +
                        "\uD83C\uDDF3\uD83C\uDDEA " +
                        "\uD83C\uDDF3\uD83C\uDDEC " +
                        "\uD83C\uDDF3\uD83C\uDDFA " +
                        "\uD83C\uDDF3\uD83C\uDDEB " +
                        "\uD83C\uDDF2\uD83C\uDDF5 " +
                        "\uD83C\uDDF0\uD83C\uDDF5 " +
                        "\uD83C\uDDF3\uD83C\uDDF4 " +
                        "\uD83C\uDDF4\uD83C\uDDF2 " +
                        "\uD83C\uDDF5\uD83C\uDDF0 " +
                        "\uD83C\uDDF5\uD83C\uDDFC " +
                        "\uD83C\uDDF5\uD83C\uDDF8 " +
                        "\uD83C\uDDF5\uD83C\uDDE6 " +
                        "\uD83C\uDDF5\uD83C\uDDEC " +
                        "\uD83C\uDDF5\uD83C\uDDFE " +
                        "\uD83C\uDDF5\uD83C\uDDEA " +
                        "\uD83C\uDDF5\uD83C\uDDED " +
                        "\uD83C\uDDF5\uD83C\uDDF3 " +
                        "\uD83C\uDDF5\uD83C\uDDF1 " +
                        "\uD83C\uDDF5\uD83C\uDDF9 " +
                        "\uD83C\uDDF5\uD83C\uDDF7 " +
                        "\uD83C\uDDF6\uD83C\uDDE6 " +
                        "\uD83C\uDDF7\uD83C\uDDEA " +
                        "\uD83C\uDDF7\uD83C\uDDF4 " +
                        "\uD83C\uDDF7\uD83C\uDDFA " +
                        "\uD83C\uDDF7\uD83C\uDDFC " +
                        "\uD83C\uDDFC\uD83C\uDDF8 " +
                        "\uD83C\uDDF8\uD83C\uDDF2 " +
                        "\uD83C\uDDF8\uD83C\uDDF9 " +
                        "\uD83C\uDDF8\uD83C\uDDE6 " +
                        "\uD83C\uDDF8\uD83C\uDDF3 " +
                        "\uD83C\uDDF7\uD83C\uDDF8 " +
                        "\uD83C\uDDF8\uD83C\uDDE8 " +
                        "\uD83C\uDDF8\uD83C\uDDF1 " +
                        "\uD83C\uDDF8\uD83C\uDDEC " +
                        "\uD83C\uDDF8\uD83C\uDDFD " +
                        "\uD83C\uDDF8\uD83C\uDDF0 " +
                        "\uD83C\uDDF8\uD83C\uDDEE " +
                        "\uD83C\uDDF8\uD83C\uDDE7 " +
                        "\uD83C\uDDF8\uD83C\uDDF4 " +
                        "\uD83C\uDDFF\uD83C\uDDE6 " +
                        "\uD83C\uDDEC\uD83C\uDDF8 " +
                        "\uD83C\uDDF0\uD83C\uDDF7 " +
                        "\uD83C\uDDF8\uD83C\uDDF8 " +
                        "\uD83C\uDDEA\uD83C\uDDF8 " +
                        "\uD83C\uDDF1\uD83C\uDDF0 " +
                        "\uD83C\uDDE7\uD83C\uDDF1 " +
                        "\uD83C\uDDF8\uD83C\uDDED " +
                        "\uD83C\uDDF0\uD83C\uDDF3 " +
                        "\uD83C\uDDF1\uD83C\uDDE8 " +
                        "\uD83C\uDDF2\uD83C\uDDEB " +
                        "\uD83C\uDDF5\uD83C\uDDF2 " +
                        "\uD83C\uDDFB\uD83C\uDDE8 " +
                        "\uD83C\uDDF8\uD83C\uDDE9 " +
                        "\uD83C\uDDF8\uD83C\uDDF7 " +
                        "\uD83C\uDDF8\uD83C\uDDEF " +
                        "\uD83C\uDDF8\uD83C\uDDFF " +
                        "\uD83C\uDDF8\uD83C\uDDEA " +
                        "\uD83C\uDDE8\uD83C\uDDED " +
                        "\uD83C\uDDF8\uD83C\uDDFE " +
                        "\uD83C\uDDF9\uD83C\uDDFC " +
                        "\uD83C\uDDF9\uD83C\uDDEF " +
                        "\uD83C\uDDF9\uD83C\uDDFF " +
                        "\uD83C\uDDF9\uD83C\uDDED " +
                        "\uD83C\uDDF9\uD83C\uDDF1 " +
                        "\uD83C\uDDF9\uD83C\uDDEC " +
                        "\uD83C\uDDF9\uD83C\uDDF0 " +
                        "\uD83C\uDDF9\uD83C\uDDF4 " +
                        "\uD83C\uDDF9\uD83C\uDDF9 " +
                        "\uD83C\uDDF9\uD83C\uDDE6 " +
                        "\uD83C\uDDF9\uD83C\uDDF3 " +
                        "\uD83C\uDDF9\uD83C\uDDF7 " +
                        "\uD83C\uDDF9\uD83C\uDDF2 " +
                        "\uD83C\uDDF9\uD83C\uDDE8 " +
                        "\uD83C\uDDF9\uD83C\uDDFB " +
                        "\uD83C\uDDFA\uD83C\uDDEC " +
                        "\uD83C\uDDFA\uD83C\uDDE6 " +
                        "\uD83C\uDDE6\uD83C\uDDEA " +
                        "\uD83C\uDDEC\uD83C\uDDE7 " +
                        "\uD83C\uDDFA\uD83C\uDDF8 " +
                        "\uD83C\uDDFA\uD83C\uDDFE " +
                        "\uD83C\uDDFA\uD83C\uDDF2 " +
                        "\uD83C\uDDFB\uD83C\uDDEE " +
                        "\uD83C\uDDFA\uD83C\uDDFF " +
                        "\uD83C\uDDFB\uD83C\uDDFA " +
                        "\uD83C\uDDFB\uD83C\uDDE6 " +
                        "\uD83C\uDDFB\uD83C\uDDEA " +
                        "\uD83C\uDDFB\uD83C\uDDF3 " +
                        "\uD83C\uDDFC\uD83C\uDDEB " +
                        "\uD83C\uDDEA\uD83C\uDDED " +
                        "\uD83C\uDDFE\uD83C\uDDEA " +
                        "\uD83C\uDDFF\uD83C\uDDF2 " +
                        "\uD83C\uDDFF\uD83C\uDDFC";
                break;
            default:
                letters = R.string.welcome;
                emojis = "\uD83D\uDC96\uD83D\uDC9B\uD83D\uDC9A\uD83D\uDC99\uD83D\uDC9C";
                break;
        }
        // The saved option and the static flag are both updated so the render triggered below and
        // later launches agree.
        preferences.edit().putBoolean(getString(R.string.enable_single_emoji_per_each_letter), singleSmile).apply();
        singleEmojiPerLetter = singleSmile;

        // Setting letters and then emojis fires the watchers; the second change starts a render
        // with the new option.
        letterEditText.setText(letters);
        emojiEditText.setText(emojis);

        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "showExample", letterEditText.getText().toString());
    }

    private void showBugReportDialog() {
        final EditText et = new EditText(this);
        et.setTextColor(Color.WHITE);
        et.setHintTextColor(Color.LTGRAY);
        String hint = getString(R.string.type_here_your_report) + "…";
        String emptyAlert = getString(R.string.empty_fields_warning);
        String letters = letterEditText.getText().toString();
        String emojis = emojiEditText.getText().toString();
        String finalHint;
        // An empty letters or emoji field adds a warning line to the hint.
        if (letters.equals("") || emojis.equals("")) {
            finalHint = hint + '\n' + emptyAlert;
        } else {
            finalHint = hint;
        }
        et.setHint(finalHint);

        UiUtils.ActionCallback actionCallback = new UiUtils.ActionCallback() {
            @Override
            public void onAction() {
                Toast.makeText(MainActivity.this, "exit", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void invoke() {
                String report = et.getText().toString();
                String message;
                // An empty report only shows a message; a non-empty one is posted through
                // sendFeedback with reason "ERROR" and recorded with the current inputs.
                if (report.isEmpty()) {
                    message = getString(R.string.text_box_is_empty);
                } else {
                    sendFeedback("ERROR", report);
                    message = getString(R.string.thanks_report);
                    String event = letterEditText.getText().toString() + " : " + emojiEditText.getText().toString();
                    AnalyticsHelper.trackEvent(analyticsTracker, "Action", "reportBug", event);
                }
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        };
        actionCallback.disable();

        ThemedDialog dialog = UiUtils.showTooltip(this, getString(R.string.bug_report), et, actionCallback);
        dialog.setIconResource(R.drawable.ic_bug_report_black_24dp);
        dialog.show();

        et.requestFocus();
        Window window = dialog.getWindow();
        if (window != null) {
            // Keeps the soft keyboard up for the report field once the dialog shows.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) et.getLayoutParams();
        // The cast works only once the field has FrameLayout params from the dialog; margins are
        // 50 px on each side.
        params.setMargins(50, 0, 50, 0);
        et.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; canceled screens change nothing.
        if (resultCode == BaseActivity.RESULT_OK) {
            // to update settings
            if (requestCode == 123) {
                AdsHelper.showInterstitialAd2(this);
                // After settings: maybe an interstitial, then the emoji options are reloaded for
                // the render below.
                loadOptions();
            } else if (requestCode == 456) {
                // The sketch editor returns the letter it edited; it goes into the letters field
                // and the sample emoji option goes into the emoji field, each change triggering
                // the watchers.
                if (data.hasExtra("extra_sketch_letter")) {
                    String letter = data.getStringExtra("extra_sketch_letter");
                    letterEditText.setText(letter);
                    String sampleEmoji = preferences.getString(getString(R.string.pref_sketch_editor_sample_emoji),
                            getString(R.string.emoji_red_heart));
                    emojiEditText.setText(sampleEmoji);
                }

                // Both branches only log.
                if ("3.0".contains(getString(R.string.version_for_sketch_designers))) {
                    Log.d("EmojiApp", "SketchDesigners/DEBUG version: don't show interstitial ad");
                } else {
                    Log.d("EmojiApp", "beta version: don't show interstitial ad");
                }
            }
            // Re-splits the emojis and renders again so reloaded options or the returned letter
            // take effect.
            if (!letterEditText.getText().toString().equals("")
                    && !emojiEditText.getText().toString().equals("")) {
                emojiList = splitEmojis();
                startRender();
            }
        }
    }

    /**
     * Studio mode shows the studio panel, puts the sample emoji on its emoji button and clears the
     * letters field. While enabled the field takes at most one character; an empty filter array
     * removes the limit when it is turned off.
     */
    private void setStudioMode(boolean enabled) {
        String sample_emoji = preferences.getString(getString(R.string.pref_sketch_editor_sample_emoji),
                getString(R.string.emoji_red_heart));
        Button emojiButton = (Button) findViewById(R.id.button_emoji);
        emojiButton.setText(sample_emoji);
        findViewById(R.id.studio_layout).setVisibility(enabled ? View.VISIBLE : View.GONE);

        letterEditText.setText("");
        InputFilter[] inputFilters = new InputFilter[0];
        if (enabled) {
            inputFilters = new InputFilter[]{new InputFilter.LengthFilter(1)};
        }
        letterEditText.setFilters(inputFilters);
    }

    /**
     * Posts a report to the form through FeedbackSender. The values are the report, letters,
     * emojis, a settings summary such as "ERROR, <color name>, 30.0f, ↓, (1,0,thin) (3.0/28)" and
     * the language with the country. If a lookup throws, the defaults "unknown" and "0.0f" are
     * sent.
     */
    private void sendFeedback(final String reason, final String report) {
        String countryAndLanguage = "unknown";
        String currentColor = "unknown";
        String fontSize = "0.0f";

        boolean isThickSet = preferences.getBoolean(getString(R.string.pref_thickness),
                getResources().getBoolean(R.bool.pref_thickness_default));
        try {
            countryAndLanguage = UiUtils.getCountryCode(this);
            int backgroundColor = preferences.getInt("bgColor", Color.BLACK);
            currentColor = UiUtils.findColorName(MainActivity.this, backgroundColor);
            Log.d("EmojiApp", "currentColor: " + currentColor);
            float defaultFontSize = getResources().getInteger(R.integer.seekBarProgressTextSize) + getResources().getInteger(R.integer.textSize) - 10;
            fontSize = String.valueOf(preferences.getFloat("font_size", defaultFontSize)) + "f";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // "form_url" can replace FORM_URL; the entry names are the form's field ids in the
            // order the values are given.
            String formUri = preferences.getString("form_url", FORM_URL);
            String reportEntry = "entry.1715974880";
            String lettersEntry = "entry.1283857326";
            String emojiEntry = "entry.1936968463";
            String infoEntry = "entry.463950031";
            String languageEntry = "entry.1604647870";
            // The callback ignores the result, so failures are silent.
            FeedbackSender feedbackSender = new FeedbackSender(new FeedbackSender.ResultCallback() {
                @Override
                public void onResult(boolean isSuccessful) {

                }
            }, formUri, reportEntry, lettersEntry, emojiEntry, infoEntry, languageEntry);
            String[] parameters = {report,
                    letterEditText.getText().toString(),
                    emojiEditText.getText().toString(),
                    String.format(Locale.getDefault(),
                            "%s, %s, %s, %s, (%d,%d,%s) (%s/%d)",
                            reason, currentColor, fontSize,
                            verticalOrientation ? "→" : "↓",
                            singleEmojiPerLetter ? 1 : 0,
                            randomMultipleEmojis ? 1 : 0,
                            isThickSet ? "thick" : "thin",
                            "3.0",
                            Build.VERSION.SDK_INT),
                    String.format("%s -> %s", Locale.getDefault().getDisplayLanguage(Locale.ENGLISH), countryAndLanguage)
            };
            feedbackSender.execute(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the output field into a bitmap and writes it as imageELM.png in the image_dir folder
     * under the app's files dir, replacing the previous file each time. Sharing runs from finally
     * whenever the stream was opened.
     */
    private void exportAndShareImage(boolean shareWhatsapp) {
        FileOutputStream fos = null;

        try {
            Bitmap bitmap = captureView(outputEditText);

            File file = new File(getFilesDir(), getString(R.string.image_dir));
            // mkdirs returns false when the folder already exists, so only exists() is meaningful
            // here.
            Log.d("EmojiApp", "file.mkdirs(): " + file.mkdirs());
            Log.d("EmojiApp", "file.exists(): " + file.exists());

            fos = new FileOutputStream(file + File.separator + "imageELM.png");
            Log.d("EmojiApp", "file: " + file.toString());
            Log.d("EmojiApp", "stream: " + fos.toString());

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    shareImageFile(shareWhatsapp);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareImageFile(boolean shareWhatsapp) {
        Uri contentUri = null;
        try {
            File file = new File(getFilesDir(), getString(R.string.image_dir));
            File newFile = new File(file, "imageELM.png");
            Log.d("EmojiApp", "newFile: " + newFile.toString());
            // The authority must match the FileProvider declared for this package, otherwise
            // getUriForFile throws and a toast shows the message.
            contentUri = FileProvider.getUriForFile(MainActivity.this, getPackageName() + ".fileprovider", newFile);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        if (contentUri != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // With the checkbox ticked the intent is limited to the package com.whatsapp;
            // otherwise any app can receive it.
            if (shareWhatsapp) {
                shareIntent.setPackage("com.whatsapp");
            }
            // The read grant lets the receiving app open the content URI of a file in private
            // storage.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.dynamic_link_app));
            shareIntent.setData(contentUri);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.choose_an_app)));
        }
    }

    /**
     * Shows a seek bar that previews the font size live; only OK saves it. Progress p maps to p +
     * textSize − 10 sp; e.g. textSize 20 and saved 30 sp give progress 20, and moving to 25 shows
     * 35 sp.
     */
    private void showFontSizeDialog() {
        final float baseTextSize = getResources().getInteger(R.integer.textSize);
        Log.d("EmojiApp", "TEXT_SIZE: " + baseTextSize);

        View view = View.inflate(this, R.layout.seek_bar_layout, null);
        final SeekBar seekBar = (SeekBar) view.findViewById(R.id.font_size_seek_bar);
        float defaultFontSize = getResources().getInteger(R.integer.seekBarProgressTextSize) + baseTextSize - 10;
        float fontSize = preferences.getFloat("font_size", defaultFontSize);
        Log.d("EmojiApp", "default: " + (getResources().getInteger(R.integer.seekBarProgressTextSize) + baseTextSize - 10));
        Log.d("EmojiApp", "textSize: " + fontSize);
        Log.d("EmojiApp", "seekBar size: " + (fontSize - baseTextSize + 10));

        // Inverse of the size mapping, truncated to int.
        seekBar.setProgress((int) (fontSize - baseTextSize + 10));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                outputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) progress + baseTextSize - 10);
                Log.d("EmojiApp", "seekBar size: " + progress);
                Log.d("EmojiApp", "font size: " + (progress + baseTextSize - 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("EmojiApp", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("EmojiApp", "onStopTrackingTouch");
            }
        });

        String title = getString(R.string.font_size);
        UiUtils.ActionCallback onOK = new UiUtils.ActionCallback() {
            @Override
            public void onAction() {
                // The stored value uses the same mapping, so the dialog reopens at the same
                // position.
                preferences.edit().putFloat("font_size", seekBar.getProgress() + baseTextSize - 10).apply();
                Log.d("EmojiApp", "fontSize: " + (seekBar.getProgress() + baseTextSize));
            }
        };
        ThemedDialog dialog = UiUtils.showTooltip(this, title, view, onOK);

        try {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_format_size_black_24dp);
            if (drawable.getConstantState() != null) {
                // mutate() gives this dialog its own drawable state so the white tint does not
                // affect other users of the same resource.
                Drawable mutableDrawable = drawable.mutate();
                DrawableCompat.setTint(mutableDrawable, Color.WHITE);
                dialog.setIconDrawable(mutableDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    private void exportImage() {
        // hasPermission saves the output view itself when the permission is already held and
        // returns whether that save worked; only then does export decode imagePath, save it under
        // a new name and play the notification sound. Without permission a request is made and
        // onRequestPermissionsResult runs both steps again.
        pendingExport = new PermissionExport() {
            @Override
            public boolean hasPermission() {
                return ensureStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        200, outputEditText);
            }

            @Override
            public void export() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // ARGB_8888 keeps full color and alpha in the decoded bitmap.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

                UiUtils.saveBitmapAsImage(UiUtils.buildImageFileName(MainActivity.this), MainActivity.this, bitmap);
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    RingtoneManager.getRingtone(getApplicationContext(), notification).play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (pendingExport.hasPermission()) {
            pendingExport.export();
        }
    }

    /**
     * Clears the cached strings when an input is empty so an old result is not shown, refreshes
     * the text for the new orientation, then moves the output view: vertical mode into the
     * horizontal scroll view, horizontal mode into the vertical one, top-left or top-centered.
     */
    private void applyOrientation() {
        if (letterEditText.getText().toString().equals("") || emojiEditText.getText().toString().equals("")) {
            outputText = "";
            verticalOutputText = "";
        }
        refreshOutput();
        attachOutputTo((ViewGroup) (verticalOrientation ? findViewById(R.id.horizontal_scroll_view)
                : findViewById(R.id.vertical_scroll_view)));
        int gravity = verticalOrientation ? Gravity.TOP
                : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ((FrameLayout.LayoutParams) outputEditText.getLayoutParams()).gravity = gravity;
    }

    /**
     * The view is removed from its current parent before being added, since a view can have only
     * one parent; the old container is hidden so only one scroll view shows.
     */
    private void attachOutputTo(ViewGroup viewGroup) {
        ViewGroup parent = (ViewGroup) outputEditText.getParent();
        if (parent != null) {
            parent.removeView(outputEditText);
            parent.setVisibility(View.GONE);
        }
        viewGroup.addView(outputEditText);
        viewGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Flips and saves the direction, then re-renders when both inputs have text so the blocks are
     * reversed or restored.
     */
    private void toggleRightToLeft() {
        rightToLeft = !rightToLeft;
        Log.d("EmojiApp", "isRtl? " + rightToLeft);
        preferences.edit().putBoolean("right_to_left", rightToLeft).apply();
        if (!letterEditText.getText().toString().equals("")
                && !emojiEditText.getText().toString().equals("")) {
            startRender();
        }
    }

    private void showHelp() {
        // Help text is intro, the locale's help file named by a string resource, and outro; the
        // intro and outro are format strings filled with resource strings and a device report.
        String intro = UiUtils.readAssetFile("other" + File.separator + "help_1_jordan_lee.txt", true, this);
        String fileName = getString(R.string.help_file);
        String helpfile = UiUtils.readAssetFile("other" + File.separator + fileName + ".txt", true, this);
        String outro = UiUtils.readAssetFile("other" + File.separator + "help_2_html_links.txt", true, this);
        intro = String.format(intro,
                getString(R.string.copyright),
                getString(R.string.elad_finish));

        outro = String.format(outro, UiUtils.buildDeviceReport(this),
                getString(R.string.libraries_used),
                getString(R.string.under_licenses));

        Spanned outroSpanned;
        Spanned introSpanned;
        // The flags overload exists from API 24; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            introSpanned = Html.fromHtml(intro, 0);
            outroSpanned = Html.fromHtml(outro, 0);
        } else {
            //noinspection deprecation
            introSpanned = Html.fromHtml(intro);
            outroSpanned = Html.fromHtml(outro);
        }

        View view = View.inflate(this, R.layout.dialog_view, null);
        TextView text = (TextView) view.findViewById(R.id.email_text_view);
        text.setText(TextUtils.concat(introSpanned, helpfile, outroSpanned));
        // LinkMovementMethod makes the links in the parsed HTML clickable.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        ThemedDialog dialog = UiUtils.showTooltip(this, getString(R.string.help), view, null);
        try {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            Log.d("EmojiApp", "params1? " + params.toString());
            // The dialog window wraps its content; failures are only logged.
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
            Log.d("EmojiApp", "params2? " + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.show();
        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "showHelp", getString(R.string.help));
    }

    private void shareApp() {
        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "ShareApp", getString(R.string.tell_a_friend));

        // The shared message holds the app link and a rating request; the chooser lets the user
        // pick any text-sharing app.
        String emojiAppUrl = getString(R.string.dynamic_link_app);
        String message = getString(R.string.share_text) + ":\n" + emojiAppUrl + "\n" + getString(R.string.rate_asking) + " " + getString(R.string.five_stars);
        Intent shareIntent = new Intent();
        shareIntent.setType("text/plain");
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        String title = getString(R.string.share_app_by) + ":";
        startActivity(Intent.createChooser(shareIntent, title));
    }

    private void rateApp() {
        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "Rate", "Rating");
        UiUtils.openPlayStore(this);
    }

    /**
     * Every change closes the floating menu, re-splits the emojis when the emoji field changed,
     * and renders when both fields hold text. If either is empty the output is cleared without a
     * render, e.g. deleting the last letter empties it.
     */
    private TextWatcher createInputWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (actionMenu.isOpen()) {
                    actionMenu.close(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == emojiEditText.getId()) {
                    emojiList = splitEmojis();
                }

                // The measured width is only logged.
                Paint p = new Paint();
                float textWidthInPixels = p.measureText(s.toString());
                Log.d("EmojiApp", getResources().getResourceEntryName(editText.getId()) + " s.toString().length() = " + s.toString().length());
                Log.d("EmojiApp", "measureText: " + s.toString() + " = " + textWidthInPixels);

                if (!letterEditText.getText().toString().equals("") && !emojiEditText.getText().toString().equals("")) {
                    startRender();
                } else {
                    outputEditText.setText("");
                }
            }
        };
    }

    /**
     * Whitespace is removed first so spaced emojis still split into separate sequences. If
     * splitting throws, a toast shows the input and its length, and the array {"00"} is returned
     * so emojiList[0] still exists for renderOutput.
     */
    private String[] splitEmojis() {
        try {
            return EmojiFormatter.splitEmojiSequences(emojiEditText.getText().toString().replaceAll("\\s", "")).toArray(new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
            Toast.makeText(MainActivity.this, emojiEditText.getText() + "=" + emojiEditText.getText().length()
                    + "\n" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return new String[]{"00"};
    }

    @SuppressLint("RtlHardcoded")
    private void updateTextDirection(String letters) {
        // Uses the first letter only; empty input changes nothing and does not shuffle.
        if (!letters.isEmpty()) {
            int gravity = Gravity.TOP;
            String firstCharacter = String.valueOf(letters.charAt(0));

            // Hebrew letters U+05D0..U+05EA, the Arabic block from U+060C to U+06FF, and the space
            // count as RTL; a character matching the arabic_numbers pattern inside that range
            // leaves the direction as it was.
            if (firstCharacter.matches("[\u05d0-\u05ea\u060c-\u06ff ]+")) {
                // RTL language, unless the character is an Arabic digit
                if (!firstCharacter.matches(getString(R.string.arabic_numbers) + "+")) {
                    Log.d("EmojiApp", "rtl language");
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    outputEditText.setGravity(Gravity.RIGHT);
                    outputEditText.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
            } else { // LTR language
                Log.d("EmojiApp", "ltr language");
                gravity = Gravity.TOP | Gravity.LEFT;
                outputEditText.setGravity(Gravity.LEFT);
                outputEditText.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            // The text-based gravity is applied only in vertical mode; horizontal mode always
            // centers the output.
            gravity = verticalOrientation ? gravity
                    : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            ((FrameLayout.LayoutParams) outputEditText.getLayoutParams()).gravity = gravity;

            if (randomMultipleEmojis) {
                // Shuffles emojiList in place, so each render draws a new order.
                UiUtils.shuffle(emojiList);
            }
        }
    }

    /**
     * With at most one input line the cached string for the current orientation is shown. With
     * several lines, vertical mode shows the collected vertical output with trailing whitespace
     * removed and one newline added, and horizontal mode shows all lines' stacked output.
     */
    private void refreshOutput() {
        outputEditText.setText(verticalOrientation ? verticalOutputText : outputText);

        if (inputLines == null || inputLines.length <= 1) {
            outputEditText.setText(verticalOrientation ? verticalOutputText : outputText);
        } else if (verticalOrientation) {
            String verticalText = outputHistoryBuilder.toString().replaceAll("\\s+$", "") + "\n";
            outputEditText.setText(verticalText);
        } else {
            outputEditText.setText(outputTextBuilder);
        }
    }

    private void startRender() {
        // Direction and gravity are set on the calling thread before the task starts; the text
        // passed is trimmed.
        updateTextDirection(letterEditText.getText().toString().trim());
        if (renderTask != null) {
            // cancel(true) asks the previous task to stop, so a newer input is rendered after it.
            renderTask.cancel(true);
        }
        renderTask = new RenderTask(MainActivity.this);
        renderTask.execute();
    }

    private void showProgress() {
        // Guards against a layout without the progress view.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Renders one input line. Each character's sketch is found, markers become emojis and filler
     * codes become spaces. The block is added to outputText with a newline and joined into
     * verticalOutputText, and both are appended to the builders at the end. A space starts a new
     * row; errors stop the line and are logged.
     */
    public void renderOutput(String letters) {
        outputText = "";
        verticalOutputText = "";

        int sketchThick;
        final boolean isThickSet = preferences.getBoolean(getString(R.string.pref_thickness),
                getResources().getBoolean(R.bool.pref_thickness_default));
        // Thickness and size options reduce to 0 or 1 to select the sketch files below.
        sketchThick = isThickSet ? 1 : 0;

        int sketchSize;
        final boolean isSmallerSet = preferences.getBoolean(getString(R.string.pref_size),
                getResources().getBoolean(R.bool.pref_letter_size_default));
        sketchSize = isSmallerSet ? 1 : 0;

        String str = "";

        try {
            String inputEmojis = emojiEditText.getText().toString();
            String foregroundEmoji = inputEmojis;
            String[] markerEmojis = emojiList;
            // A single digit typed as the emoji would be turned into spaces by the digit step
            // below, so it is rendered as the placeholder "#" and written back at the end; e.g.
            // emoji "7" gives markers "#" and then "7".
            if (foregroundEmoji.matches("\\d")) {
                // a single digit is rendered through a placeholder and put back afterwards
                foregroundEmoji = "#";
                markerEmojis = new String[]{foregroundEmoji};
            }

            Log.d("EmojiApp", foregroundEmoji + "-foregroundEmoji.length()): " + foregroundEmoji.length());

            Paint p = new Paint();
            float spaceSize = p.measureText(" ");
            // The spacer width is the first emoji's width in spaces, measured with a default
            // Paint; e.g. an emoji 24 px wide and a space 6 px give 4 spaces.
            float emojiSize = p.measureText(emojiList[0]);
            Log.d("EmojiApp", "Math.round(emojiSize / constSpaceSize)=" + Math.round(emojiSize / spaceSize));

            boolean hebrewOrDevangari = false;
            int lineIndex = 0;

            for (int i = 0, lettersLength = letters.length(); i < lettersLength; i++) {
                String spacer = EmojiFormatter.repeat(Math.round(emojiSize / spaceSize), " ");
                String letter = String.valueOf(letters.charAt(i));

                renderLetter:
                {
                    String letterBlock;
                    float textWidth;
                    // if the character is <space> means to change the line
                    if (letter.equals(" ")) {
                        letterBlock = "\n";
                        lineIndex--;
                        textWidth = 0;
                    } else {
                        // classifyScript returns a language name, or "non" when the letter has no
                        // bundled sketch file; Russian letters are uppercased because their files
                        // hold uppercase sections.
                        String language = EmojiFormatter.classifyScript(letter, MainActivity.this);
                        if (isRussian(language)) {
                            letter = letter.toUpperCase();
                        }
                        String generalText = "";
                        if (!language.equals("non")) {
                            String filename = language + ".txt";

                            // With the size option set, a thin file is used only for thin sketches
                            // whose file is listed in thinLetterFiles; otherwise the letter is
                            // uppercased and a small-directory file is used if one exists.
                            if (sketchSize == 1) {
                                if (sketchThick == 0) {
                                    int thinDirectoryIndex = 0;
                                    String[] thinLetterDirectories = new String[]{
                                            "thin"};
                                    String thinDirectory = thinLetterDirectories[thinDirectoryIndex];
                                    if (thinLetterFiles != null && thinLetterFiles.contains(thinDirectory + "_" + language + ".txt")) {
                                        Log.d("EmojiApp", thinDirectory + " file exist");
                                        filename = thinDirectory + "_" + language + ".txt";
                                        generalText = UiUtils.readAssetFile(
                                                "letters" + File.separator + thinDirectory + File.separator + filename, true, this);
                                    }
                                }
                            } else {
                                letter = letter.toUpperCase();
                                String smallLetterDirectory = "small";
                                // The small directory is listed again for every letter, unlike the
                                // thin directory cached at startup.
                                String[] smallLetterFiles = getResources().getAssets().list("letters/" + smallLetterDirectory);

                                if (Arrays.asList(smallLetterFiles).contains(smallLetterDirectory + "_" + language + ".txt")) {
                                    Log.d("EmojiApp", "thin file exist");
                                    filename = smallLetterDirectory + "_" + language + ".txt";
                                    generalText = UiUtils.readAssetFile(
                                            "letters" + File.separator + smallLetterDirectory + File.separator + filename, true, this);
                                }
                            }

                            // Falls back to the default letters/<language>.txt when no thin or
                            // small file was read.
                            if (generalText.equals("")) {
                                generalText = UiUtils.readAssetFile("letters" + File.separator + filename, true, this);
                            }
                            Log.d("EmojiApp", "filename: " + filename);
                        }

                        char unicodeValue = letter.charAt(0);

                        // Custom sketches are looked up by the character as typed; e.g. a
                        // lowercase Cyrillic letter is uppercased for the bundled file but its own
                        // code is used for the user's sketch.
                        if (isRussian(language)) {
                            String letterText = String.valueOf(letters.charAt(i));
                            if (!letterText.equals(letter)) {
                                unicodeValue = letterText.charAt(0);
                            }
                        }

                        // a custom sketch saved by the user takes precedence over the bundled one
                        String sketchText = getSketchForCode(unicodeValue);
                        boolean customSketchFound = !sketchText.equals(getString(R.string.empty_sketch));
                        // No custom sketch and no bundled language means the character is skipped:
                        // the labeled block is left, nothing is appended, and lineIndex still
                        // advances.
                        if (!customSketchFound) {
                            if (language.equals("non")) {
                                break renderLetter;
                            }
                            sketchText = generalText;
                        }
                        letterBlock = extractLetterSection(sketchText, letter);

                        // On the developer device with usage stats enabled, a sketch from
                        // LetterSketches replaces the file section unless it returns
                        // "empty_sketch".
                        if (isDeveloper && preferences.getBoolean("enable_anonymous_usage_stats", false)) {
                            String developerSketch = LetterSketches.getSketch(this, letter, language,
                                    sketchSize == 1, sketchThick == 1);
                            if (!developerSketch.equals("empty_sketch")) {
                                letterBlock = developerSketch;
                            }
                        }

                        // In vertical mode, when the line contains a short-i or io letter, every
                        // other letter gets three leading newlines so the blocks line up with the
                        // taller marked letters.
                        if (verticalOrientation) {
                            // letters without the mark above get three extra lines to line up with Й/Ё
                            if (letters.contains("Й") || letters.contains("й")) {
                                if (!letter.equals("Й") && !letter.equals("Ё")) {
                                    letterBlock = "\n\n\n" + letterBlock;
                                }
                            } else if (letters.contains("Ё") || letters.contains("ё")) {
                                if (!letter.equals("Ё") && !letter.equals("Й")) {
                                    letterBlock = "\n\n\n" + letterBlock;
                                }
                            }
                        }

                        Log.d("EmojiApp", "1 str:\n" + letterBlock);

                        // Sketch codes: N and _ become the spacer; H, Z and U+05E9 are markers
                        // replaced by emojis, by row index when single-emoji mode is on or cycled
                        // (shuffled if random) otherwise; dots become hair spaces and digits
                        // become runs of spaces.
                        letterBlock = letterBlock.replaceAll("[N_]", spacer);
                        letterBlock = singleEmojiPerLetter
                                ? EmojiFormatter.replaceMatchesIndexed(letterBlock, "[HZ\u05e9]", lineIndex, markerEmojis)
                                : EmojiFormatter.replaceMatchesCycled(letterBlock, "[HZ\u05e9]", randomMultipleEmojis, markerEmojis);
                        letterBlock = letterBlock.replaceAll("\\.", "\u200a");
                        letterBlock = EmojiFormatter.replaceMatches(letterBlock, "\\d", EmojiFormatter.DIGIT_TO_SPACES);
                        letterBlock = EmojiFormatter.trimTrailingSpaces(letterBlock);

                        // Every line is padded to the widest line's measured width so the block is
                        // a clean rectangle before it is reversed or joined.
                        String longestLine = EmojiFormatter.getWidest(letterBlock);
                        textWidth = p.measureText(longestLine);
                        Log.d("EmojiApp", "longestLine: " + longestLine + textWidth);
                        letterBlock = EmojiFormatter.padLines(letterBlock, textWidth);

                        if (rightToLeft) {
                            letterBlock = EmojiFormatter.reverseLines(letterBlock);
                        }

                        // Once a Hindi letter appears, all later joins on this line pass false to
                        // appendLines.
                        if (language.equals("hindi")) {
                            hebrewOrDevangari = true;
                        }
                    }

                    // Puts the typed digit back wherever the placeholder ended up; skipped when
                    // the user actually typed "#".
                    if (foregroundEmoji.equals("#") && !inputEmojis.equals("#")) {
                        // put the typed digit back in place of the placeholder
                        letterBlock = letterBlock.replaceAll("#", inputEmojis);
                    }

                    outputText += EmojiFormatter.trimTrailingSpaces(letterBlock) + "\n";
                    verticalOutputText = EmojiFormatter.appendLines(verticalOutputText, letterBlock, textWidth, !hebrewOrDevangari);

                    str = letterBlock;
                }
                lineIndex++;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The message is kept only for the final log line.
            str = e.getMessage();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }
        // The joined vertical text is trimmed once per line, then stored with a blank line after
        // it so lines stay apart in the history.
        verticalOutputText = EmojiFormatter.trimTrailingSpaces(verticalOutputText);
        outputHistoryBuilder.append(verticalOutputText).append("\n").append("\n");
        outputTextBuilder.append(outputText);
        Log.d("EmojiApp", "end of showOutput str:\n" + str);
    }

    /**
     * '|' separates input lines; e.g. "AB|CD" gives ["AB","CD"] and true, while "AB" or an empty
     * string gives one element and false.
     */
    private boolean parseMultiline(String letters) {
        inputLines = letters.split("\\|");
        Log.d("EmojiApp", "separateLinesByVerticalBar: " + Arrays.toString(inputLines));
        boolean multilineInput = inputLines.length > 1;
        if (multilineInput) {
            Log.d("EmojiApp", "multilineInput!");
        }
        return multilineInput;
    }

    public static String extractLetterSection(String text, String letter) {
        letter = "@" + letter + UiUtils.LINE_SEPARATOR;
        Log.d("EmojiApp", "letterHeader: " + letter);
        int startIndex = text.indexOf(letter) + letter.length();
        int endIndex = text.indexOf("@", startIndex);
        Log.d("EmojiApp", String.format("letterStart=%d, letterEnd=%d", startIndex, endIndex));
        if (endIndex == -1) {
            endIndex = text.length(); // the last letter
            Log.d("EmojiApp", String.format("letterEnd=%d", endIndex));
        }

        String section = text.substring(startIndex, endIndex).trim();

        if (section.startsWith("[")) {
            final int charIndex = section.indexOf("]\n");
            final String width = section.substring(1, charIndex);
            Log.d("EmojiApp", "[width] " + Integer.parseInt(width));
            section = section.substring(charIndex + 1).trim();
        }
        return section;
    }

    private boolean isRussian(String language) {
        return language.equals("russian");
    }

    private String getSketchForCode(int unicodeValue) {
        // loadCustomSketch returns the sketch text and "true" or "false"; any other flag text
        // reads as false.
        String[] customSketch = SketchEditor.loadCustomSketch(unicodeValue, database, this);
        String sketchText = customSketch[0];
        boolean customSketchFound = Boolean.valueOf(customSketch[1]);
        Log.d("EmojiApp", "unicodeValue: " + unicodeValue + " - " + (char) unicodeValue);
        Log.d("EmojiApp", "customSketchCode:\n" + sketchText);
        // Returns the empty_sketch resource string when nothing is saved, which renderOutput
        // compares against to choose the bundled sketch.
        return customSketchFound ? sketchText : getString(R.string.empty_sketch);
    }

    private void shareText(boolean shareWhatsapp) {
        // The text gets the same "." and newline prefix as the copy action.
        String message = "." + '\n' + outputEditText.getText();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (shareWhatsapp) {
            shareIntent.setPackage("com.whatsapp");
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_message) + ":"));
    }

    // draws the view, with its background, into a new bitmap
    public static Bitmap captureView(View view) {
        // Cursor and selection are hidden so they are not drawn into the bitmap; the cursor is
        // shown again afterwards. The bitmap has the view's current laid-out size, and
        // createBitmap throws if that width or height is zero.
        if (view instanceof EditText) {
            ((EditText) view).setCursorVisible(false);
            ((EditText) view).setSelection(0);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The background is drawn first so the emoji text sits on the chosen color; a view without
        // background gets white.
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
            Log.d("EmojiApp", "bgDrawable.draw(canvas);");
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        if (view instanceof EditText) {
            ((EditText) view).setCursorVisible(true);
        }
        return bitmap;
    }

    private void restoreSavedWork() {
        // Only when saving work on exit is enabled; setting the text fires the watchers and
        // renders the restored input.
        if (preferences != null && preferences.getBoolean("enable_save_work_on_exit",
                getResources().getBoolean(R.bool.enable_save_work_on_exit_default))) {
            String lastLetters = preferences.getString("pref_saved_letters", "");
            String lastEmojis = preferences.getString("pref_saved_emojis", "");
            try {
                letterEditText.setText(lastLetters);
                emojiEditText.setText(lastEmojis);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("EmojiApp", Log.getStackTraceString(e));
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        // Saves the inputs under the keys restoreSavedWork reads, when the same option is on.
        if (preferences != null && preferences.getBoolean("enable_save_work_on_exit",
                getResources().getBoolean(R.bool.enable_save_work_on_exit_default))) {
            preferences.edit().putString("pref_saved_letters", letterEditText.getText().toString()).apply();
            preferences.edit().putString("pref_saved_emojis", emojiEditText.getText().toString()).apply();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 200 is the code exportImage requests with; on grant, hasPermission now saves the
            // view and export runs after it, while a denial only shows a toast.
            case 200: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (pendingExport != null && pendingExport.hasPermission()) {
                        try {
                            pendingExport.export();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.permission_denied_by_user, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * From API 23 permission is checked at run time: granted means the view is saved and the
     * result returned, otherwise a request is made and false is returned. Earlier versions grant
     * it at install, so the view is saved directly.
     */
    private boolean ensureStoragePermission(String storagePermission, int requestCode, View view) {
        boolean exported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.this, storagePermission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                exported = UiUtils.saveViewAsImage(UiUtils.buildImageFileName(MainActivity.this), MainActivity.this, view);
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{storagePermission}, requestCode);
            }
        } else {
            exported = UiUtils.saveViewAsImage(UiUtils.buildImageFileName(MainActivity.this), MainActivity.this, view);
        }
        return exported;
    }

    private void showHindiFile() {
        // Shows the internal file written by downloadDriveFile in an HTML dialog.
        String fileContent = UiUtils.readInternalFile("hindi.txt", this);
        UiUtils.createHtmlDialog("hindi.txt", fileContent, this).show();
    }

    private void showDriveLinkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText et = new EditText(this);
        // Prefills the last link; OK saves it and starts the download.
        et.setText(preferences.getString("saved_link", ""));
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        et.setHint("Enter here link to google drive file.");
        et.setTextColor(Color.BLACK);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        et.setSelectAllOnFocus(true);
        builder.setView(et).setTitle("googleDriveFileLink").setCancelable(true).
                setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String fileLink = et.getText().toString();
                        preferences.edit().putString("saved_link", fileLink).apply();
                        downloadDriveFile(fileLink);
                    }
                }).create().getWindow().setBackgroundDrawableResource(R.color.dialogBackground);
        builder.show();
    }

    /**
     * Extracts a file id from a Drive link: with "/d/" the id runs to the last "/", e.g.
     * ".../file/d/ABC/view" gives "ABC"; otherwise it follows "id=" to the end, e.g. "...?id=ABC"
     * gives "ABC". "drive_url" can replace the host.
     */
    private void downloadDriveFile(String link) {
        try {
            int startIndex = link.indexOf("/d/");
            int endIndex = link.length();
            if (startIndex == -1) {
                startIndex = link.indexOf("id=");
            } else {
                endIndex = link.lastIndexOf("/");
            }
            startIndex += 3;
            final String fileId = link.substring(startIndex, endIndex);
            String urlComponent = "uc?export=download&id=";
            String url = preferences.getString("drive_url", "https://drive.google.com/") + urlComponent + fileId;
            Log.d("EmojiApp", "URL: " + url);

            Log.d("EmojiApp", "downloading file…");
            final MainActivity activity = this;
            DownloadTask downloadTask = new DownloadTask(MainActivity.this,
                    getString(R.string.app_name) + File.separator + "hindi", "hindi.txt",
                    new DownloadTask.DownloadCallback() {
                        @Override
                        public void onDownloadResult(String result) {
                            // A null result or one starting with "Error:" is ignored; otherwise
                            // the text, followed by a blank line and "@", is written to hindi.txt
                            // and shown.
                            if (result != null && !result.startsWith("Error:")) {
                                try {
                                    UiUtils.writeInternalFile("hindi.txt", result + "\n\n@", activity);
                                    UiUtils.createHtmlDialog("hindi.txt",
                                            UiUtils.readInternalFile("hindi.txt", activity), activity).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("EmojiApp", e.toString());
                                }
                            }
                        }
                    });
            downloadTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", e.toString());
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the current output in sketch format; the file name falls back to "letter_" plus the
     * letters, and only a typed name is remembered for next time. The toast reports whether
     * writing succeeded or shows the error.
     */
    public void saveSketch(View senderView) {
        String message;
        try {
            String inputLetter = letterEditText.getText().toString();

            String filename = filenameEditText.getText().toString();
            if (filename.equals("")) {
                filename = "letter_" + inputLetter;
            } else {
                preferences.edit().putString("saved_filename", filename).apply();
            }

            boolean exported = UiUtils.writeTextFile(this, filename, true,
                    MainActivity.buildSketchOutput(this,
                            letterEditText.getText().toString(),
                            emojiEditText.getText().toString().replace("\uFE0F", ""), // as the render drops it
                            outputEditText.getText().toString(),
                            false));
            message = "file saved? " + exported;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
            message = e.getMessage();
        }
        Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    public static String buildSketchOutput(Context context, String title, String pattern, String s, boolean group) {
        s = EmojiFormatter.encodeSpacesAsDigits(s.replaceAll("\u200a", ".")).replaceAll("([\\d._]+)\n", "\n");

        String headerTag;
        switch (EmojiFormatter.classifyScript(title, context)) {
            case "hebrew":
            case "arabic":
                headerTag = "\u05e9";
                break;
            default:
                headerTag = "Z";
                break;
        }

        // pattern is matched as literal text, not as a regular expression. Every occurrence of the
        // emoji text becomes one marker character.
        s = s.replace(pattern, headerTag);
        Log.d("EmojiApp", "output0:\n" + s);

        String alignedSketch = EmojiFormatter.getWidest(s);
        // Width of the widest line in pixels; the header stores it truncated, e.g. 40.7 becomes
        // "[40]".
        float width = new Paint().measureText(alignedSketch);
        Log.d("EmojiApp", "longestLine: " + alignedSketch + "->" + width);

        alignedSketch = "@" + title + "\n" + "[" + (int) width + "]" + "\n" +
                EmojiFormatter.appendMarkerPrefix(EmojiFormatter.fillEmptyLines(
                        EmojiFormatter.encodeSpacesAsDigits(EmojiFormatter.decodeSpacedDigits(
                                EmojiFormatter.encodeSpacesAsDigits(s)))))
                        .replaceAll("[^Z\u05E9._12345\n]", "");
        Log.d("EmojiApp", "width: " + width + "\noutput:\n" + alignedSketch);

        // Grouped output puts the whole sketch on one line with "!" for each newline.
        if (group) {
            alignedSketch = alignedSketch.replaceAll("\n", "!");
            Log.d("EmojiApp", "width: " + width + "\noutput:\n" + alignedSketch);
        }

        return EmojiFormatter.alignLines(alignedSketch);
    }

    /**
     * Inserts the emoji button's text, five spaces or a hair space into whichever EditText has
     * focus, replacing its selection. Min and max are used because the selection start can come
     * after its end; if focus is not an EditText nothing happens.
     */
    public void addSmiley(View senderView) {
        String text = "";
        if (senderView.getId() == R.id.button_emoji) {
            text = ((Button) findViewById(R.id.button_emoji)).getText().toString();
        } else if (senderView.getId() == R.id.button_spaces) {
            text = EmojiFormatter.repeat(5, " ");
        } else if (senderView.getId() == R.id.button_dot) {
            text = "\u200a";
        }
        try {
            View focusedView = getCurrentFocus();
            if (focusedView instanceof EditText) {
                EditText editText = (EditText) focusedView;
                Log.d("EmojiApp", getResources().getResourceEntryName(focusedView.getId()) + " isFocused");

                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a two-finger pinch scales the output text
        if (event.getPointerCount() == 2) {
            Log.d("EmojiApp", "-------------");
            final int action = event.getAction();

            // The second finger landing records the start distance and ratio; any other two-finger
            // event scales from them.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                pinchStartDistance = pinchDistance(event);
                baseRatio = textScaleRatio;
            } else {
                final int pinchDistance = pinchDistance(event);
                // Each 50 px of spread doubles the scale; e.g. from 200 to 300 px gives delta 2
                // and multi 4, so a base ratio of 1 becomes 4 and the text 24 sp.
                final float delta = (pinchDistance - pinchStartDistance) / 50.0f;
                float multi = (float) Math.pow(2, delta);
                Log.d("EmojiApp", "delta: " + delta);
                Log.d("EmojiApp", "multi: " + multi);
                final float factor = multi * baseRatio;

                textScaleRatio = Math.min(50.0f, Math.max(0.1f, factor));
                // The one-argument setTextSize uses sp, and the size is always at least 20.1 sp
                // because of the clamp.
                outputEditText.setTextSize(20.0f + textScaleRatio);
            }
            Log.d("EmojiApp", "mRatio: " + textScaleRatio);
        }

        // Returns true for every event, one finger or two.
        return true;
    }

    private int pinchDistance(MotionEvent event) {
        // Euclidean distance between the first two pointers, with each difference truncated to
        // whole pixels.
        final int dx = (int) (event.getX(0) - event.getX(1));
        final int dy = (int) (event.getY(0) - event.getY(1));
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open floating menu and only then leaves.
        if (actionMenu.isOpen()) {
            actionMenu.close(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * While the menu is open, a touch outside the button and its cells closes it. Two-finger
     * events go to onTouchEvent (the pinch); the others are passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (actionMenu.isOpen()) {
            boolean viewTouched = false;
            //Add all interactable items into a collection:
            List<View> interactableViews = new ArrayList<>();
            interactableViews.add(actionMenu.getActionButton()); //FAB
            // The action button and every menu cell count as inside the menu.
            for (FloatingMenu.EmojiCell cell : actionMenu.getMenuCells()) {
                interactableViews.add(cell.getView());
            }

            //See if a view has been touched:
            for (View v : interactableViews) {
                Rect outRect = new Rect();
                // Global visible rects are screen coordinates, matching getRawX and getRawY.
                v.getGlobalVisibleRect(outRect);
                if (outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    viewTouched = true;
                    break;
                }
            }

            // hide if the click was outside a child view (button/menu etc.)
            if (!viewTouched) {
                // Closing does not consume the touch; the event still continues below.
                actionMenu.close(true);
            }
        }
        // Multi-pointer events go straight to onTouchEvent and skip normal dispatch, so child
        // views never see them.
        return ev.getPointerCount() > 1 ? onTouchEvent(ev) : super.dispatchTouchEvent(ev);
    }

    /**
     * Export in two steps: hasPermission decides whether export may run now, and the pending
     * instance is kept so it can run again after a permission grant.
     */
    interface PermissionExport {
        boolean hasPermission();

        void export();
    }

    /**
     * Static with a weak reference so a running render does not keep a destroyed activity alive;
     * each step returns early once the activity is gone.
     */
    private static final class RenderTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<MainActivity> activityRef;

        RenderTask(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            try {
                Log.d("EmojiApp", "onPreExecute");
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    // Shows the progress spinner on the main thread before the background work
                    // starts.
                    activity.showProgress();
                }
            } catch (Exception e) {
                Log.e("EmojiApp", Log.getStackTraceString(e));
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Log.d("EmojiApp", "doInBackground");
                MainActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                String letters = activity.letterEditText.getText().toString().trim();
                // Fresh builders per run, so results from an earlier render never mix into this
                // one.
                activity.outputHistoryBuilder = new StringBuilder();
                activity.outputTextBuilder = new StringBuilder();

                // Each '|'-separated line is trimmed and rendered in turn, appending to the shared
                // builders; a single line is rendered as is.
                boolean multilineInput = activity.parseMultiline(letters);
                if (multilineInput) {
                    for (String input : activity.inputLines) {
                        Log.d("EmojiApp", "line: " + input);
                        activity.renderOutput(input.trim());
                    }
                } else {
                    activity.renderOutput(letters);
                }
            } catch (Exception e) {
                Log.e("EmojiApp", Log.getStackTraceString(e));
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.hideProgress();
                // Cached strings are cleared if an input emptied while rendering, then the output
                // shown matches the current orientation.
                boolean eitherEmpty = activity.letterEditText.getText().toString().equals("")
                        || activity.emojiEditText.getText().toString().equals("");
                if (eitherEmpty) {
                    activity.outputText = "";
                    activity.verticalOutputText = "";
                }
                activity.refreshOutput();
            }
        }
    }
}
