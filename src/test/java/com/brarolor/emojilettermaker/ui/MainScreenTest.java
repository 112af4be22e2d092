package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.fail;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.UiUtils;

/** The main screen on a later run (no welcome, no what's-new, left to right), and ways to drive and read it. */
public abstract class MainScreenTest extends DeviceTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    EditText letters;
    EditText emojis;
    EditText output;

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity launch() {
        prefs().edit().putBoolean("first_run", false).putBoolean("whats_new82", false).commit();
        return start(Robolectric.buildActivity(MainActivity.class));
    }

    MainActivity start(ActivityController<MainActivity> built) {
        controller = built.setup();
        activity = controller.get();
        idle();
        letters = activity.findViewById(R.id.edit_text_letter);
        emojis = activity.findViewById(R.id.edit_text_emoji);
        output = activity.findViewById(R.id.edit_text_output);
        return activity;
    }

    /** Types both fields and gives the output rows, trailing blanks (spaces, hair spaces) cut. */
    List<String> render(String typedLetters, String typedEmojis) {
        letters.setText(typedLetters);
        emojis.setText(typedEmojis);
        idle();
        return rows();
    }

    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (String row : output.getText().toString().split("\n", -1)) {
            rows.add(row.replaceAll("[\\s\u200a]+$", ""));
        }
        return rows;
    }

    /** A letter's rows as drawn: its shipped section with the markers, gaps and digits filled in. */
    List<String> block(String file, String letter, String emoji) {
        List<String> rows = new ArrayList<>();
        String section = MainActivity.extractLetterSection(
                UiUtils.readAssetFile("letters/" + file, true, activity), letter);
        for (String row : section.split("\n")) {
            rows.add(row.replaceAll("[N_]", spacer(emoji)).replaceAll("[HZ\u05e9]", emoji).replaceAll("\\s+$", ""));
        }
        return rows;
    }

    /** A gap in a sketch: spaces about one emoji wide. */
    static String spacer(String emoji) {
        Paint p = new Paint();
        return " ".repeat(Math.round(p.measureText(emoji) / p.measureText(" ")));
    }

    /** Opens the floating menu and picks the item with this title. */
    void menuItem(int title) {
        activity.findViewById(R.id.action_button_id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View cell = find(activity.findViewById(android.R.id.content), activity.getString(title));
        if (cell == null) {
            fail("no menu item " + activity.getString(title));
        }
        ((View) cell.getParent()).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Every view of this type under root. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first TextView under root showing this text. */
    static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
