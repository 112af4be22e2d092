/*
 * Checks the first and a later launch of the main screen under Robolectric: the first run puts the
 * welcome text in the letter field and draws it using every heart from the seven-heart string, and
 * a second activity built after the first is destroyed shows the same welcome text.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.widget.EditText;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.MyApp;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.util.EmojiFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends DeviceTest {

    @Test
    public void firstRunDrawsTheWelcomeWithTheHeartsAndALaterRunComesUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = first.get();

        EditText letters = activity.findViewById(R.id.edit_text_letter);
        assertEquals(activity.getString(R.string.welcome), letters.getText().toString());
        String output = ((EditText) activity.findViewById(R.id.edit_text_output)).getText().toString();
        // one heart per letter, in turn: the seven letters of WELCOME take all seven hearts
        for (String heart : EmojiFormatter.splitEmojiSequences(activity.getString(R.string.colorful_hearts_7))) {
            assertTrue(heart, output.contains(heart));
        }
        // Every Z marker of the letter sketches must have been replaced, and the drawing must run
        // to more than 20 lines.
        assertFalse(output.contains("Z"));
        assertTrue(output.split("\n").length > 20);

        // The first activity is paused, stopped and destroyed before the second is built, as a
        // later launch follows a closed one.
        first.pause().stop().destroy();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(activity.getString(R.string.welcome),
                ((EditText) second.findViewById(R.id.edit_text_letter)).getText().toString());
    }
}
