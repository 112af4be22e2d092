/*
 * Runs an editor screen for per-language letter sketches: it builds the letter list for the picked
 * language from asset files and code-point ranges, shows it in a RecyclerView, and keeps user
 * sketches in the SQLite table sketch_table. Which sketch and used columns are read or written
 * depends on the large and thick flags, which SketchStore loads from the shared preferences into
 * companion fields that every instance shares, so applyPreferences must run before column names
 * reflect the current settings. The options menu switches languages, keeping the chosen index in
 * selected_language_index, and offers a database reset, a table dump and a return of all letters.
 * On-screen buttons type into the focused EditText.
 */
package com.brarolor.emojilettermaker.features.editor

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.AnalyticsHelper
import app.base.BaseActivity
import crash.CrashLogger
import com.brarolor.emojilettermaker.database.SketchDatabaseHelper
import app.editor.EditorBinding
import app.letters.LetterAdapter
import logging.Logger
import app.parse.RangeParser
import app.util.AdsHelper
import app.util.LetterSketches
import app.util.UiUtils
import com.brarolor.emojilettermaker.MyApp
import com.brarolor.emojilettermaker.R
import com.brarolor.emojilettermaker.ui.MainActivity
import com.google.android.gms.analytics.Tracker
import java.io.File
import java.io.IOException
import java.util.Locale

/**
 * Long clicks on the editor's image buttons come back to this activity through onLongClick, which
 * shows each button's name as a toast.
 */
class SketchEditor : BaseActivity(), View.OnLongClickListener {

    /**
     * Holds no state of its own: every method reads or writes the companion's largeMode, thickMode
     * and sketchCache, so results depend on the last applyPreferences call from any instance.
     */
    class SketchStore {
        /**
         * Returns the cache shared by all instances; it stays null until loadLanguage or a
         * database reset creates it.
         */
        fun getSketchCache(): SparseArray<String>? {
            return sketchCache
        }

        /**
         * Precondition: MainActivity.preferences must already be set, or the non-null assertion
         * throws; onCreate ensures this before loadLanguage runs.
         */
        fun applyPreferences(context: Context) {
            val defaultMode = context.resources.getBoolean(R.bool.pref_mode_thick_default)
            thickMode = MainActivity.preferences!!.getBoolean(context.getString(R.string.pref_mode_thick_key), defaultMode)
            val defaultSize = context.resources.getBoolean(R.bool.pref_size_large_default)
            largeMode = MainActivity.preferences!!.getBoolean(context.getString(R.string.pref_size_large_key), defaultSize)
        }

        /**
         * Maps the two mode flags to the pair [sketch column, used column]. For example, large
         * true and thick false give large_thin_sketch and large_thin_used, while large false gives
         * the small_thin pair whatever thick is. Before any applyPreferences call both flags are
         * false, so the small_thin pair is used.
         */
        fun getColumnNames(): Array<String> {
            val sketchColumnName = if (largeMode) {
                if (thickMode) {
                    "large_thick_sketch"
                } else {
                    "large_thin_sketch"
                }
            } else {
                "small_thin_sketch"
            }
            val isUsedColumnName = if (largeMode) {
                if (thickMode) {
                    "large_thick_used"
                } else {
                    "large_thin_used"
                }
            } else {
                "small_thin_used"
            }
            return arrayOf(sketchColumnName, isUsedColumnName)
        }

        /**
         * Selects only the current mode's two columns for the row whose unicode matches, passing
         * the value as a bound argument; returns null instead of querying when no database is
         * given.
         */
        private fun queryCustomSketch(unicodeValue: Int, database: SQLiteDatabase?): Cursor? {
            Logger.instance.log("getCustomSketch(int unicodeValue): %s", unicodeValue)
            val (sketchColumnName, isUsedColumnName) = getColumnNames()
            return if (database == null) {
                null
            } else database.query(
                "sketch_table",
                arrayOf(sketchColumnName, isUsedColumnName),
                "unicode=?",
                arrayOf("$unicodeValue"),
                null,
                null,
                null
            )
        }

        /**
         * Always returns two entries, the trimmed sketch and the stored used text. A null database
         * or a missing row gives the empty_sketch string and "false". A row whose sketch column is
         * null yields null in the first slot.
         */
        fun readCustomSketch(unicodeValue: Int, database: SQLiteDatabase?, context: Context): Array<String?> {
            val myLog = Logger.instance
            myLog.log("showCustomSketch")
            val cursor = queryCustomSketch(unicodeValue, database)
            val notFound = context.getString(R.string.empty_sketch)
            if (cursor == null) {
                return arrayOf(notFound, "false")
            }
            myLog.log(cursor.columnNames.contentToString())
            myLog.log("cursor getCount: %s", cursor.count)
            // An empty result leaves the cursor before the first row, so the cursor is closed here
            // on its own before the early return.
            if (!cursor.moveToFirst()) {
                myLog.log(notFound)
                cursor.close()
                return arrayOf(notFound, "false")
            }
            // The column names are fetched again rather than reused from the query, so a flag
            // change between the two calls would read columns the cursor does not have and
            // getColumnIndexOrThrow would throw.
            val (sketchColumnName, isUsedColumnName) = getColumnNames()
            val sketchString = cursor.getString(cursor.getColumnIndexOrThrow(sketchColumnName))
            val modifiedSketchString = sketchString?.trim()
            val isUsedString = cursor.getString(cursor.getColumnIndexOrThrow(isUsedColumnName))
            cursor.close()
            val strings: Array<String?> = arrayOf(modifiedSketchString, isUsedString)
            myLog.log("showCustomSketch: %s", strings.contentToString())
            return strings
        }
    }

    /**
     * Set in onCreate before any view is touched; loadLanguage reads editArea from it.
     */
    private lateinit var viewBinding: EditorBinding;
    private var tracker: Tracker? = null
    /**
     * Text that the insert buttons paste, loaded from preferences in onCreate and also handed to
     * each LetterAdapter.
     */
    private var insertText: String = "";
    /**
     * File name of the current language from languages_filenames; it is used in analytics labels,
     * asset paths and the show-all-letters action.
     */
    private var languageFilename: String = ""
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 200
    /**
     * Opened writable in onCreate and closed in onDestroy, so every query, insert, update and
     * delete here must run between those two callbacks.
     */
    private lateinit var database: SQLiteDatabase
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<*>

    /**
     * Shows the help text, indented with a leading tab, inside the message_box layout as a tooltip
     * dialog, then logs an analytics event.
     */
    private fun showHelp() {
        val text = "\t" + getString(R.string.sketch_editor_help)
        val view: View = View.inflate(this, R.layout.message_box, null)
        val textView: TextView = view.findViewById(R.id.messageBoxTextView)
        textView.text = text
        val alertDialog = UiUtils.showTooltip(this, getString(R.string.help), view, null)
        alertDialog.setIconResource(R.drawable.ic_help_24px)
        alertDialog.show()
        AnalyticsHelper.trackEventValue(tracker, "Action", "showHelpSketchEditor", getString(R.string.help), 0L)
    }

    /**
     * Dumps every sketch_table row, ordered by unicode, into one selectable text dialog. Each row
     * starts with "@#id: language - letter (unicode)" and then lists all three mode column pairs,
     * so it shows sketches for modes other than the current one. A failed moveToPosition stops the
     * loop early, and the title line reports the cursor count, not the number of rows printed.
     */
    private fun showSketchTable() {
        val c = queryAllSketches()
        val nRows = c.getCount()
        val sbAllRows = StringBuilder()
        for (i in 0 until nRows) {
            if (!c.moveToPosition(i)) {
                break
            }
            val letterVal = c.getString(c.getColumnIndexOrThrow("letter"))
            val languageVal = c.getString(c.getColumnIndexOrThrow("language"))
            val unicodeVal = c.getInt(c.getColumnIndexOrThrow("unicode"))
            val idVal = c.getLong(c.getColumnIndexOrThrow("_id"))
            val sketchTypeList = arrayOf(
                arrayOf("large_thick_sketch", "large_thick_used"),
                arrayOf("large_thin_sketch", "large_thin_used"),
                arrayOf("small_thin_sketch", "small_thin_used")
            )
            val sbSingleRow = StringBuilder()
            sbSingleRow.append("@#").append(idVal).append(": ")
                .append(languageVal).append(" - ")
                .append(letterVal).append(" (")
                .append(unicodeVal).append(")")
                .append("\n")
            for (sketchType in sketchTypeList) {
                val sketchVal = c.getString(c.getColumnIndexOrThrow(sketchType[0]))
                val isUsed = c.getString(c.getColumnIndexOrThrow(sketchType[1]))
                sbSingleRow.append("• ").append(sketchType[0]).append(":\n")
                    .append("isUsed? ").append(isUsed).append(" ->\n")
                    .append(sketchVal).append("\n")
            }
            sbSingleRow.append("\n")
                .append("~~~~~~~~~~~~~~~~~~~~~").append("\n")
            sbAllRows.append(sbSingleRow)
        }
        // The closing marker is added even when the table is empty, so the dialog then shows only
        // the end line.
        sbAllRows.append("@").append("\n")
            .append("*END OF TABLE*").append("\n")
        c.close()
        val scrollView = ScrollView(this)
        val textView = TextView(this)
        textView.text = sbAllRows.toString()
        textView.setTextIsSelectable(true)
        // Forces left-to-right layout so rows from right-to-left languages still line up in the
        // dump.
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = 10
        layoutParams.setMargins(margin, margin, margin, margin)
        textView.setLayoutParams(layoutParams)
        scrollView.addView(textView)
        AlertDialog.Builder(this)
            .setTitle("${getString(R.string.sketch_table)}:")
            .setMessage("$nRows ${getString(R.string.sketch_rows)}")
            .setView(scrollView)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Selects all columns with no filter, so callers must read columns by name and close the
     * cursor themselves.
     */
    private fun queryAllSketches(): Cursor {
        return database.query("sketch_table", null, null, null, null, null, "unicode")
    }

    // Languages left out of the language menu on devices below API 23
    private class LegacyScriptFilter : (String) -> Boolean {
        /**
         * Returns true only on devices below API 23, and only for the two native-script language
         * names checked here; on newer devices nothing is filtered.
         */
        override fun invoke(languageName: String): Boolean {
            val isLegacyFilterEnabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            return if (isLegacyFilterEnabled) {
                languageName == "ગુજરાતી" || languageName == "ଓଡ଼ିଆ"
            } else {
                false
            }
        }

        companion object {
            /**
             * One shared filter object, passed to removeAll in onCreateOptionsMenu.
             */
            val instance = LegacyScriptFilter()
        }
    }

    /**
     * Reads assets/letters/<size>/<size>_<language>.txt when that file is listed. For example,
     * size thin and language greek gives letters/thin/thin_greek.txt. Returns an empty string when
     * the file is absent or listing and reading throw an IOException, and loadLanguage treats that
     * as the cue to fall back.
     */
    private fun readLetterFile(language: String, size: String): String {
        var fileContent = ""
        val folder = "letters"
        try {
            val files = resources.assets.list("$folder/$size")?.toList()
            val filename = "${size}_$language.txt"
            if (files!!.contains(filename)) {
                val filenamePath = folder + File.separator + size + File.separator + filename
                fileContent = UiUtils.readAssetFile(filenamePath, true, this)!!
            }
        } catch (e: IOException) {
            CrashLogger.instance.log(e)
        }
        return fileContent
    }

    /**
     * Finishes with RESULT_OK and an intent without extras, unlike returnSketchLetter, which adds
     * the letter extra. The interstitial request comes first so it can show on the next screen.
     */
    private fun finishWithResult() {
        AdsHelper.showInterstitialAdOnNextActivity2(this)
        val returnedIntent = Intent()
        setResult(Activity.RESULT_OK, returnedIntent)
        finish()
    }

    /**
     * Takes an index into languages_filenames and letter_ranges, or -1 when no language was saved,
     * in which case the index of the English name is used. It picks the text direction, loads the
     * letter file matching the current mode, expands the ranges into single-letter strings and
     * replaces the RecyclerView adapter. Both resource arrays must keep the same order as
     * languages_names, because menu item ids index all three.
     */
    private fun loadLanguage(languagePickedOrdinal: Int) {
        if (sketchCache == null) {
            sketchCache = SparseArray<String>()
        }
        val arrayLanguages = resources.getStringArray(R.array.languages_filenames)
        // -1 comes only from onCreate, when selected_language_index has never been stored.
        val isOnCreate = languagePickedOrdinal == -1
        var arrayLanguagesIndex: Int = languagePickedOrdinal
        if (isOnCreate) {
            val englishName: String = getString(R.string.english_in_eng)
            arrayLanguagesIndex = arrayLanguages.toList().indexOf(englishName)
        }
        languageFilename = arrayLanguages[arrayLanguagesIndex]
        AnalyticsHelper.trackEventValue(
            tracker,
            "SketchEditor Action",
            "language picked",
            languageFilename,
            0L
        )

        //set rtl layout if needed
        val textLayoutDirection =
            if (languageFilename == getString(R.string.hebrew_language_name) ||
                languageFilename == getString(R.string.arabic_language_name)) {
                View.LAYOUT_DIRECTION_RTL
            } else {
                View.LAYOUT_DIRECTION_LTR
            }
        val editText = viewBinding.editArea
        editText.setLayoutDirection(textLayoutDirection)

        //read letter file from asset
        sketchStore.applyPreferences(this)
        var fileName = ""
        var fileContent = ""
        // Thin mode tries the thin folder first, but a small-mode read then overwrites
        // fileContent, even with an empty string. For example, thick false and large false end
        // with the small file, or the plain <language>.txt when that is missing.
        if (thickMode == false) {
            fileContent = readLetterFile(languageFilename, "thin")
        }
        if (largeMode == false) {
            fileContent = readLetterFile(languageFilename, "small")
        }
        // The base letters/<language>.txt is the fallback; readAssetFile's result is asserted
        // non-null, so a missing base file throws here.
        if (fileContent == "") {
            fileName = "$languageFilename.txt"
            val languageFilePath = "letters" + File.separator + fileName
            fileContent = UiUtils.readAssetFile(languageFilePath, true, this)!!
        }
        val myLog = Logger.instance
        myLog.log("sketchFile: %s", languageFilename)
        myLog.log("filename: %s", fileName)

        //parse letters
        val letterList: MutableList<String> = ArrayList()
        val arrayLanguageLetterRanges = resources.getStringArray(R.array.letter_ranges)
        val languageLetterRanges = arrayLanguageLetterRanges[arrayLanguagesIndex]
        // The parsed list is read as flat start/end pairs. For example, [65, 67] gives charsNum 3
        // and the letters A, B and C. An odd trailing value is ignored by the size / 2 loop.
        // Int.toChar keeps only 16 bits, so ranges must stay within the Basic Multilingual Plane.
        val letterRange = RangeParser.parse(languageLetterRanges)
        myLog.log("letterRange: %s", letterRange.toString())
        for (i in 0 until (letterRange.size / 2)) {
            val rangeStart = letterRange[i * 2]
            val rangeEnd = letterRange[i * 2 + 1]
            val charsNum = rangeEnd - rangeStart + 1
            for (j in 0 until charsNum) {
                val unicodeOfCurrentLetter = rangeStart + j
                if (languageFilename == "greek") {
                    // Only for the greek file, code point 930 is left out of the list.
                    if (unicodeOfCurrentLetter == 930) { //missing
                        continue
                    } else {
                        letterList.add(unicodeOfCurrentLetter.toChar().toString())
                    }
                } else {
                    letterList.add(unicodeOfCurrentLetter.toChar().toString())
                }
            }//end for charsNum
        }
        if (languageFilename == "misc") {
            // This code point lies above 0xFFFF, so Character.toChars builds the two-char
            // surrogate pair instead of using toChar.
            val menorahEmojiValue = 0x1F54E
            val menorahEmoji = Character.toChars(menorahEmojiValue).concatToString()
            letterList.add(menorahEmoji)
        }
        // Developer mode uses the longer constructor, which also gets the language and the mode
        // flags.
        adapter = if (MainActivity.developerMode) {
            LetterAdapter(letterList, fileContent, languageFilename, largeMode, thickMode, insertText, this)
        } else {
            LetterAdapter(letterList, fileContent, insertText, this)
        }
        recyclerView.adapter = adapter
        myLog.log("# cards: %s", letterList.size)
    }

    //return value rows affected.
    fun updateUsed(unicode: Int, used: Boolean): Int {
        val ret: Int
        val column = sketchStore.getColumnNames()[1]
        val uniChar = unicode.toChar()
        val values = ContentValues()
        values.put(column, used.toString())
        ret = database.update("sketch_table", values, "unicode=?", arrayOf("$unicode"))
        val logString = "$uniChar ${getString(R.string.sketch_is_now_used)} $ret"
        Logger.instance.log(logString)
        return ret
    }

    /**
     * Stores the sketch in the current mode's columns, keyed by the code of the letter's first
     * char. A plain insert is tried first. CONFLICT_IGNORE makes the insert return -1 instead of
     * throwing when a constraint blocks it, and the code then falls back to an update. The value
     * returned is always the insert's result, so it is -1 even when the update succeeded.
     */
    fun saveSketch(letter: String, language: String, customSketch: String, isUsed: Boolean): Long {
        val unicode = letter[0]
        val values = ContentValues()
        values.put("unicode", unicode.code)
        values.put("letter", letter)
        values.put("language", language)
        val columns = sketchStore.getColumnNames()
        val sketchValueColumn = columns[0]
        val usedValueColumn = columns[1]
        values.put(sketchValueColumn, customSketch)
        values.put(usedValueColumn, isUsed.toString())
        val result = database.insertWithOnConflict(
            "sketch_table",
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )
        val myLog = Logger.instance
        myLog.log("$letter successfully saved. $result")
        if (result == -1L) {
            myLog.warn("%s - CONFLICT_IGNORE", letter)
            //update instead
            val resultOfUpdate = database.updateWithOnConflict(
                "sketch_table",
                values,
                null,
                null,
                SQLiteDatabase.CONFLICT_IGNORE
            )
            myLog.warn("resultOfUpdate: %s", resultOfUpdate)
            // The update toast appears only when exactly one row is reported as changed.
            if (resultOfUpdate == 1) {
                UiUtils.showLongToast(this, "'$letter' ${getString(R.string.sketch_has_been_updated)}")
            }
        }
        try {
            // Newlines become "|" so a multi-line sketch fits in one analytics label; any
            // exception while formatting or tracking is logged and does not affect the returned
            // value.
            val regex = Regex("\n")
            val sketchWithoutNewlines = regex.replace(customSketch, "|")
            val logMsg = String.format(
                Locale.getDefault(),
                "%s - @%s (%d) large? %s, thick? %s",
                languageFilename,
                letter,
                unicode.code,
                largeMode,
                thickMode
            )
            AnalyticsHelper.trackEventValue(tracker, "SketchEditor Action", logMsg, sketchWithoutNewlines.trim(), 0L)
        } catch (e: Exception) {
            CrashLogger.instance.log(e)
        }
        return result
    } //end saveSketch

    /**
     * Removes every row with this unicode across all modes, not only the current mode's columns,
     * and returns true when at least one row was deleted.
     */
    fun deleteSketch(unicode: Int): Boolean {
        val parts: MutableList<String> = ArrayList(2)
        parts.add(unicode.toString() + "")
        return database.delete("sketch_table", "unicode=?", parts.toTypedArray()) > 0
    }

    /**
     * finishWithResult sets RESULT_OK before the default back handling runs, so the caller gets OK
     * rather than a cancel.
     */
    override fun onBackPressed() {
        finishWithResult()
        super.onBackPressed()
    }//end onBackPressed

    /**
     * Only logs the new orientation after the default handling; the activity state is left
     * unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val myLog = Logger.instance
        myLog.log("config changed")
        super.onConfigurationChanged(newConfig)
        val view = currentFocus
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                myLog.log("Landscape")
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                myLog.log("Portrait")
            }
            else -> {
                myLog.log("other: %s", newConfig.orientation)
            }
        }
    }

    /**
     * Order matters here: the binding comes before views are read, preferences are made non-null
     * before insertText and loadLanguage use them, and the database is opened before anything can
     * query it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = EditorBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val topBarTitle = resources.getString(R.string.ascii_title_bar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = topBarTitle
        }

        if (MainActivity.preferences == null) {
            Logger.instance.log("mySharedPreferences is null")
            MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        }
        // The default value keeps getString from returning null, which the non-null assertion
        // relies on.
        insertText = MainActivity.preferences!!.getString(
            getString(R.string.default_insert_text_key),
            getString(R.string.default_insert_text_value)
        )!!
        if (MainActivity.developerMode == true) {
            try {
                Logger.instance.log("saveFile()")
            } catch (e: Exception) {
                CrashLogger.instance.log(e)
            }
        }

        val myDbHelper = SketchDatabaseHelper(this)
        database = myDbHelper.writableDatabase
        // Inserts insertText over the current selection of whichever EditText has focus. min and
        // max handle a selection whose start is past its end, for example start 7 and end 3
        // replace the range 3 to 7.
        viewBinding.repeatInsertButton.setOnClickListener { v: View? ->
            val currentFocus = currentFocus
            if (currentFocus is EditText) {
                val start = currentFocus.selectionStart
                val end = currentFocus.selectionEnd
                currentFocus.text.replace(Math.min(start, end), Math.max(start, end), insertText)
            }
        }
        recyclerView = viewBinding.myRecyclerView
        recyclerView.setHasFixedSize(true)
        val imageButtons = arrayOf<ImageButton>(
            viewBinding.buttonLeft,
            viewBinding.buttonRight,
            viewBinding.buttonSpace,
            viewBinding.buttonHairSpace,
            viewBinding.buttonEnter,
            viewBinding.buttonDelete,
            viewBinding.buttonInsert
        )

        // Each button's long click shows its resource name through onLongClick.
        for (button in imageButtons) {
            button.setOnLongClickListener(this)
        }
        val languagePickedOrdinal = MainActivity.preferences!!.getInt("selected_language_index", -1)
        // The tracker is set first, so loadLanguage's event is sent with it.
        val myApp = application as MyApp
        tracker = myApp.getTracker()
        loadLanguage(languagePickedOrdinal)
        Logger.instance.log("onCreate end")
        AnalyticsHelper.trackScreen(tracker!!, this)
        AdsHelper.showInterstitialAd2(this)
    } //end onCreate

    /**
     * Adds one checkable language item per entry left after the legacy filter, then the extra
     * actions under negative ids. Language ids are list positions, which are 0 or more, so they
     * cannot collide with the -10, -20 and -30 action ids handled first in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main, menu)

        //languages popup menu
        val arrayLanguages = resources.getStringArray(R.array.languages_names)
        val indexEnglish = arrayLanguages.toList().indexOf("English")
        Logger.instance.log("index_of_english %s", indexEnglish)
        val filteredLanguages = arrayLanguages.toMutableList()
        val legacyFilter = LegacyScriptFilter.instance
        // removeAll with the filter drops every name it returns true for; below API 23 that is the
        // two legacy-script names.
        filteredLanguages.removeAll(legacyFilter)
        val end = filteredLanguages.size - 1
        for (i in 0..end) {
            // The item id is the position in languages_names, also when some are filtered out.
            // onOptionsItemSelected stores that id, and loadLanguage uses it to index
            // languages_filenames and letter_ranges, so those arrays must keep its order.
            menu.add(R.id.submenu_languages, arrayLanguages.indexOf(filteredLanguages[i]), Menu.CATEGORY_CONTAINER, filteredLanguages[i])
        }
        // Exclusive checking means checking one language item unchecks the others in the group.
        menu.setGroupCheckable(R.id.submenu_languages, true, true)
        // The default here is English's position in languages_names, while loadLanguage treats a
        // missing value as -1; both end on English only if the two arrays list it at the same
        // index.
        val languageIndex: Int = MainActivity.preferences?.getInt("selected_language_index", indexEnglish) ?: indexEnglish
        val languageItem = menu.findItem(languageIndex)
        languageItem.setChecked(true)

        //sketch table item, only for the designers' version
        val designerVersion: String = getString(R.string.version_for_sketch_designers)
        val currentVersion = "3.4.0"
        // The table-dump item is added only when the designer version string is a substring of the
        // hard-coded version text.
        val isDesignerVersion = currentVersion.contains(designerVersion)
        if (isDesignerVersion) {
            menu.add(0, -20, 0, R.string.show_sketch_table)
        }

        menu.add(0, -10, 0, R.string.reset_database)
        menu.add(0, -30, 0, R.string.show_all_letters_in_browser)
        return true
    }//end onCreateOptionsMenu

    /**
     * Turns the pressed view's resource entry name into a toast, with underscores replaced by
     * spaces, for example keyboard_space becomes "keyboard space"; returning true consumes the
     * long click.
     */
    override fun onLongClick(v: View): Boolean {
        val name = resources.getResourceEntryName(v.id)
        val regex = Regex("_")
        val nameNoUnderscore = regex.replace(name, " ")
        Toast.makeText(this, nameNoUnderscore, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Handles the fixed actions by id first, and each returns early; any id not matched is taken
     * as a language position from the languages group.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            -30 -> {
                // Returns every letter of the current language to the caller as the result extra,
                // which finishes the activity.
                val letters = LetterSketches.getAllLetters(this, languageFilename)
                Logger.instance.log("showAllLetters: %s", letters)
                returnSketchLetter(letters)
                return true
            }
            -20 -> {
                showSketchTable()
                val myLog = Logger.instance
                myLog.log("tempSketch: %s", sketchCache.toString())
                return true
            }
            -10 -> {
                // Deletes all rows in sketch_table only after the user confirms; the shared cache
                // is replaced with an empty one so stale entries are not reused, and the toast
                // shows the deleted row count.
                val confirmDeleteDatabase = AlertDialog.Builder(this)
                    .setTitle(R.string.reset_database)
                    .setMessage(R.string.confirm_reset_database)
                    .setPositiveButton(android.R.string.ok) { dialog, which ->
                        fun makeStatus(): String {
                            val result = database.delete("sketch_table", null, null)
                            return "$result ${getString(R.string.rows_deleted)}"
                        }

                        sketchCache = SparseArray<String>()
                        UiUtils.showShortToast(this@SketchEditor, makeStatus())
                    }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                return true
            }
            android.R.id.home, R.id.global_undo -> {
                finishWithResult()
                return true
            }
            R.id.global_help -> {
                showHelp()
                return true
            }
        }

        // any other item is a language from the languages group
        val languagePickedOrdinal = item.itemId
        try {
            MainActivity.preferences!!.edit().putInt("selected_language_index", languagePickedOrdinal).apply()
            loadLanguage(languagePickedOrdinal)
        } catch (e: Exception) {
            CrashLogger.instance.log(e)
        }
        item.setChecked(true)
        return true
    }//end onOptionsItemSelected

    /**
     * Acts only on this activity's request code; an empty result array, as when a request is
     * interrupted, counts as denied and shows the no-permission toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.instance.log("saveFile()")
            } else {
                UiUtils.showShortToast(this, getString(R.string.no_storage_permission))
            }
        }
    }//end onRequestPermissionsResult

    override fun onDestroy() {
        database.close()
        super.onDestroy()
    }

    /**
     * Adds a rotate flag to the saved state after the default state is stored.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putBoolean("rotate", true)
    }

    /**
     * Exposes the open database, which becomes unusable once onDestroy closes it.
     */
    fun getDatabase(): SQLiteDatabase {
        return database
    } //end getDatabase

    /**
     * Acts only when an EditText has focus. Left, right and delete send a single key-down event to
     * it and return at once. Enter, hair space (U+200A), space and insert replace the current
     * selection with their text, ordered by min and max as in the repeat button. Any other view id
     * does nothing.
     */
    fun typeKey(view: View) {
        val currentFocusView = currentFocus
        if (currentFocusView is EditText) {
            var textToInsert = ""
            when (view.id) {
                R.id.left -> {
                    currentFocusView.dispatchKeyEvent(
                        KeyEvent(
                            0.toLong(),
                            0.toLong(),
                            KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_LEFT,
                            0
                        )
                    )
                    return
                }

                R.id.right -> {
                    currentFocusView.dispatchKeyEvent(
                        KeyEvent(
                            0.toLong(),
                            0.toLong(),
                            KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DPAD_RIGHT,
                            0
                        )
                    )
                    return
                }

                R.id.insertButton -> textToInsert = insertText
                R.id.keyboard_delete -> {
                    currentFocusView.dispatchKeyEvent(
                        KeyEvent(
                            0.toLong(),
                            0.toLong(),
                            KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_DEL,
                            0
                        )
                    )
                    return
                }

                R.id.keyboard_enter -> textToInsert = "\n"
                R.id.keyboard_hair_space -> textToInsert = "\u200A"
                R.id.keyboard_space -> textToInsert = " "
                else -> return
            }
            val start = currentFocusView.selectionStart
            val end = currentFocusView.selectionEnd
            currentFocusView.text.replace(Math.min(start, end), Math.max(start, end), textToInsert)
        }
    }

    /**
     * Sends the given letters back under extra_sketch_letter with RESULT_OK and closes the editor;
     * a null value is put as a null extra.
     */
    fun returnSketchLetter(letter: String?) {
        val intent = Intent()
        intent.putExtra("extra_sketch_letter", letter)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * These fields live for the whole process and are shared by every SketchEditor instance and by
     * callers of the static accessors below.
     */
    companion object {
        private val sketchStore = SketchStore()
        private var largeMode: Boolean = false
        private var thickMode: Boolean = false
        private var sketchCache: SparseArray<String>? = null

        /**
         * Exposes the shared cache as a static property; it is null until a language is loaded or
         * the database is reset.
         */
        @JvmStatic
        val fetchSketchCache: SparseArray<String>?
            get() = sketchStore.getSketchCache()

        /**
         * Static entry point to readCustomSketch; it uses whatever mode flags were last loaded, so
         * call loadPreferences first to follow current settings.
         */
        @JvmStatic
        fun loadCustomSketch(unicodeValue: Int, database: SQLiteDatabase?, context: Context): Array<String?> {
            return sketchStore.readCustomSketch(unicodeValue, database, context)
        }

        /**
         * Static way to refresh the shared mode flags from preferences; it has the same non-null
         * preferences precondition as applyPreferences.
         */
        @JvmStatic
        fun loadPreferences(context: Context) {
            sketchStore.applyPreferences(context)
        }
    }
}
