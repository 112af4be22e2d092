/*
 * Tests how MainActivity carries state across runs, using MainScreenTest's start and launch
 * helpers. Letters and emojis typed before pause come back on the next start. A first run asks for
 * consent and fills in the welcome text, and a later run shows the what's-new notice only once
 * after its preference key is removed. Separate tests cover the direction stored on a first run
 * under a right-to-left locale, a shared link's message filling the letters, and the exit item
 * finishing the activity.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.brarolor.emojilettermaker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The work kept across runs, the first and later runs, a shared link, exit. */
public class MainRunTest extends MainScreenTest {

    @Test
    public void lettersAndEmojisAreKeptOnPauseAndBackOnTheNextStart() {
        launch();
        render("HI", "😀");
        // The activity is destroyed and a new one is launched, so anything still shown was kept
        // across runs.
        controller.pause().stop().destroy();
        launch();
        assertEquals("HI", letters.getText().toString());
        assertEquals("😀", emojis.getText().toString());
        // The first five rows are H's block, drawn with the restored emoji.
        assertEquals(block("english.txt", "H", "😀"), rows().subList(0, 5));
    }

    @Test
    public void theFirstRunAsksConsentAndALaterRunShowsWhatIsNewOnce() {
        start(Robolectric.buildActivity(MainActivity.class));
        Dialog consent = ShadowDialog.getLatestDialog();
        // A fresh run shows a dialog containing the usage-stats consent text.
        assertNotNull(find(consent.getWindow().getDecorView(), activity.getString(R.string.send_anonymous_usage_stats)));
        ((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("enable_anonymous_usage_stats", false));
        // Accepting stores the consent flag, and the letters show the welcome text.
        assertEquals(activity.getString(R.string.welcome), letters.getText().toString());
        // No what's-new notice on the very first run.
        assertNull(whatsNew());
        controller.pause().stop().destroy();

        // Removing whats_new82 makes the notice due again. It shows on the next start and not on
        // the one after.
        prefs().edit().remove("whats_new82").commit(); // as after an update
        start(Robolectric.buildActivity(MainActivity.class));
        assertNotNull(whatsNew());
        controller.pause().stop().destroy();
        start(Robolectric.buildActivity(MainActivity.class));
        assertNull(whatsNew());
    }

    private android.widget.TextView whatsNew() {
        // The notice is found by its full text: the heading and the message on the next line.
        String text = activity.getString(R.string.whats_new) + "\n" + activity.getString(R.string.new_msg_12);
        return find(activity.getWindow().getDecorView(), text);
    }

    @Test
    @Config(qualifiers = "iw")
    public void aFirstRunInARightToLeftLanguageStoresLeftToRight() {
        start(Robolectric.buildActivity(MainActivity.class));
        assertTrue(activity.getResources().getBoolean(R.bool.is_right_to_left));
        assertFalse(prefs().getBoolean("right_to_left", true));
    }

    @Test
    public void aLinkWithAMessageFillsTheLetters() {
        start(Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://emojiletters.example/share?msg=hello"))));
        // The link's msg value is upper-cased into the letters, and the emojis take the
        // colorful_hearts_7 string.
        assertEquals("HELLO", letters.getText().toString());
        assertEquals(activity.getString(R.string.colorful_hearts_7), emojis.getText().toString());
    }

    @Test
    public void exitFinishes() {
        launch();
        // Selecting the exit item finishes the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_exit));
        assertTrue(activity.isFinishing());
    }
}
