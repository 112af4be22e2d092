/*
 * Drives SketchEditor the way a user would. The main screen is built once per test, its floating
 * menu opens the editor, and the intent it started is used to build the editor. The editor's
 * result is later fed back to the main screen. Helpers lay out the RecyclerView at a fixed size to
 * reach a card's views, read toasts, build the options menu, and read a letter's stored sketch and
 * used flag from the editor's database.
 */
package com.brarolor.emojilettermaker.features.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.ui.MainActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.letters.LetterAdapter;
import app.util.TextRenderer;
import app.util.UiUtils;
import localserver.LocalServer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The sketch editor's jobs, each run from the main screen's floating menu. */
public class SketchEditorTest extends DeviceTest {

    /**
     * Default preferences, also placed in MainActivity's static so the main screen and editor read
     * what each test writes.
     */
    private SharedPreferences preferences;
    private MainActivity main;
    /**
     * The intent the main screen started for a result, needed again to deliver the editor's result
     * back.
     */
    private Intent request;

    @Before
    public void preferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // DeviceTest's setup, which JUnit runs first, cleared this static; setting it here points
        // the app at the test's preferences.
        MainActivity.preferences = preferences;
        // The fetch cache is static and outlives a test, so it is emptied, if it exists, to drop
        // entries from an earlier test.
        if (SketchEditor.getFetchSketchCache() != null) SketchEditor.getFetchSketchCache().clear();
    }

    /** Launches the main screen and opens the editor from its floating menu. */
    private SketchEditor openFromMainScreen() {
        // Built once per test, so a second open reuses the same main screen and overwrites its
        // request.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        main.findViewById(R.id.action_button_id).performClick();
        // Advances the clock a second so that delayed main-thread work queued by the click runs
        // before the menu's items are searched.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, main.getString(R.string.sketch_editor), View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        idle();
        // Robolectric does not start the editor itself, so the intent is taken from the main
        // screen's shadow and the editor is built from it.
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SketchEditor.class, request).setup().get();
    }

    /** Hands the finished editor's result to the main screen; returns the main screen's output. */
    private String returnToMain(Activity editor) {
        ShadowActivity shadow = shadowOf(editor);
        // Confirms the editor finished itself with RESULT_OK before its result intent is
        // forwarded.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        idle();
        return text(main, R.id.edit_text_output);
    }

    private static View card(Activity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.my_recycler_view);
        // A RecyclerView creates view holders only during layout, so it is measured and laid out
        // at 320 by 470 px first. A position not laid out yields no holder, which is why the tests
        // scroll before asking for a far card.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static int cards(Activity editor) {
        return ((RecyclerView) editor.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount();
    }

    /** The text of the latest toast: UiUtils' own view or a plain one. */
    private static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        // A toast with no custom view is a plain text toast, while UiUtils' toasts keep their text
        // in tvText.
        return view == null ? ShadowToast.getTextOfLatestToast().toString() : text(view, R.id.tvText);
    }

    private static Menu menu(Activity editor) {
        // RoboMenu lets the editor fill a menu without a toolbar, so items can be looked up by id.
        Menu menu = new RoboMenu(editor);
        editor.onCreateOptionsMenu(menu);
        return menu;
    }

    private static String[] stored(SketchEditor editor, char letter) {
        // Index 0 is the stored sketch text, or the no-saved-sketch string, and index 1 is the
        // used flag as "true" or "false".
        return SketchEditor.loadCustomSketch(letter, editor.getDatabase(), editor);
    }

    @Test
    public void listsTheLettersWithPreviewsFromTheChosenFileAndLanguage() {
        // With thick mode off the A preview comes from a table that uses spaces where the thick
        // one uses underscores.
        preferences.edit().putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_mode_thick_key), false).apply();
        SketchEditor editor = openFromMainScreen();
        // The English file gives 52 cards, and the first card's label is the letter with its code
        // point.
        assertEquals(52, cards(editor));
        assertEquals("A (65)", text(card(editor, 0), R.id.list_item_code));
        assertEquals("     Z\nZ     Z\nZZZ\nZ     Z\nZ     Z", text(card(editor, 0), R.id.preview));

        // Menu item 1 picks Hebrew, which reloads the list and turns the edit area right to left.
        editor.onOptionsItemSelected(menu(editor).findItem(1)); // עברית
        assertEquals(27, cards(editor));
        assertTrue(text(card(editor, 0), R.id.list_item_code).startsWith("\u05d0"));
        assertEquals(View.LAYOUT_DIRECTION_RTL, editor.findViewById(R.id.edit_area).getLayoutDirection());

        // remembered; the small file once the size setting says small
        preferences.edit().putBoolean(editor.getString(R.string.pref_size_large_key), false).apply();
        // Opening again still shows the 27 Hebrew cards with item 1 checked, so the language
        // choice is remembered.
        SketchEditor again = openFromMainScreen();
        assertEquals(27, cards(again));
        Menu menu = menu(again);
        assertTrue(menu.findItem(1).isChecked());
        again.onOptionsItemSelected(menu.findItem(0));
        // With the small size setting, the English A has four rows instead of five.
        assertEquals("     Z\nZ     Z\nZZZ\nZ     Z", text(card(again, 0), R.id.preview));
        // Switching back to English returns the edit area to left to right.
        assertEquals(View.LAYOUT_DIRECTION_LTR, again.findViewById(R.id.edit_area).getLayoutDirection());
    }

    @Test
    public void theToggleFillsTheInputAndSaveStoresTheSketchAndPostsTheStatistics() throws Exception {
        // A local server on a free port receives the statistics form, and usage stats are switched
        // on so that a save posts one.
        LocalServer server = new LocalServer(0, Paths.get("."));
        preferences.edit().putString("form_url", "http://127.0.0.1:" + server.start() + "/formResponse")
                .putBoolean("enable_anonymous_usage_stats", true).apply();
        SketchEditor editor = openFromMainScreen();
        View card = card(editor, 0);
        EditText input = card.findViewById(R.id.input_area);

        card.findViewById(R.id.save_button).performClick();
        // Saving an empty input is refused with a toast asking for a drawing.
        assertEquals("'A' not saved\nDraw the sketch", toast());
        card.findViewById(R.id.toggle_button).performClick();
        // The toggle copies the preview into the input, so an immediate save finds nothing
        // changed.
        assertEquals(text(card, R.id.preview), input.getText().toString());
        card.findViewById(R.id.save_button).performClick();
        assertEquals("No changes made", toast());

        input.getText().append("q");
        input.getText().append("\nZ.Z");
        String typed = input.getText().toString();
        // The ending shows the appended q was not kept, while Z, the dot and the new row were.
        assertTrue(typed.endsWith("Z\nZ.Z"));
        card.findViewById(R.id.save_button).performClick();
        assertEquals("'A' saved", toast());
        // The stored sketch equals the main screen's output for the typed text with each dot
        // turned into a hair space, and the first save marks the letter used.
        String sketch = MainActivity.buildSketchOutput(editor, "A", "Z", typed.replace(".", "\u200a"), false);
        assertEquals(Arrays.asList(sketch, "true"), Arrays.asList(stored(editor, 'A')));
        // without the user's consent a save posts nothing
        preferences.edit().putBoolean("enable_anonymous_usage_stats", false).apply();
        input.getText().append("\nZ");
        card.findViewById(R.id.save_button).performClick();
        assertEquals("'A' has been updated", toast());
        // The second save updated the sketch but, with consent off, the server still holds only
        // the first form.
        assertEquals(1, server.forms().size());

        server.stop();
        Map<String, String> form = server.forms().get(0);
        // The form carries script file, code point 65, letter, size, thickness and the stored
        // sketch, each under its own entry field.
        assertEquals(Arrays.asList("english", "65", "A", "Large", "Thick", sketch),
                Arrays.asList(form.get("entry.1654516450"), form.get("entry.160037479"), form.get("entry.2086367749"),
                        form.get("entry.1826450937"), form.get("entry.1580652344"), form.get("entry.1788763282")));

        // a letter with no preview: the toggle draws it with TextRenderer in the insert symbol
        RecyclerView list = editor.findViewById(R.id.my_recycler_view);
        // Swaps in a one-letter adapter read against the none file, so this card has no preview.
        list.setAdapter(new LetterAdapter(List.of("\u00df"), UiUtils.readAssetFile("letters/none.txt", true, editor), "Z", editor));
        card = card(editor, 0);
        assertEquals("", text(card, R.id.preview));
        card.findViewById(R.id.toggle_button).performClick();
        // The expected text is rendered with the same fill, Z, that the adapter was given as its
        // insert symbol.
        TextRenderer.setFillText("Z");
        assertEquals(new TextRenderer().render("\u00df"), text(card, R.id.input_area));
    }

    @Test
    public void usedFlagDeleteAndDraftsAndTheMainScreenDrawsTheUsedSketch() throws Exception {
        SketchEditor editor = openFromMainScreen();
        View a = card(editor, 0);
        a.findViewById(R.id.toggle_button).performClick();
        ((EditText) a.findViewById(R.id.input_area)).setText("ZZZZZZZZ\nZZZZZZZZ");
        a.findViewById(R.id.save_button).performClick();
        CheckBox used = a.findViewById(R.id.checkbox);
        // Each click on the used box flips the stored flag: false after the first click, true
        // again after the second.
        used.performClick();
        awaitUsed(editor, "false");
        used.performClick();
        awaitUsed(editor, "true");

        View b = card(editor, 1);
        b.findViewById(R.id.toggle_button).performClick();
        ((EditText) b.findViewById(R.id.input_area)).append("\nZ");
        b.findViewById(R.id.save_button).performClick();
        // Saving B marks it used.
        assertEquals("true", stored(editor, 'B')[1]);
        // A long press on the toggle deletes the stored sketch, which leaves the no-saved-sketch
        // text.
        b.findViewById(R.id.toggle_button).performLongClick();
        assertEquals(editor.getString(R.string.no_saved_sketch), stored(editor, 'B')[0]);

        // a draft survives scrolling away and back
        ((EditText) b.findViewById(R.id.input_area)).setText("Z Z");
        RecyclerView list = editor.findViewById(R.id.my_recycler_view);
        // Scrolling to the last card lets card 1's view be recycled, so the draft has to come back
        // from the editor's memory.
        list.scrollToPosition(51);
        card(editor, 51);
        list.scrollToPosition(0);
        assertEquals("Z Z", text(card(editor, 1), R.id.input_area));

        ((EditText) main.findViewById(R.id.edit_text_letter)).setText("A");
        ((EditText) main.findViewById(R.id.edit_text_emoji)).setText("X");
        idle();
        editor.onBackPressed();
        // Back returns with A in use, so the main screen draws the saved eight-by-two A with its
        // emoji X in place of each Z.
        assertEquals("XXXXXXXX\nXXXXXXXX", returnToMain(editor).trim());
    }

    @Test
    public void deletingASketchDropsItsDraft() {
        SketchEditor editor = openFromMainScreen();
        View a = card(editor, 0);
        a.findViewById(R.id.toggle_button).performClick();
        ((EditText) a.findViewById(R.id.input_area)).setText("ZZ");
        a.findViewById(R.id.save_button).performClick();
        ((EditText) a.findViewById(R.id.input_area)).setText("Z Z");
        scrollAwayAndBack(editor);
        // The delete comes after the draft was kept. Once scrolled back the input is empty, so the
        // draft went with the sketch.
        card(editor, 0).findViewById(R.id.toggle_button).performLongClick();
        scrollAwayAndBack(editor);
        assertEquals("", text(card(editor, 0), R.id.input_area));
    }

    /**
     * Moves to the last of the 52 English cards and back, laying out between the two moves so card
     * views get rebound.
     */
    private static void scrollAwayAndBack(SketchEditor editor) {
        RecyclerView list = editor.findViewById(R.id.my_recycler_view);
        list.scrollToPosition(51);
        card(editor, 51);
        list.scrollToPosition(0);
    }

    private static void awaitUsed(SketchEditor editor, String used) throws InterruptedException {
        // Polls the stored flag up to 100 times, 20 ms apart, about two seconds in all, since the
        // write may finish after the click returns.
        for (int i = 0; i < 100 && !used.equals(stored(editor, 'A')[1]); i++) Thread.sleep(20);
        assertEquals(used, stored(editor, 'A')[1]);
    }

    @Test
    public void resetTableAndAllLetters() {
        SketchEditor editor = openFromMainScreen();
        // Two saved sketches in different scripts, which the table and reset below must both
        // count.
        editor.saveSketch("A", "english", "@A\nZ", true);
        editor.saveSketch("\u05d0", "hebrew", "@\u05d0\n\u05e9", false);

        // Item -20 opens a dialog listing each saved sketch as "@#n: script - letter (code)",
        // under a count message.
        assertTrue(editor.onOptionsItemSelected(menu(editor).findItem(-20)));
        AlertDialog table = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("2 sketches", text(table.getWindow().getDecorView(), android.R.id.message));
        ArrayList<View> rows = new ArrayList<>();
        table.getWindow().getDecorView().findViewsWithText(rows, "@#2: hebrew - \u05d0 (1488)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());

        // Item -10 asks for confirmation, and the positive button deletes every saved sketch.
        editor.onOptionsItemSelected(new RoboMenuItem(-10));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2 sketches deleted", toast());
        assertEquals(editor.getString(R.string.no_saved_sketch), stored(editor, 'A')[0]);

        // Item -30 finishes the editor with the English letters as the letter extra, and the main
        // screen then draws them all.
        editor.onOptionsItemSelected(new RoboMenuItem(-30));
        String all = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        assertEquals(all, shadowOf(editor).getResultIntent().getStringExtra("extra_sketch_letter"));
        String output = returnToMain(editor);
        assertEquals(all, text(main, R.id.edit_text_letter));
        // More than 130 rows, which is 26 letters of five rows each, shows every letter was drawn.
        assertTrue(output.split("\n").length > 26 * 5);
    }

    @Test
    public void keysHelpAndALabelReturnsItsLetter() {
        // This sample emoji is what a label's long press sends back with its letter.
        preferences.edit().putString(RuntimeEnvironment.getApplication().getString(R.string.pref_sketch_editor_sample_emoji), "\uD83C\uDF4E").apply();
        SketchEditor editor = openFromMainScreen();
        EditText input = card(editor, 0).findViewById(R.id.input_area);
        input.requestFocus();
        shadowOf(editor).setCurrentFocus(input); // Robolectric keeps the activity's focus itself
        input.setText("ZZ");
        // The cursor sits after the first Z.
        input.setSelection(1);
        int[] keys = {R.id.keyboard_space, R.id.keyboard_hair_space, R.id.keyboard_enter, R.id.insertButton,
                R.id.left, R.id.keyboard_delete, R.id.right, R.id.repeat_insert_button};
        for (int key : keys) editor.findViewById(key).performClick();
        // Traced: space and hair space go in after the first Z, and enter adds a newline (cursor
        // 4). Insert adds a Z (cursor 5) and left steps back to 4. Delete removes the newline
        // (cursor 3), right moves to 4, and repeat insert adds a Z, which leaves the cursor at 5.
        assertEquals("Z \u200aZZZ", input.getText().toString());
        assertEquals(5, input.getSelectionStart());

        // A long press on a key shows the key's name as a toast.
        editor.findViewById(R.id.keyboard_hair_space).performLongClick();
        assertEquals("keyboard hair space", toast());

        editor.onOptionsItemSelected(new RoboMenuItem(R.id.global_help));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ArrayList<View> texts = new ArrayList<>();
        help.getWindow().getDecorView().findViewsWithText(texts, editor.getString(R.string.sketch_editor_help), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(texts.isEmpty());

        // A long press on card 1's label ends the editor and sends its letter, B, with the sample
        // emoji to the main screen.
        card(editor, 1).findViewById(R.id.list_item_code).performLongClick();
        String output = returnToMain(editor);
        assertEquals("B", text(main, R.id.edit_text_letter));
        assertEquals("\uD83C\uDF4E", text(main, R.id.edit_text_emoji));
        assertTrue(output.contains("\uD83C\uDF4E"));
    }
}
