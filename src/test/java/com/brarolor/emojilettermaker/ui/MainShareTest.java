/*
 * Drives the main screen's share dialog and image export under Robolectric and checks what reaches
 * the clipboard, the started intents, the app's files, the media store and the toasts. share()
 * opens the floating menu and clicks its share cell, and chosen() takes the next started activity
 * and unwraps its inner intent, so each share action is followed by one chosen() call that
 * consumes it. Each test builds its own activity into the one shared field.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainShareTest extends DeviceTest {

    private MainActivity activity;

    /** Opens the floating menu and picks its share item, as a user does; returns the share dialog. */
    private Dialog share() {
        // The one-second idle lets the menu's cells appear before the loop below searches the
        // content view; only its direct children are examined.
        activity.findViewById(R.id.action_button_id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // A cell counts as the share item when it is a group of exactly two children whose
            // second is a TextView reading the share string; every such cell is clicked, not only
            // the first.
            if (content.getChildAt(i) instanceof ViewGroup cell && cell.getChildCount() == 2
                    && cell.getChildAt(1) instanceof TextView title
                    && activity.getString(R.string.share).contentEquals(title.getText())) {
                cell.performClick();
            }
        }
        idle();
        // The dialog is read as the most recent one Robolectric recorded after the click has been
        // processed.
        return ShadowDialog.getLatestDialog();
    }

    private Intent chosen() {
        // The started intent wraps the real target intent in EXTRA_INTENT, as a chooser intent
        // does; getNextStartedActivity removes the intent it returns, so each call reads the
        // following start.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void copyTextAndImageShareTheOutputRememberWhatsAppAndCount() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The expected shared text is a line with a dot followed by the output field's text; for
        // an output of "AB" it is ".\nAB".
        String output = "." + '\n' + ((EditText) activity.findViewById(R.id.edit_text_output)).getText();

        Dialog dialog = share();
        // The checkbox is ticked only in this first dialog, yet the text and image shares from two
        // later dialogs must still target the same package, so the choice has to outlast the
        // dialog.
        dialog.findViewById(R.id.whatsapp_checkbox).performClick();
        dialog.findViewById(R.id.action_copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the shared text with its trailing whitespace stripped, while
        // EXTRA_TEXT below must keep it exactly.
        assertEquals(output.replaceAll("\\s+$", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share().findViewById(R.id.action_share_text).performClick();
        Intent text = chosen();
        assertEquals("com.whatsapp", text.getPackage());
        assertEquals(output, text.getStringExtra(Intent.EXTRA_TEXT));

        share().findViewById(R.id.action_share_image).performClick();
        Intent image = chosen();
        assertEquals("com.whatsapp", image.getPackage());
        assertEquals("content://com.brarolor.emojilettermaker.fileprovider/images/imageELM.png",
                image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The provider URI's images/imageELM.png must match a real, non-empty file under the app's
        // files directory.
        assertTrue(new File(activity.getFilesDir(), "images/imageELM.png").length() > 0);
        // Copy, text share and image share each add one, giving 3; the default of 0 applies only
        // when the key was never written.
        assertEquals(3, MainActivity.preferences.getLong(activity.getString(R.string.share_output_counter), 0));
    }

    @Test
    public void exportAsksForStorageDeniedWarnsGrantedSavesToTheGallery() {
        // Storage is marked mounted before the activity is built so the export sees it as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_export_image));
        // Without the permission, export requests it with code 200; both simulated answers below
        // reuse that code.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(200, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_denied_by_user), ShadowToast.getTextOfLatestToast());

        // The permission is granted on the application before the granted result is replayed, so a
        // check made while handling it agrees with that result.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream(); // the media store's file for the first row
        // Anything the export writes to this URI is captured in the buffer.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        activity.onRequestPermissionsResult(200, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        // The export inserts a row into the external images collection; that row's DISPLAY_NAME is
        // the name the success toast starts with.
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        String name = insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertEquals(name + " " + activity.getString(R.string.saved_to_your_gallery), ShadowToast.getTextOfLatestToast());
        View output = activity.findViewById(R.id.edit_text_output);
        // The first four bytes, read as ISO-8859-1 so each byte maps to one char, must be the
        // start of the PNG signature.
        assertEquals("\u0089PNG", new String(gallery.toByteArray(), 0, 4, StandardCharsets.ISO_8859_1));
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        // The saved image must be exactly the output view's pixel size; comparing one "WxH" string
        // shows both sizes when they differ.
        assertEquals(output.getWidth() + "x" + output.getHeight(), saved.getWidth() + "x" + saved.getHeight());
    }
}
