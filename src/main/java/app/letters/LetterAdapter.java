package app.letters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LetterSketches;
import app.util.ScriptDetector;
import app.util.TextAlign;
import app.util.TextRenderer;
import app.util.UiUtils;

import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.features.editor.SketchEditor;
import com.brarolor.emojilettermaker.ui.MainActivity;

import emoji.EmojiHelper;

import crash.CrashLogger;

import util.view.ViewUtilsKt;

import timber.log.Timber;

import java.util.Arrays;
import java.util.List;

/**
 * Each row pairs a letter with a preview of its default sketch, an editable input, a toggle, a
 * checkbox and a save button. The adapter is also the long-click listener of the share and save
 * buttons.
 */
public class LetterAdapter extends RecyclerView.Adapter<LetterAdapter.LetterViewHolder> implements View.OnLongClickListener {

    /**
     * Static: every constructor call replaces the symbol used by all instances, including ones
     * built earlier.
     */
    private static String symbolSet; // markup symbol
    private final String defaultCode;
    private final List<String> letters;
    /**
     * The language selected in the settings
     */
    private final String language;
    private final Context context;
    private final SketchEditor editor;
    private final InputFilter[] filters;
    private String languageFilename;
    private boolean large;
    private boolean thick;
    private Typeface typeface = null;

    /**
     * @param letters     The letters to list
     * @param defaultCode The template code used for letters without a saved sketch
     * @param languageFilename Passed on when the default sketch of a letter is built
     * @param large       Passed on when the default sketch of a letter is built
     * @param thick       Renders generated letters larger
     * @param symbolSet   The markup symbol
     * @param context     The context, a {@link SketchEditor}
     */
    public LetterAdapter(List<String> letters, String defaultCode, String languageFilename, boolean large, boolean thick, String symbolSet, Context context) {
        // The shorter constructor runs first; when it is used alone, these three fields stay null,
        // false and false.
        this(letters, defaultCode, symbolSet, context);
        this.languageFilename = languageFilename;
        this.large = large;
        this.thick = thick;
    }

    /**
     * @param letters     The letters to list
     * @param defaultCode The template code used for letters without a saved sketch
     * @param symbol      The markup symbol
     * @param context     The context, a {@link SketchEditor}
     */
    public LetterAdapter(List<String> letters, String defaultCode, String symbol, Context context) {
        this.symbolSet = symbol;
        this.letters = letters;
        this.defaultCode = defaultCode;
        this.context = context;
        // The context must be a SketchEditor; any other context throws ClassCastException here.
        this.editor = (SketchEditor) context;
        final String[] languagesArray = context.getResources().getStringArray(R.array.language_list);
        // A stored index of -1 falls back to the position of English in the list. If English is
        // absent, indexOf gives -1 again and the array lookup below throws
        // ArrayIndexOutOfBoundsException.
        int languageIndex = MainActivity.preferences.getInt("selected_language_index", -1);
        if (languageIndex == -1) {
            String defaultLanguage = context.getString(R.string.english);
            languageIndex = Arrays.asList(languagesArray).indexOf(defaultLanguage);
        }

        this.language = EmojiHelper.toKey(languagesArray[languageIndex]);
        this.filters = new InputFilter[1];

        // Only line breaks, whitespace, hair spaces, the markup symbol and dots may be typed
        filters[0] = (s, start, end, dest, dstart, dend) -> {
            // Only the inserted text is tested, and a rejected insertion is dropped whole. A
            // deletion passes an empty string, which fails the + match and returns "", so
            // deletions still take effect. The symbol goes into the character class as is, so
            // regex characters in it keep their meaning.
            String regex =("[\n\\s\u200a" +symbol + ".]+");
            String input = s.toString();
            if (input.matches(regex)) {
                return s;
            } else {
                Timber.d("illegal input:\n%s",s);
                return "";
            }
        };
    }

    /**
     * Exports the sketch of a letter and returns its code, or null on failure.
     *
     * @param codeTemplate The sketch text entered by the user
     * @param label        The file name to remember; when empty, only the default name is logged
     * @param codeTag      The letter
     * @return The exported sketch code, or null when the export failed
     */
    private String renderSketch(String codeTemplate, String label, String codeTag) {
        try {
            // saveLetter passes the char code as the label, e.g. "65" for 'A', so from there it is
            // always stored as saved_filename.
            if (label.equals("")) {
                Timber.e("filename:%s","letter_" + codeTag);
            } else {
                MainActivity.preferences.edit().putString("saved_filename", label).apply();
            }
            String sketchCode = MainActivity.buildSketchOutput(context,codeTag,symbolSet,codeTemplate,false);

            Timber.e("sketchCode:\n%s", sketchCode);

            return sketchCode;
        } catch (Exception e) {
            CrashLogger.log(e);
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Builds the displayed text of a letter from its sketch code.
     *
     * @param letter          The letter
     * @param sketchGenerated The sketch code, or null to use the default code
     */
    private String buildLetterText(String letter, String sketchGenerated) {
        // Null selects defaultCode. Order: extract the letter's part, optionally swap in the stats
        // sketch, map ש, H and Z to the symbol, "_" to five spaces, normalize, replace digits
        // through spaceProvider, turn dots into hair spaces, then format. The symbol is a
        // replaceAll replacement string, so $ or \ in it are read as group references or escapes.
        String output = sketchGenerated == null ? defaultCode : sketchGenerated;
        // Such a code renders as empty text, so the preview counts as missing and the toggle
        // renders the letter instead.
        if (output.contains("FileNotFoundException"))
            return "";
        Timber.d("customFile == null? %s", sketchGenerated == null);

        output = ViewUtilsKt.extractLetterText(output, letter);
        // The stats sketch can replace the text only when no sketch code was passed, developer
        // mode is on and the stats preference is enabled.
        if (sketchGenerated == null)
            if (MainActivity.developerMode)
                if (MainActivity.preferences.getBoolean("enable_anonymous_usage_stats", false)) {
                    String statsOutput = LetterSketches.getSketch(context, letter, languageFilename, large, thick);
                    // "empty_sketch" marks a missing stats sketch; the extracted text is kept
                    // then.
                    if (!statsOutput.equals("empty_sketch"))
                        output = statsOutput;
                }
        // ש, H and Z stand for the markup symbol
        return TextAlign.trimTrailingSpaces(TextAlign.replaceWith(
                TextAlign.stripInvisible(output.replaceAll("\u05e9", symbolSet)
                                .replaceAll("[HZ]", symbolSet)
                                .replaceAll("_", TextAlign.repeat(5, " ")))
                        , "\\d", ScriptDetector.spaceProvider)
                .replaceAll("\\.", "\u200a"));
    }

    @Override
    public int getItemCount() {
        return letters.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public boolean onLongClick(View userView) {
        // The toggle shows its tag text; other views show their resource entry name, e.g.
        // "save_button" becomes "save button". After binding, the toggle's own long-click listener
        // replaces this one.
        String toastMsg = userView.getId()==R.id.toggle_button
                ? userView.getTag().toString()
                : context.getResources().getResourceEntryName(userView.getId());
        toastMsg = toastMsg.replaceAll("_", " ");
        Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onBindViewHolder(LetterViewHolder holder, int position) {
        String letter = letters.get(position);
        // Current char code
        char code = letter.charAt(0);
        // For "A" the label reads "A (65)"; the span from index 1 shrinks everything after the
        // first char to 65%. An empty letter string throws on charAt above.
        String labelText = letter + " (" + (int) code + ")";
        Timber.d("onBindViewHolder: letter (unicodeValue) - %s", labelText);
        SpannableString ss = new SpannableString(labelText);
        ss.setSpan(new RelativeSizeSpan(0.65f), 1, labelText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.letterLabel.setText(ss);

        // Display rendered sketch as preview
        String previewString = buildLetterText(letter, null).replaceAll("\\s+$", "");
        holder.preview.setText(previewString);

        // Handle existing custom sketches
        String[] customSketch = {"", "false"};
        String customSketchString;
        // If loading throws, customSketch keeps {"", "false"}, so the checkbox ends unchecked and
        // the input shows the exception message, or stays empty when it has none.
        try {
            customSketch = SketchEditor.loadCustomSketch(code, editor.getDatabase(), context);
            String savedSketch = customSketch[0];
            //Sketch found
            if (savedSketch != null && !savedSketch.equals(context.getString(R.string.no_saved_sketch))) {
                customSketchString = buildLetterText(letter, savedSketch);
            } else {
                customSketchString = "";
            }
        } catch (Exception e) {
            CrashLogger.log(e);
            customSketchString = e.getMessage() == null ? "" : e.getMessage();
        }
        holder.letterInput.setText(customSketchString);
        // A cached draft overrides the input text but not the toggle or checkbox state, which
        // follow the saved sketch only.
        String cachedDraft = SketchEditor.getFetchSketchCache().get(code);
        if (cachedDraft != null) {
            holder.letterInput.setText(cachedDraft);
        }
        // Toggle Button handler
        if (customSketchString.equals(context.getString(R.string.no_saved_sketch)) || customSketchString.equals("")) {
            // The toggle_on tag with the add icon means no saved sketch; the checkbox then stays
            // disabled.
            holder.toggleButton.setTag(context.getString(R.string.toggle_on));
            holder.checkBox.setEnabled(false);
            holder.toggleButton.setImageResource(R.drawable.baseline_add_circle_24);
        } else {
            holder.toggleButton.setTag(context.getString(R.string.toggle_off));
            holder.checkBox.setEnabled(true);
            holder.toggleButton.setImageResource(R.drawable.baseline_remove_circle_24);
        }
        // Anything but "true" in any letter case, including null, reads as unchecked.
        final boolean checkBoxChecked = Boolean.parseBoolean(customSketch[1]);
        holder.checkBox.setChecked(checkBoxChecked);

        // Handle interactive Views
        holder.preview.setOnLongClickListener(v -> {
            copyLetterText(holder, v);
            return true;
        });
        // Holders are recycled, so every bind replaces the listeners; each lambda captures this
        // position's letter, code and preview.
        holder.letterLabel.setOnLongClickListener(v -> {
            editLetter(letter, v);
            return true;
        });
        holder.checkBox.setOnClickListener(v -> {
            toggleCheckbox(holder, letter, code, v);
        });
        holder.toggleButton.setOnClickListener(v -> {
            generateLetter(holder, previewString, letter, v);
        });

        // Replaces the adapter listener set in the holder, so long-pressing the toggle deletes an
        // existing sketch instead of showing its tag.
        holder.toggleButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String toggleOff = context.getString(R.string.toggle_off);
                if (holder.toggleButton.getTag().equals(toggleOff)) {
                    // Remove the sketch and deselect
                    holder.letterInput.setText("");
                    SketchEditor.getFetchSketchCache().remove(code);
                    holder.toggleButton.setImageResource(R.drawable.baseline_add_circle_24);
                    holder.toggleButton.setTag(context.getString(R.string.toggle_on));
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(false);
                    boolean deleteSketchResult = editor.deleteSketch(code);
                    Timber.d((int) code + " deleteSketchResult: " + deleteSketchResult);
                } else {
                    String toggleOn = context.getString(R.string.toggle_on);
                    if (holder.toggleButton.getTag().equals(toggleOn)) { // No sketch to delete
                        String showToastMessage;
                        if (previewString.isEmpty()) {
                            showToastMessage = context.getString(R.string.default_sketch_unavailable) + " '" + letter + "'";
                        } else {
                            showToastMessage = context.getString(R.string.edit_sketch_of_letter) + " '" + letter + "'";
                        }
                        Toast.makeText(context, showToastMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        holder.toggleButton.setOnLongClickListener(this);
                    }
                }
                return true;
            }
        });

        holder.saveButton.setOnClickListener(view -> {
            saveLetter(holder, letter, previewString, code, view);
        });
        holder.letterLabel.setOnClickListener(v -> {
            showLetterInfo(holder, v);
        });
    }

    @NonNull
    @Override
    public LetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        View activityMainView = layoutInflater.inflate(R.layout.activity_main_page_letter_list_item, parent, false);

        return new LetterViewHolder(activityMainView);
    }

    /**
     * Loads the input from the cache if the letter is cached
     * and updates the toggle button when the view is re-attached
     */
    @Override
    public void onViewAttachedToWindow(@NonNull LetterViewHolder holder) {
        // The label begins with the letter itself, so its first char is the code. Only the icon
        // changes; the tag keeps its bound value.
        char code = holder.letterLabel.getText().toString().charAt(0);
        String cachedDraft = SketchEditor.getFetchSketchCache().get(code);
        if (cachedDraft != null) {
            holder.letterInput.setText(cachedDraft);
            holder.toggleButton.setImageResource(R.drawable.baseline_remove_circle_24);
        }

        super.onViewAttachedToWindow(holder);
    }

    /*
     * Saving the non-empty input text to the cache when this view is detached
     * */
    @Override
    public void onViewDetachedFromWindow(@NonNull LetterViewHolder holder) {
        String letter = holder.letterLabel.getText().toString();
        char code = letter.charAt(0);
        final String input = holder.letterInput.getText().toString();

        // Empty input is not cached, so clearing the field leaves any earlier draft for this code
        // in the cache.
        if (!input.isEmpty()) SketchEditor.getFetchSketchCache().put(code, input);
        Timber.d("DetachedFromWindow: %s", letter);
        super.onViewDetachedFromWindow(holder);
    }

    private boolean copyLetterText(LetterViewHolder holder, View userView) {
        String textToCopy = holder.preview.getText().toString();
        UiUtils.copyToClipboard(context, textToCopy);
        return true;
    }

    private boolean editLetter(String letter, View userView) {
        ((SketchEditor) context).returnSketchLetter(letter);
        return true;
    }

    /**
     * Stores the checked state of the checkbox for the letter.
     *
     * @param userView The checkbox
     * @param unicode  The letter's char code
     */
    private void setSketchChecked(View userView, int unicode) {
        boolean isChecked = ((CheckBox) userView).isChecked();
        editor.updateUsed(unicode, isChecked);
    }

    private void toggleCheckbox(
            LetterViewHolder holder,
            String letterLabel,
            int unicode,
            View userView) {
        // Empty input cannot be selected: the toast names the letter through %s and the box is
        // unchecked again.
        if (holder.letterInput.getText().toString().equals("")) {
            String emptySketch = context.getString(R.string.sketch_not_assigned) + " %s " + context.getString(R.string.for_letter);
            String toastMsg = String.format(context.getString(R.string.toast_list_item_too_short) + "\n" + emptySketch, letterLabel);

            UiUtils.showShortToast(context, toastMsg);
            holder.checkBox.setChecked(false);
        } else {
            try {
                // The try catches only failures to start the thread; exceptions inside
                // setSketchChecked end that thread.
                new Thread(() -> setSketchChecked(userView, unicode)).start();
            } catch (Exception e) {
                CrashLogger.log(e);
            }
        }
    }

    //toggleButton
    private void generateLetter(LetterViewHolder holder, String previewString, String letterLabel, View userView) {
        String toggleOff = context.getString(R.string.toggle_off);
        // A row that already holds a sketch only shows a toast; otherwise the preview is copied
        // into the input and the tag switches to toggle_off.
        if (holder.toggleButton.getTag().equals(toggleOff)) {
            Toast.makeText(context, R.string.lockItemCollapse, Toast.LENGTH_SHORT).show();
        } else {
            holder.toggleButton.setImageResource(R.drawable.baseline_remove_circle_24);
            holder.toggleButton.setTag(toggleOff);
            holder.letterInput.setText(previewString);
            holder.letterInput.requestFocus();

            // Without a preview, or with a custom typeface in developer mode, render the letter instead
            if (previewString.isEmpty() || (MainActivity.developerMode && typeface != null)) {
                // Set on the class, so it applies to every renderer, including the one built next.
                TextRenderer.setFillText(symbolSet);
                TextRenderer renderer = new TextRenderer();
                if (null != typeface) {
                    renderer = new TextRenderer(typeface);
                }
                if (thick) {
                    renderer.setScale(1.2f);
                    renderer.setStrokeWidth(0.5f);
                }

                String rendered = renderer.render(letterLabel);
                String renderedRev = typeface != null ? TextAlign.reverseLines(rendered) :
                        rendered;
                holder.letterInput.setText(renderedRev);
                holder.letterInput.requestFocus();
            }
        }
    }

    /**
     * The main save listener
     *
     * @param letterLabel   The current character, i.e. `A`, `D`
     * @param previewString The rendered sketch preview
     * @param unicode       The letter's char code
     */
    private void saveLetter(LetterViewHolder holder, String letterLabel, String previewString, int unicode, View userView) {
        // Empty or placeholder input only warns, input equal to the preview reports no change,
        // anything else is exported and saved.
        if (holder.letterInput.getText().toString().equals("") || holder.letterInput.getText().toString().equals(context.getString(R.string.no_saved_sketch))) {
            //The input is empty
            String noSketch = context.getString(R.string.letter_not_saved) + "\n" + context.getString(R.string.sketch_not_assigned);
            String toastMsg = String.format(noSketch, letterLabel);

            UiUtils.showShortToast(context, toastMsg);
        } else if (holder.letterInput.getText().toString().equals(previewString)) { //text wasn't modified by the user, nothing to do
            String noChangesMsg = context.getString(R.string.no_changes_made);
            UiUtils.showShortToast(context, noChangesMsg);
        } else { //letter input is non-empty
            holder.checkBox.setEnabled(true);
            holder.checkBox.setChecked(true);
            // dots typed by the user become hair spaces
            String userInput = holder.letterInput.getText().toString().replace(".", "\u200a");
            // The char code names the file, e.g. "65" for 'A'.
            String filename = String.valueOf(unicode);

            // Always true here, because the box was checked just above.
            boolean isChecked = holder.checkBox.isChecked();

            String renderedSketch = renderSketch(userInput, filename, letterLabel);
            // A failed export keeps the input as typed and stores nothing.
            if (renderedSketch == null) return;
            String letterText = buildLetterText(letterLabel, renderedSketch);
            holder.letterInput.setText(letterText);

            // Store the sketch
            try {
                // A result of -1 means the save failed; no toast or icon change follows.
                if (editor.saveSketch(letterLabel, language, renderedSketch, isChecked) != -1L) {
                    String saveMsg = "'" + letterLabel + "' " + context.getString(R.string.sketch_saved);
                    UiUtils.showLongToast(context, saveMsg);
                    holder.toggleButton.setImageResource(R.drawable.baseline_remove_circle_24);
                }
            } catch (Exception e) {
                CrashLogger.log(e);
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Runs after the try, so stats are logged even when saving failed or threw, and only
            // when the user has enabled anonymous usage statistics.
            if (MainActivity.preferences.getBoolean("enable_anonymous_usage_stats", false)) {
                StatsLogger.logStats(context, language, filename, letterLabel, renderedSketch, userInput);
            }
        }
    }

    /**
     * Toast message with a brief info hint
     *
     * @param holder The holder of the letter
     */
    private void showLetterInfo(LetterViewHolder holder, View userView) {
        String charValue = holder.letterLabel.getText().toString();
        Toast.makeText(context, String.format("'%s' - %s", charValue.charAt(0), context.getString(R.string.holder_label_get_positions)), Toast.LENGTH_SHORT).show();
    }

    class LetterViewHolder extends RecyclerView.ViewHolder {
        private final EditText letterInput; //editable modified letter sketch
        private final TextView preview; //display rendered letter code
        private final TextView letterLabel; //hold a single letter
        private final CheckBox checkBox; //checkbox state
        private final ImageButton shareButton;
        private final ImageButton toggleButton;
        private final ImageButton saveButton;


        LetterViewHolder(View itemView) {
            super(itemView);

            letterLabel = itemView.findViewById(R.id.list_item_code);
            preview = itemView.findViewById(R.id.preview);
            letterInput = itemView.findViewById(R.id.input_area);
            toggleButton = itemView.findViewById(R.id.toggle_button);
            shareButton = itemView.findViewById(R.id.share_button);
            saveButton = itemView.findViewById(R.id.save_button);
            checkBox = itemView.findViewById(R.id.checkbox);

            letterInput.setTag(null);

            toggleButton.setOnLongClickListener(LetterAdapter.this);
            shareButton.setOnLongClickListener(LetterAdapter.this);
            saveButton.setOnLongClickListener(LetterAdapter.this);
            // All holders share one filter array, which captures the constructor's symbol argument
            // rather than the static field.
            letterInput.setFilters(filters);
            if (MainActivity.developerMode && language.equals(EmojiHelper.toKey(editor.getString(R.string.rear_page)))) {
                letterLabel.setTypeface(typeface);
            }
        }
    }
}
