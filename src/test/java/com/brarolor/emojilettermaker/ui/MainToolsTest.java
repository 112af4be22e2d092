/*
 * Exercises the main screen's menu tools under Robolectric: the flag list, the example, the bug
 * report, help, app share and rate, the studio editor and file download. A fresh MainActivity is
 * built before each test, and menu() selects an options item directly and returns the newest
 * dialog, which the tests search with the depth-first find() helper. The report and download tools
 * are pointed at a LocalServer on a free port through preference overrides, and each of those
 * tests stops the server in a finally block.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.R;

import java.io.File;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainToolsTest extends DeviceTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private Dialog menu(int id) {
        // A RoboMenuItem goes straight to onOptionsItemSelected without a toolbar; idle() lets the
        // resulting dialog show before it is read.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String clipboard() {
        // getPrimaryClip gives null when nothing was copied, so this fails with an exception
        // rather than an assertion.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The first view of this type under view, depth first. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // The ViewGroup pattern test sits in the loop condition, so a leaf view skips the loop;
        // null comes back only when no view of the type exists anywhere below.
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            T found = find(group.getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void flagsListSearchByTagCopyAndPickUppercase() throws InterruptedException {
        Dialog dialog = menu(R.id.action_flags);
        RecyclerView list = dialog.findViewById(R.id.flags_recycler_view);
        // Before any search the adapter holds 14 flags.
        assertEquals(14, list.getAdapter().getItemCount());
        ((SearchView) dialog.findViewById(R.id.search_flag)).setQuery("britain", false);
        // Polls at most 200 times, each a 10 ms real sleep plus 20 ms of looper time, so about 6 s
        // at most, until exactly one row is laid out; if that never happens the loop just ends and
        // row 0 is whatever is first.
        for (int i = 0; i < 200 && list.getChildCount() != 1; i++) {
            Thread.sleep(10); // the filter runs on its own thread; the list is laid out on the next frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View row = list.getChildAt(0);
        // Both actions use the same row view: copying leaves the dialog open, while uppercase
        // fills both fields and must close it.
        rowMenu(row, R.id.copy_flag);
        assertEquals("\uD83C\uDDEC\uD83C\uDDE7", clipboard());
        rowMenu(row, R.id.uppercase);
        assertEquals("UNITED KINGDOM", text(R.id.edit_text_letter));
        assertEquals("\uD83C\uDDEC\uD83C\uDDE7", text(R.id.edit_text_emoji));
        assertFalse(dialog.isShowing());
    }

    /** Opens the row's menu and taps the item. */
    private void rowMenu(View row, int id) {
        // The overflow click opens a popup whose content holds a ListView of MenuItem entries;
        // items are matched by id, not by position, and any match is clicked.
        row.findViewById(R.id.flag_overflow_menu).performClick();
        ListView items = find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) items.performItemClick(null, i, 0);
        }
    }

    @Test
    public void exampleSetsLettersEmojisAndTheOneEmojiSetting() {
        menu(R.id.action_example);
        // The example item picks one of two presets; love records which, and the next two
        // assertions tie the emoji field and the stored setting to that choice.
        boolean love = text(R.id.edit_text_letter).equals(activity.getString(R.string.emoji_uppercase));
        assertTrue(love || text(R.id.edit_text_letter).equals(activity.getString(R.string.flags_english)));
        assertEquals(love, text(R.id.edit_text_emoji).startsWith("\uD83D\uDC96"));
        // The default !love makes this fail when the setting was never written: the love preset
        // must store true and the flags preset must store false.
        assertEquals(love, MainActivity.preferences.getBoolean(
                activity.getString(R.string.enable_single_emoji_per_each_letter), !love));
    }

    @Test
    public void bugReportWarnsWhenEmptyAndPostsTheFiveFields() throws Exception {
        // Port 0 lets start() pick a free port, which it returns; the form_url override sends
        // reports to it.
        LocalServer server = new LocalServer(0, Path.of("."));
        MainActivity.preferences.edit().putString("form_url",
                "http://127.0.0.1:" + server.start() + "/forms/formResponse").apply();
        try {
            // Pressing the dialog's first button with an empty text box must only show a toast and
            // send no form.
            find(menu(R.id.action_report).getWindow().getDecorView(), Button.class).performClick();
            assertEquals(activity.getString(R.string.text_box_is_empty), ShadowToast.getTextOfLatestToast());
            assertEquals(0, server.forms().size());

            View report = menu(R.id.action_report).getWindow().getDecorView();
            find(report, EditText.class).setText("the R is thin");
            find(report, Button.class).performClick();
            assertEquals(activity.getString(R.string.thanks_report), ShadowToast.getTextOfLatestToast());
            // The posted fields must hold the typed report and both input fields as they stand
            // now; the last two are checked only by their prefixes.
            Map<String, String> form = server.forms().get(0);
            assertEquals("the R is thin", form.get("entry.1715974880"));
            assertEquals(text(R.id.edit_text_letter), form.get("entry.1283857326"));
            assertEquals(text(R.id.edit_text_emoji), form.get("entry.1936968463"));
            assertTrue(form.get("entry.463950031").startsWith("ERROR, "));
            assertTrue(form.get("entry.1604647870").startsWith("English -> "));
        } finally {
            server.stop();
        }
    }

    @Test
    public void helpShowsTheThreeHelpTexts() {
        // The help sections come as one text, so each is checked by a substring; passing help as
        // the message prints the whole text on failure.
        String help = ((TextView) menu(R.id.action_help).findViewById(R.id.email_text_view)).getText().toString();
        assertTrue(help, help.contains("Big letters made of emojis") && help.contains(activity.getString(R.string.copyright)));
        assertTrue(help, help.contains("Tips:") && help.contains("Found a problem?"));
    }

    @Test
    public void shareAppAndRateAppStartTheirIntents() {
        menu(R.id.action_share);
        // The app share is wrapped like the output share, with the ACTION_SEND intent in
        // EXTRA_INTENT; this call consumes that start, so the rate check below reads the next one.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.dynamic_link_app)));
        menu(R.id.action_rate);
        // Rating opens a market: URI for the app's package id.
        assertEquals("market://details?id=com.brarolor.emojilettermaker",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void studioButtonsInsertIntoTheFocusedFieldAndSaveWritesTheSketch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Selecting the studio item must show the studio panel that holds the insert and save
        // buttons.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.checkbox_studio));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.studio_layout).getVisibility());
        EditText emojis = activity.findViewById(R.id.edit_text_emoji);
        emojis.setText("");
        shadowOf(activity).setCurrentFocus(emojis); // the device's focus, as a tap gives it
        // In this order the three buttons must append the sample heart, five plain spaces and one
        // hair space (U+200A) to the focused field, which starts empty.
        activity.findViewById(R.id.button_emoji).performClick();
        activity.findViewById(R.id.button_spaces).performClick();
        activity.findViewById(R.id.button_dot).performClick();
        assertEquals(activity.getString(R.string.emoji_red_heart) + "     \u200a", emojis.getText().toString());

        emojis.setText(activity.getString(R.string.emoji_red_heart)); // U+2764 U+FE0F
        ((EditText) activity.findViewById(R.id.edit_text_letter)).setText("L");
        // Idling lets the main screen process the new letter and emoji before the save is pressed.
        idle();
        ((EditText) activity.findViewById(R.id.edit_text_filename)).setText("my_l");
        activity.findViewById(R.id.button_save).performClick();
        File saved = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_folder_name) + "/my_l.txt");
        String sketch = Files.readString(saved.toPath(), StandardCharsets.UTF_8);
        // On failure the whole sketch is printed as the message.
        assertTrue(sketch, sketch.startsWith("@L\n[") && sketch.contains("Z\nZ\nZ\nZ\nZZZZZ")); // the L's markers
        // The chosen filename must also be remembered under saved_filename.
        assertEquals("my_l", MainActivity.preferences.getString("saved_filename", ""));
    }

    @Test
    public void driveLinkDownloadsIntoHindiShowsItAgainAndReportsAnError() throws Exception {
        // The served folder holds a single file named f1Abc containing a one-letter sketch.
        Path files = Files.createTempDirectory("drive");
        Files.writeString(files.resolve("f1Abc"), "@A\nZZ");
        LocalServer server = new LocalServer(0, files);
        // The drive_url override points downloads at the local server; the test relies on the id
        // taken from the link being requested there.
        MainActivity.preferences.edit().putString("drive_url", "http://127.0.0.1:" + server.start() + "/").apply();
        try {
            download("https://drive.google.com/file/d/f1Abc/view?usp=sharing");
            // The stored text is the downloaded sketch followed by three newlines and a lone @:
            // "@A\nZZ" becomes "@A\nZZ\n\n\n@".
            String saved = "@A\nZZ\n\n\n@";
            assertEquals(saved, shownText());
            // An id the server lacks must end in the error toast and leave hindi.txt exactly as
            // the first download wrote it.
            download("https://drive.google.com/open?id=missing");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.error_description_part1)));
            assertEquals(saved, Files.readString(new File(activity.getFilesDir(), "hindi.txt").toPath()));
            // The show-file item must display the stored file again.
            menu(R.id.action_show_file);
            assertEquals(saved, shownText());
        } finally {
            server.stop();
        }
    }

    private static String shownText() {
        // Takes the first ScrollView in the newest dialog and reads its single child as the
        // TextView holding the file text.
        View shown = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ScrollView.class);
        return ((TextView) ((ScrollView) shown).getChildAt(0)).getText().toString();
    }

    private void download(String link) {
        // The download item opens an appcompat AlertDialog with one EditText; the positive button
        // starts the download, then the main looper is idled.
        AlertDialog dialog = (AlertDialog) menu(R.id.action_download);
        find(dialog.getWindow().getDecorView(), EditText.class).setText(link);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
