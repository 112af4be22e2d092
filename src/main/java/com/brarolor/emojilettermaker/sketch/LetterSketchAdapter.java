/*
 * Shows one RecyclerView card per letter. Each card has the letter with its code point, a default
 * sketch taken from a shared sketch text, and an editable custom sketch loaded through the
 * SketchEditor, which the Context must be. Card buttons copy, duplicate, clear and save the custom
 * sketch, and a checkbox marks it as applied; persistence goes through SketchEditor. Unsaved edits
 * survive scrolling through SketchEditor's shared temp-sketch map: detaching a card stores its
 * text, and binding or attaching restores it. Saving converts the edited text to sketch code,
 * stores it, and may also submit usage statistics.
 */
package com.brarolor.emojilettermaker.sketch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.ui.MainActivity;
import com.brarolor.emojilettermaker.ui.SketchEditor;
import com.brarolor.emojilettermaker.util.AppUtils;
import com.brarolor.emojilettermaker.util.AsciiArtRenderer;
import com.brarolor.emojilettermaker.util.EmojiFormatter;
import com.brarolor.emojilettermaker.util.FeedbackSender;
import com.brarolor.emojilettermaker.util.LetterLoader;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import emoji.EmojiHelper;

/**
 * The adapter is also the shared long-click listener that each holder gives its three image
 * buttons; that listener shows a toast naming the pressed button.
 */
public class LetterSketchAdapter extends RecyclerView.Adapter<LetterSketchAdapter.LetterViewHolder> implements View.OnLongClickListener {
    @Override
    public int getItemViewType(int position) {
        // Defers to the base adapter, which returns 0, so every card uses the single sketch_card
        // layout.
        return super.getItemViewType(position);
    }

    private static final String TAG = "EmojiApp";

    /**
     * Only the first char of each entry is used as the key for the database, the temp-sketch map
     * and the save filename.
     */
    private final List<String> letters;
    /**
     * Full sketch text from which each letter's section is extracted; if it contains
     * "FileNotFoundException", every default sketch comes out empty.
     */
    private final String defaultSketch;
    private final SketchEditor sketchEditor;
    /**
     * Created once and shared by every card's custom-sketch EditText.
     */
    private final InputFilter[] inputFilters;
    private final Context context;
    private final String languageCode;
    /**
     * These three fields are set only by the seven-argument constructor and are read only on the
     * developer path in buildSketchText.
     */
    private boolean useDefaultSize;
    private boolean useThickness;
    private String sketchSource;
    /**
     * Static, so each new adapter overwrites it for every instance; the input filter instead
     * captures the constructor parameter of the same name.
     */
    private static String allowedChars;

    public LetterSketchAdapter(List<String> letters, String defaultSketch, String sketchSource, boolean useDefaultSize, boolean useThickness, String allowedChars, Context context) {
        // Delegates the common setup first, then fills the three fields that the four-argument
        // constructor leaves at false, false and null.
        this(letters, defaultSketch, allowedChars, context);
        this.sketchSource = sketchSource;
        this.useDefaultSize = useDefaultSize;
        this.useThickness = useThickness;
    }

    public LetterSketchAdapter(List<String> letters, String defaultSketch, final String allowedChars, Context context) {
        LetterSketchAdapter.allowedChars = allowedChars;
        this.letters = letters;
        this.defaultSketch = defaultSketch;
        this.context = context;
        // The Context must implement SketchEditor, or this cast throws.
        sketchEditor = (SketchEditor) context;
        String[] languagesNamesArray = context.getResources().getStringArray(R.array.languages_filenames);
        // -1 means no language was chosen, so the index of the English name in the filenames array
        // is used; that name must be in the array for the lookup below to succeed.
        int selectedLanguageIndex = MainActivity.preferences.getInt("selected_language_index", -1);
        if (selectedLanguageIndex == -1) {
            String EnglishInEnglish = context.getString(R.string.english_in_eng);
            selectedLanguageIndex = Arrays.asList(languagesNamesArray).indexOf(EnglishInEnglish);
        }
        languageCode = EmojiHelper.toKey(languagesNamesArray[selectedLanguageIndex]);
        inputFilters = new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A whole inserted chunk is kept only if every char is a newline, whitespace, a
                // hair space, a char of allowedChars, or a dot. Otherwise the entire chunk is
                // dropped; for example, pasting "ab." with allowedChars "a" inserts nothing. A
                // deletion passes an empty source, which fails the + pattern, but returning the
                // same empty text still deletes.
                String regex = "[\n\\s\u200A" + allowedChars + ".]+";
                if (!source.toString().matches(regex)) {
                    Log.d(TAG, "illegal input:\n" + source);
                    source = "";
                }
                return source;
            }
        }};
    }

    @Override
    public LetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sketch_card, parent, false);
        return new LetterViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return letters.size();
    }

    @Override
    public void onBindViewHolder(final LetterViewHolder holder, int position) {
        // An empty entry would make charAt throw; each letter must be at least one char.
        final String letter = letters.get(position);
        final char letterChar = letter.charAt(0);

        // For example, "A" becomes "A (65)".
        String letterWithValue = String.format("%s (%s)", letter, (int) letterChar);
        Log.d(TAG, "onBindViewHolder: letter (unicodeValue) - " + letterWithValue);

        Spannable wordToSpan = new SpannableString(letterWithValue);
        // Shrinks everything after the first char to 65%, so the letter itself stays full size.
        wordToSpan.setSpan(new RelativeSizeSpan(0.65f), 1, letterWithValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.letterView.setText(wordToSpan);

        // A null custom file makes buildSketchText use the shared default sketch text.
        final String buildDefaultSketch = buildSketchText(letter, null);
        // Trailing whitespace is stripped so the equality check in the save handler can match text
        // copied from this view.
        final String defaultSketch = buildDefaultSketch.replaceAll("\\s+$", "");
        holder.defaultSketchView.setText(defaultSketch);

        // These values remain if loading throws: no custom text and not applied.
        String sketchAndApplyUsed[] = new String[]{"",
                "false"}; //default sketch and applyUsed for empty custom
        String sketchText = "";
        try {
            // loading sketch for this letter into edittext
            sketchAndApplyUsed = SketchEditor.loadCustomSketch(letterChar, sketchEditor.getDatabase(), context);
            String sketch = sketchAndApplyUsed[0];
            // The empty_sketch string marks a letter with no saved custom sketch, which leaves
            // sketchText empty.
            if (sketch != null && !sketch.equals(context.getString(R.string.empty_sketch))) {
                sketchText = buildSketchText(letter, sketch);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
            // On failure, the exception message is shown in the custom field instead of a sketch.
            sketchText = e.getMessage() != null ? e.getMessage() : "";
        }

        holder.customSketchView.setText(sketchText);
        //change custom sketch to temp values if there are
        String tempSketchText = (String) SketchEditor.getTempSketches().get(letterChar);
        if (tempSketchText != null) {
            holder.customSketchView.setText(tempSketchText);
        }

        // The button's tag is its mode, read by both of its handlers: "duplicate" when there is no
        // saved custom sketch, "clear" otherwise.
        if (sketchText.equals(context.getString(R.string.empty_sketch)) || sketchText.equals("")) {
            holder.duplicateButton.setTag(context.getString(R.string.duplicate_sketch));
            holder.applyCheckBox.setEnabled(false);
            holder.duplicateButton.setImageResource(R.drawable.ic_magic_wand_black_24dp);
        } else {
            holder.duplicateButton.setTag(context.getString(R.string.clear_sketch));
            holder.applyCheckBox.setEnabled(true);
            holder.duplicateButton.setImageResource(R.drawable.ic_delete_black_24dp);
        }

        // Boolean.valueOf returns false for anything other than "true" (ignoring case), including
        // null.
        boolean applyUsed = Boolean.valueOf(sketchAndApplyUsed[1]);
        holder.applyCheckBox.setChecked(applyUsed);

        holder.defaultSketchView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String textToCopy = holder.defaultSketchView.getText().toString();
                AppUtils.copyToClipboard(context, textToCopy);
                return true;
            }
        });

        holder.letterView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((SketchEditor) context).returnLetter(letter);
                return true;
            }
        });


        holder.applyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Checking the box with an empty custom field is refused, and the box is unchecked
                // again.
                if (holder.customSketchView.getText().toString().equals("")) {
                    String message = String.format(context.getString(R.string.not_applied) +
                            "\n" +
                            context.getString(R.string.custom_sketch_is_empty), letter);
                    AppUtils.showCenteredToast(context, message);
                    holder.applyCheckBox.setChecked(false);
                    return;
                }

                try {
                    // The database update runs off the UI thread; the checked state is read from
                    // the view inside that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CheckBox cb = (CheckBox) v;
                            boolean checked = cb.isChecked();
                            sketchEditor.updateSketchUsed((int) letterChar, checked);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        });

        holder.duplicateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clearSketch = context.getString(R.string.clear_sketch);
                // In clear mode a tap only shows a hint, because deleting needs a long press.
                if (holder.duplicateButton.getTag().equals(clearSketch)) {
                    Toast.makeText(context, R.string.long_press_for_delete, Toast.LENGTH_SHORT).show();
                } else {
                    holder.duplicateButton.setImageResource(R.drawable.ic_delete_black_24dp);
                    holder.duplicateButton.setTag(clearSketch);
                    // Copies the default sketch into the editor and switches to clear mode without
                    // saving anything.
                    holder.customSketchView.setText(defaultSketch);
                    holder.customSketchView.requestFocus();
                    // With no default sketch for this letter, the letter is rendered as ASCII art
                    // instead; the static fill text must be set before render is called.
                    if (defaultSketch.isEmpty()) {
                        AsciiArtRenderer.setFillText(allowedChars);
                        String renderedLetter = new AsciiArtRenderer().render(letter);
                        holder.customSketchView.setText(renderedLetter);
                        holder.customSketchView.requestFocus();
                    }
                }
            }
        });

        // Replaces the adapter-wide long-click listener set in the holder, so after binding, a
        // long press on this button acts on its tag mode instead of showing its name.
        holder.duplicateButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String clearSketch = context.getString(R.string.clear_sketch);
                // In clear mode, a long press empties the field, resets the duplicate mode,
                // disables the apply box and deletes the stored sketch on the UI thread.
                if (holder.duplicateButton.getTag().equals(clearSketch)) {
                    holder.customSketchView.setText("");
                    holder.duplicateButton.setImageResource(R.drawable.ic_magic_wand_black_24dp);
                    holder.duplicateButton.setTag(context.getString(R.string.duplicate_sketch));
                    holder.applyCheckBox.setChecked(false);
                    holder.applyCheckBox.setEnabled(false);
                    boolean deleteSketchResult = sketchEditor.deleteSketch((int) letterChar);
                    Log.d(TAG, (int) letterChar + " deleteSketchResult: " + deleteSketchResult);
                } else {
                    String duplicateSketch = context.getString(R.string.duplicate_sketch);
                    if (holder.duplicateButton.getTag().equals(duplicateSketch)) {
                        String toastMessage = defaultSketch.isEmpty() ?
                                context.getString(R.string.draw_rough_sketch) + " '" + letter + "'" :
                                context.getString(R.string.edit_sketch) + " '" + letter + "'";
                        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();

                    } else {
                        // Neither tag matched, so the handler registers itself again as the
                        // button's long-click listener.
                        holder.duplicateButton.setOnLongClickListener(this);
                    }
                }
                return true;
            }
        });

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text or the empty-sketch marker is refused, and so is text identical to
                // the trimmed default sketch.
                if (holder.customSketchView.getText().toString().equals("")
                        || holder.customSketchView.getText().toString().equals(context.getString(R.string.empty_sketch))) {
                    String message = String.format(context.getString(R.string.not_saved) +
                            "\n" +
                            context.getString(R.string.custom_sketch_is_empty), letter);
                    AppUtils.showCenteredToast(context, message);
                    return;
                } else if (holder.customSketchView.getText().toString().equals(defaultSketch)) {
                    String message = context.getString(R.string.same_sketches_for_default_and_custom);
                    AppUtils.showCenteredToast(context, message);
                    return;
                }

                // The box is enabled and checked before it is read below, so applyUsed is true on
                // this path.
                holder.applyCheckBox.setEnabled(true);
                holder.applyCheckBox.setChecked(true);

                // replace . with thin space
                final String customEditText = holder.customSketchView.getText().toString().replace(".", "\u200A");
                // The decimal code point is the filename, for example "65" for 'A'; it is never
                // empty, so saveSketch stores it in preferences.
                String filename = String.valueOf((int) letterChar);
                boolean applyUsed = holder.applyCheckBox.isChecked();
                // If conversion fails, saveSketch returns "@" plus the letter, and that value is
                // still saved and reported below.
                final String sketchCode = saveSketch(customEditText, filename, letter);
                // Rebuilt so the field shows the same formatted form a loaded custom sketch would.
                final String fullExternalCustomSketch = buildSketchText(letter, sketchCode);

                holder.customSketchView.setText(fullExternalCustomSketch);

                try {
                    // saving sketch
                    long saveResult = sketchEditor.saveSketch(letter, languageCode, sketchCode, applyUsed);
                    // Any result other than -1 counts as success and switches the icon to delete.
                    if (saveResult != -1) {
                        String text = "'" + letter + "' " + context.getString(R.string.successfully_saved);
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        holder.duplicateButton.setImageResource(R.drawable.ic_delete_black_24dp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, Log.getStackTraceString(e));
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                // Sent whether or not the save succeeded, and only when the user has enabled
                // anonymous usage statistics.
                if (MainActivity.preferences.getBoolean("enable_anonymous_usage_stats", false)) {
                    submitStats(filename, letter, sketchCode, customEditText);
                }
            }
        });

        holder.letterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view holds the spanned "A (65)" form, so charAt(0) gives the letter again.
                String letter = holder.letterView.getText().toString();
                String message = String.format("'%s' - %s", letter.charAt(0), context.getString(R.string.long_press_for_copy));
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * For the duplicate button the toast shows its tag, that is, its mode string. Other buttons
     * show their resource entry name with underscores turned into spaces; for example,
     * "save_sketch" becomes "save sketch".
     */
    @Override
    public boolean onLongClick(View v) {
        String name;
        int id = v.getId();
        if (id == R.id.duplicate_sketch) {
            name = v.getTag().toString();
        } else {
            name = context.getResources().getResourceEntryName(id);
        }

        name = name.replaceAll("_", " ");
        Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Inner, not static, so the holder can reach the adapter's shared filters and pass the adapter
     * as a listener.
     */
    class LetterViewHolder extends RecyclerView.ViewHolder {
        private final TextView letterView;
        private final TextView defaultSketchView;
        private final EditText customSketchView;
        private final ImageButton duplicateButton;
        /**
         * The clear button gets only the name-toast long-click listener; no click handler is set
         * on it.
         */
        private final ImageButton clearButton;
        private final ImageButton saveButton;
        private final CheckBox applyCheckBox;

        LetterViewHolder(final View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.letterTextView);
            defaultSketchView = (TextView) itemView.findViewById(R.id.default_sketch);
            customSketchView = (EditText) itemView.findViewById(R.id.custom_sketch);
            duplicateButton = (ImageButton) itemView.findViewById(R.id.duplicate_sketch);
            clearButton = (ImageButton) itemView.findViewById(R.id.clear_sketch);
            saveButton = (ImageButton) itemView.findViewById(R.id.save_sketch);
            applyCheckBox = (CheckBox) itemView.findViewById(R.id.apply_custom_check_box);

            customSketchView.setTag(null);

            duplicateButton.setOnLongClickListener(LetterSketchAdapter.this);
            clearButton.setOnLongClickListener(LetterSketchAdapter.this);
            saveButton.setOnLongClickListener(LetterSketchAdapter.this);

            // Every holder gets the same filter array, so input rules are identical on every card.
            customSketchView.setFilters(inputFilters);
        }
    }

    @Override
    public void onViewAttachedToWindow(LetterViewHolder holder) {
        // Restoring on attach covers cards that were scrolled away and back without a new bind.
        restoreCardSketch(holder);
    }

    /**
     * The letter is read back from the first char of letterView, so this works only after the card
     * has been bound. It sets the delete icon but leaves the button tag unchanged, so the mode
     * stays as it was bound.
     */
    public void restoreCardSketch(final LetterViewHolder holder) {
        final String letter = holder.letterView.getText().toString();
        char letterChar = letter.charAt(0);

        String tempSketchText = (String) SketchEditor.getTempSketches().get(letterChar);
        if (tempSketchText != null) {
            holder.customSketchView.setText(tempSketchText);
            holder.duplicateButton.setImageResource(R.drawable.ic_delete_black_24dp);
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(LetterViewHolder holder) {
        // Storing on detach keeps unsaved edits when the holder is later rebound to another
        // letter.
        saveCardSketch(holder);
    }

    /**
     * Empty text, as left by a delete, removes this letter's earlier entry, so it is not restored.
     */
    public void saveCardSketch(final LetterViewHolder holder) {
        final String letter = holder.letterView.getText().toString();
        char letterChar = letter.charAt(0);
        String sketchText = holder.customSketchView.getText().toString();
        if (!sketchText.isEmpty()) {
            // The text is keyed by the letter char, replacing any earlier entry for that letter.
            SketchEditor.getTempSketches().put(letterChar, sketchText);
        } else {
            SketchEditor.getTempSketches().remove(letterChar);
        }
        Log.d(TAG, "DetachedFromWindow: " + letter);
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * A non-null customFile is formatted in place of the shared default sketch text.
     */
    private String buildSketchText(String letter, String customFile) {
        String sketchSource = customFile == null ? defaultSketch : customFile;
        // Text naming this exception means the sketch could not be loaded, so the result is empty.
        if (sketchSource.contains("FileNotFoundException")) {
            return "";
        }

        Log.d(TAG, "customFile == null? " + (customFile == null));
        // The section is always extracted; on the developer path it is used only when LetterLoader
        // returns the "empty_sketch" marker.
        String matchLetterCode = MainActivity.extractLetterSection(sketchSource, letter);
        String letterCode;
        // check if it's default sketch that uses default or thick sketch instead of external
        if (customFile == null && MainActivity.isDeveloper && MainActivity.preferences.getBoolean("enable_anonymous_usage_stats", false)) {
            // get sketch asset by current letter size/thickness preferences
            letterCode = LetterLoader.getSketch(context, letter, this.sketchSource, useDefaultSize, useThickness);
            // The literal "empty_sketch" from LetterLoader means no matching asset exists.
            if (letterCode.equals("empty_sketch")) {
                letterCode = matchLetterCode;
            }
        } else {
            // Both branches then go through one formatting chain. The marker characters become
            // allowedChars, each underscore becomes five spaces, and digits go through
            // numberToSpaces. Dots become hair spaces last, so a dot inside allowedChars also ends
            // up as a hair space.
            letterCode = matchLetterCode;
        }
        // fill placeholders, expand digits to spaces and swap dots for thin spaces
        return EmojiFormatter.trimTrailingSpaces(EmojiFormatter.removeInvisibleChars(EmojiFormatter.replaceMatchesIndexed(letterCode.replaceAll("ש", allowedChars).replaceAll("[H" +
                "Z]", allowedChars).replaceAll("_", EmojiFormatter.repeat(5, " ")), "\\d", EmojiFormatter.numberToSpaces).replaceAll("\\" +
                ".", "\u200A")));
    }

    private String saveSketch(String customEditText, String filename, String letter) {
        String sketchCode = "";
        try {

            // An empty filename falls back to "letter_" plus the letter and is not stored. A
            // non-empty one is remembered in preferences as saved_filename.
            if (filename.equals("")) {
                filename = "letter_" + letter;
                Log.e(TAG, "filename:" + filename);
            } else {
                MainActivity.preferences.edit().putString("saved_filename", filename).apply();
            }
            sketchCode = MainActivity.buildSketchOutput(context, letter, allowedChars, customEditText, false);
            Log.e(TAG, "sketchCode:\n" + sketchCode);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            // "@" plus the letter marks a failed conversion in place of real sketch code.
            sketchCode = "@" + letter; // error sign
        }

        return sketchCode;
    }

    private void submitStats(String filename, String letter, String sketchCode, String customEditText) {
        // Size and thickness come from preferences, with resource booleans as defaults.
        boolean isLargeLetter = MainActivity.preferences.getBoolean(context.getString(R.string.pref_size), context.getResources().getBoolean(R.bool.pref_letter_size_default));
        String size = isLargeLetter ? "Large" : "Small";
        boolean isThickLetter = MainActivity.preferences.getBoolean(context.getString(R.string.pref_thickness), context.getResources().getBoolean(R.bool.pref_thickness_default));
        String sketchQuality = isThickLetter ? "Thick" : "Thin";
        // Thickness is reported as "-" for small letters, whatever that preference holds.
        if (size.equals("Small")) {
            sketchQuality = "-";
        }

        try {
            String countryName = "unknown";
            // A failed country lookup is only printed; the report is still sent with "unknown".
            try {
                countryName = AppUtils.getCountryInfo(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String formUri = "https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/formResponse";
            // These field names pair by position with the nine values passed to execute below.
            String androidIdField = "entry.543502899";
            String languageField = "entry.1654516450";
            String filenameField = "entry.160037479";
            String letterField = "entry.2086367749";
            String sizeField = "entry.1826450937";
            String sketchQualityField = "entry.1580652344";
            String sketchCodeField = "entry.1788763282";
            String customEditTextField = "entry.1215514573";
            String notesField = "entry.928928140";
            // The callback ignores the result, so failed submissions go unnoticed.
            FeedbackSender feedbackSender = new FeedbackSender(new FeedbackSender.ResultCallback() {
                @Override
                public void onResult(boolean success) {
                }
            }, formUri, androidIdField, languageField, filenameField, letterField, sizeField, sketchQualityField, sketchCodeField, customEditTextField, notesField);
            String version = "3.0";
            String androidLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
            // For example, a report from an English device with no country info gets notes ending
            // "English -> unknown".
            String notes = String.format("#%s, %s -> %s", version, androidLanguage, countryName);
            // The order of this array must match the field-name order in the constructor call
            // above.
            feedbackSender.execute(new String[]{MainActivity.androidId, languageCode, filename, letter, size, sketchQuality, sketchCode, customEditText, notes});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
