package com.brarolor.emojilettermaker.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;

import com.brarolor.emojilettermaker.R;

import emoji.EmojiHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for emoji letters. Runs of spaces are encoded as digits and underscores ("_" is 5
 * spaces). The pixel maths assumes a space is 3 pixels and U+200A is 1 pixel.
 */
public class EmojiFormatter {

    //maps a digit string to that many spaces
    public static final StringMapper DIGIT_TO_SPACES = new StringMapper() {
        @Override
        public String map(String str) {
            // Used with the pattern "\\d", so each match is one digit and maps to 0 to 9 spaces.
            // Any non-digit input would throw NumberFormatException.
            return repeat(Integer.valueOf(str), " ");
        }
    };

    /**
     * matches() must cover the whole string, so only a single character can match these classes.
     * The first matching branch wins, so the order of the checks matters.
     */
    public static String classifyScript(String sourceLetter, Context context){


        Log.d("EmojiApp", "sourceLetter: " + sourceLetter);
        String script;
        if (sourceLetter.matches("[¡¿$%@\\(\\)\\[\\]<>*^`/'\"#?!&.,+=:;_-]"))
            script = "punctuations";
        else if (sourceLetter.matches("[\u05D0-\u05EA]"))
            script = "hebrew";
        else if (sourceLetter.matches("[A-Za-z]"))
            script = "english";
        else if (sourceLetter.matches("[\u0391-\u03A9\u03B1-\u03C9]"))
            script = "greek";
        else if (sourceLetter.matches(context.getString(R.string.hindi_letters)))
            script = "hindi";
        else if (sourceLetter.matches("[\u0401\u0451\u0410-\u042F\u0430-\u044F]"))
            script = "russian";
        else if (sourceLetter.matches("[\u060C-\u06FF]"))
            script = "arabic";
        else if (sourceLetter.matches("[\u0981-\u09E3\u09E6-\u09FA]"))
            script = "bengali";
        else if (sourceLetter.matches("[\u0A81-\u0AE3\u0AE6-\u0AF1]"))
            script = "gujarati";
        else if (sourceLetter.matches("[0-9]"))
            script = "numbers";
        else if (sourceLetter.matches("[♡◇✡☪✝†•€£₪✪]"))
            script = "misc";
        else if (sourceLetter.matches("[À-ʯ]"))
            script = "latin";
        else
            script = "non"; //no known script


        Log.d("EmojiApp", "sketchFile: " + script);
        return script;
    }

    public interface StringMapper {
        String map(String str);
    }

    /**
     * Each match is passed to the mapper and replaced by its result. appendReplacement treats "$"
     * and "\" in the replacement as group references and escapes.
     */
    public static String replaceMatches(String input, String patternRegex, StringMapper mapper) {
        Pattern pattern = Pattern.compile(patternRegex);
        Matcher matcher = pattern.matcher(input);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(result, mapper.map(matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Replace regexp matches according to provided cycle
     *
     * @param input:        text to process
     * @param patternRegex- String regular expression to be recognized
     * @param randomly:     pick replacements randomly instead of in cyclic order
     * @param cycle:        replacements to use
     * @return text after replacement
     */
    public static String replaceMatchesCycled(String input, String patternRegex, boolean randomly, String... cycle) {

        int match_index = 0;
        Random random = new Random();
        Pattern pattern = Pattern.compile(patternRegex);
        Matcher matcher = pattern.matcher(input);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {

            int cycleLength = cycle.length;
            // In cyclic mode, replacements {a,b} give a,b,a,b across successive matches. An empty
            // cycle throws on the first match, but is never read if nothing matches.
            int index = randomly ? random.nextInt(cycleLength) : match_index++ % cycleLength; //select a random index or cyclic order

            matcher.appendReplacement(result, Matcher.quoteReplacement(cycle[index]));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String replaceMatchesIndexed(String input, String patternRegex, int index, String... replacements) {
        // One replacement serves every match. For example, index 5 with 3 replacements uses
        // replacements[2]. The index must be non-negative.
        return input.replaceAll(patternRegex, Matcher.quoteReplacement(replacements[index % replacements.length]));
    }


    /**
     * A zero or negative count yields "".
     */
    public static String repeat(int times, String string) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < times; i++)
            result.append(string);
        return result.toString();
    }

    /**
     * Reverse character order of each line
     *
     * @param source String
     * @return reversed String
     */
    public static String reverseLines(String source) {

        StringBuilder builder = new StringBuilder();
        // split drops trailing empty lines, and the result always ends with "\n".
        String[] lines = source.split("\n");
        for (String line : lines) {
            // StringBuilder.reverse keeps surrogate pairs intact, but it swaps the two regional
            // indicators of a flag, so they are swapped back below.
            builder.append(new StringBuilder(line).reverse());
            builder.append("\n");
        }
        return swapFlagPairs(builder.toString()); //make sure flags not reversed
    }

    /**
     * Swap pairs of regional indicator codes to keep flags in correct order after reversal
     * @param input string
     * @return string with each adjacent pair of indicators swapped
     */
    private static String swapFlagPairs(String input) {
        // The escaped pair forms one code point, so the class covers the regional indicators
        // U+1F1E6 to U+1F1FF.
        String regex=("(")+"[\\uD83C\\uDDE6-\\uD83C\\uDDFF]"+")";
        // Swaps non-overlapping adjacent pairs from left to right, so "BA" becomes "AB". An odd
        // leftover indicator stays in place.
        return input.replaceAll(regex+regex, "$2$1");
    }

    /**
     * Trim whitespaces at the end of lines
     *
     * @param source String
     * @return trimmed String
     */
    public static String trimTrailingSpaces(String source) {

        //trim useless white spaces
        StringBuilder builder = new StringBuilder();
        String[] lines = source.split("\n");
        for (String line : lines) {
            // Java's \s does not include U+200A, so trailing thin spaces are kept.
            line = line.replaceAll("\\s+$", "");
            builder.append(line).append("\n");
        }
        return builder.toString();

    }

    /**
     * Decode spaces and find the widest line
     *
     * @param source encoded lines
     * @return the widest decoded line
     */
    public static String getWidest(String source) {

        float widestWidth = 0;
        String widestLine = "";
        // "_" must be decoded before the digits. For example, "_2." becomes 7 spaces plus one
        // U+200A.
        source = source.replaceAll("_", repeat(5, " "));
        source = replaceMatches(source, "\\d", DIGIT_TO_SPACES);

        source = source.replaceAll("\\.", "\u200A");
        String[] emojiLines = source.split("\n");
        for (String line : emojiLines) {
            // All lines are measured with one default Paint, so the widths are only comparable to
            // each other. On a tie the first line wins. If no line has positive width, the result
            // is "".
            float lineWidth = new Paint().measureText(line);
            Log.d("EmojiApp", "line:" + line + "->" + lineWidth);
            if (lineWidth > widestWidth) {
                widestWidth = lineWidth;
                widestLine = line;
            }
        }
        return widestLine;

    }

    /**
     * Adds a new line to an existing line from a different sketch-letter
     *
     * @param horizontal     previous lines
     * @param vertical       new added lines
     * @param vertical_width width of the new lines
     * @param addPad         add trailing padding to the joined lines
     * @return new lines string after joining
     */
    public static String appendLines(String horizontal, String vertical, float vertical_width, boolean addPad) {

        Log.d("EmojiApp", "appendLines: start!");
        Log.d("EmojiApp", "appendLines: newWidth=" + vertical_width);

        // An empty horizontal means this is the first letter, so it is returned alone with 4
        // trailing spaces on each line.
        if (horizontal.equals("")) {
            Log.d("EmojiApp", "horizontal is empty - show first character");

            vertical = vertical + "\n"; //in this point only vertical letter exists
            return addTrailingPad(vertical);

        } else {

            String[] horizontalLines = horizontal.split("\n");
            // A vertical of just "\n" stands for a space character. It becomes 5 spaces on every
            // existing row, so its height matches.
            if (vertical.equals("\n")) { //that means the second char is just a space
                StringBuilder tmpVertical = new StringBuilder("");
                for (String line : horizontalLines)
                    tmpVertical.append(repeat(4 + 1, " ")).append("\n"); //add space as 5 characters each
                vertical = tmpVertical.toString();
            }
            String[] verticalLines = vertical.split("\n");
            int max = Math.max(horizontalLines.length, verticalLines.length);

            Log.d("EmojiApp", "oldLines.length: " + horizontalLines.length);
            Log.d("EmojiApp", "newLines.length: " + verticalLines.length);
            Log.d("EmojiApp", "max: " + max);

            //Join lines of both letters
            if (max != horizontalLines.length)
                Log.d("EmojiApp", "appendLines: should extend by " + (max - horizontalLines.length) + " lines.");
            else
                Log.d("EmojiApp", "appendLines: similar to previous! (" + max + ")");

            float oldWidth = 0;
            // Only the first row is measured, on the assumption that every row of horizontal has
            // that width. A horizontal of only newlines splits to zero rows.
            if (horizontalLines.length != 0)
                oldWidth = new Paint().measureText(horizontalLines[0]);
            Log.d("EmojiApp", "appendLines: oldWidth=" + oldWidth);

            // Converts pixels to 3-pixel spaces plus 1-pixel thin spaces. For example, a width of
            // 14.5 gives 4 spaces and 2 U+200A.
            String oldPad = repeat((int) (oldWidth / 3), " ") + repeat((int) (oldWidth % 3), "\u200A"); //represent with as many spaces+dots as needed
            String newPad = repeat((int) (vertical_width / 3), " ") + repeat((int) (vertical_width % 3), "\u200A");

            StringBuilder appendedString = new StringBuilder("");
            // A row missing from the shorter letter is filled with that letter's pad, so the later
            // columns stay aligned.
            for (int i = 0; i < max; i++) {

                if (i < horizontalLines.length) //if old line exists
                    appendedString.append(horizontalLines[i]); //then add it
                else
                    appendedString.append(oldPad); //else add only old width

                if (i < verticalLines.length) //if vertical line exists
                    appendedString.append(verticalLines[i]); //then add it...
                else
                    appendedString.append(newPad); //else... add only vertical width

                appendedString.append("\n");

            }


            String res = appendedString.toString();
            return addPad ? addTrailingPad(res) : res;

        }
    }

    /**
     * Pad each line up to the given width
     *
     * @param string lines to pad
     * @param max    target width
     * @return padded lines
     */
    public static String padLines(String string, float max) {

        StringBuilder paddedLines = new StringBuilder();
        String emojiLines[] = string.split("\n");
        for (String line : emojiLines) {

            //Get width in pixels
            Paint p = new Paint();
            float width = p.measureText(line);

            //Find size difference between wider line and current
            int needed_width = (int) (max - width);
            String paddedLine = line;
            paddedLine += repeat(needed_width / 3, " "); //(3 pixels = space width)
            paddedLine += repeat(needed_width % 3, "\u200A"); //(1 pixel = thin space width)
            paddedLines.append(paddedLine + "\n");
        }
        return paddedLines.toString();

    }

    /**
     * Adds 4 spaces to every line. Trailing empty lines are dropped by split.
     */
    private static String addTrailingPad(String source) {

        StringBuilder newTrailingPaddedLine = new StringBuilder();
        String emojiLines[] = source.split("\n");
        for (String line : emojiLines)
            newTrailingPaddedLine.append(line + repeat(4, " "))
                    .append("\n");

        return newTrailingPaddedLine.toString();
    }

    //lookup for 'marker' (Z/ש) and return everything before it
    private static String prefixBeforeMarker(String sourceLine) {

        final int NOT_FOUND = -1;
        // "Z" is searched before "ש", so a line containing both uses Z. With no marker the prefix
        // is empty.
        int markerIdx = sourceLine.indexOf("Z");

        if (markerIdx == NOT_FOUND) {
            markerIdx = sourceLine.indexOf("ש");
        }

        final int END = (markerIdx == NOT_FOUND) ? 0 : markerIdx;
        return sourceLine.substring(0, END); //Exclude Z/ש in substring
    }

    /**
     * Appends to each line a copy of everything before its marker
     *
     * @param source lines
     * @return lines with the copied prefixes appended
     */
    public static String appendMarkerPrefix(String source) {

        StringBuilder newLine = new StringBuilder();
        String emojiLines[] = source.split("\n");
        for (String line : emojiLines) {
            // For example, "12Zab" becomes "12Zab12".
            String prefix = prefixBeforeMarker(line);
            newLine.append(line + prefix)
                    .append("\n");
        }
        return newLine.toString();
    }

    public static String fillEmptyLines(String str) {
        String lines[] = str.split("\n");
        StringBuilder builder = new StringBuilder();
        for (String s : lines) {
            // An empty row becomes "_", which decodes to 5 spaces. This keeps the row from being
            // dropped as empty.
            if (s.isEmpty())
                s = "_";

            builder.append(s).append("\n");
        }
        return builder.toString();
    }

    private static String replaceTripleDots(String str) {
        // Three thin spaces (3 pixels) are read as one space.
        return str.replaceAll(repeat(3, "\\."), "1");
    }

    public static String encodeSpacesAsDigits(String source) {
        String str = source;

        // The longest runs must be replaced first, otherwise single spaces would all become "1". A
        // run of 7 spaces becomes "_2", and 9 becomes "_4".
        str = str.replaceAll(repeat(5, " "), "_"); //Underscore for Spaces that are multiples of 5
        str = str.replaceAll(repeat(4, " "), "4"); //Rest of spaces are 0-4 digits
        str = str.replaceAll(repeat(3, " "), "3");
        str = str.replaceAll(repeat(2, " "), "2");
        str = str.replaceAll(repeat(1, " "), "1");
        // Three adjacent dots decode back to one space, not to three thin spaces.
        str = str.replaceAll("\u200A", ".");
        return str;

    }

    public static String decodeSpacedDigits(String source) {

        String str = source;
        // This must run before the digits are expanded, so the "1" it produces becomes a space.
        str = replaceTripleDots(str);
        str = str.replaceAll("_", repeat(5, " ")); //Underscore for Spaces that are multiples of 5
        str = replaceMatches(str, "\\d", new StringMapper() {
            @Override
            public String map(String str) {
                int spaceCount = Integer.valueOf(str);
                return repeat(spaceCount, " ");
            }
        });

        str = str.replaceAll("\\.", "\u200A");
        //Move spaces in front of thin spaces
        Pattern dotsBeforeSpaces = Pattern.compile("\u200A "); //dot + space
        Matcher m = dotsBeforeSpaces.matcher(str); //if contains - swap
        while (m.find())
            str = str.replaceAll("(\u200A+)( +)", "$2$1");

        return str;
    }

    /**
     * Divides a concatenated emoji-sequence with ZWJ character into separate emoji list
     * @param wholeEmoji emoji sequence
     * @return list of separate emojis
     */
    public static ArrayList<String> splitEmojiSequences(String wholeEmoji) {

        Log.d("EmojiApp", "Original String: " + wholeEmoji);
        Log.d("EmojiApp", "Length: " + wholeEmoji.length());

        // Walks the text one UTF-16 unit at a time. A surrogate pair is added to partial with a
        // ZWJ after it. pending holds the previous piece, and a new item starts unless a ZWJ or a
        // low surrogate comes before it.
        ArrayList<String> emojiList = new ArrayList<>();

        String pending = "";
        boolean prevWasSurrogate = false;
        boolean bPrevWasZWJ = false;
        int flagsLetterCounter = 0;
        String partial = "";

        for (int i = 0; i < wholeEmoji.length(); i++) {
            char currChar = wholeEmoji.charAt(i);

            boolean isSurr = isSurrogate(currChar); //char is part of a surrogate pair
            boolean isHighSurr = Character.isHighSurrogate(wholeEmoji.charAt(i));
            boolean isLowSurr = Character.isLowSurrogate(wholeEmoji.charAt(i));
            int pairNum = isHighSurr ? 1 : isLowSurr ? 2 : 0;

            //start a new emoji unless the previous char was a ZWJ or this one is a low surrogate
            boolean createNewEmoji = !bPrevWasZWJ && !isLowSurr;

            // Prints the unit as four hex digits. For example, 0x200D | 0x10000 gives "1200d",
            // which becomes "200D".
            String charDescription = "\\u" + Integer.toHexString(wholeEmoji.charAt(i) | 0x10000).substring(1).toUpperCase();

            // Sets bPrevWasZWJ so the next unit continues the current emoji instead of starting a
            // new one.
            if (currChar == 0x200d) { //ZWJ joins two complete emojis
                charDescription += "=zero_width_joiner";
                Log.d("EmojiApp", "--------------------------");
                bPrevWasZWJ = true;
            } else {

                if (createNewEmoji) {

                    Log.d("EmojiApp", "--------------------------".replace("-", "="));
                    if (partial.endsWith("\u200D")) //if partial code ends with ZWJ - remove it
                        partial = EmojiHelper.removeLastChar(partial);

                    Log.d("EmojiApp", "1. partial_" + i + ": " + partial);
                    Log.d("EmojiApp", "flagsLetterCounter: " + flagsLetterCounter);
                    Log.d("EmojiApp", "full flag? " + (flagsLetterCounter % 2 == 0));
                    // An empty partial or a lone U+FE0F is not emitted. An odd flag count also
                    // holds emission back, so a flag's two indicators stay together.
                    if ((partial.equals("")) || (partial.equals("\ufe0f"))) //ignore variation selectors
                        partial = pending;
                    else
                        if (flagsLetterCounter % 2 == 0) { //not allow partial or incomplete flag codes
                            emojiList.add(pending + partial);
                            partial = "";
                    }
                    pending = partial;
                    partial = "";
                }

                if (currChar == 0xd83c)
                    charDescription += "=INVALID";
                // Counts low halves in DDE6 to DDFF after the high half D83C. These are the second
                // half of each regional indicator pair.
                if (isRegionalLow(currChar) && i > 0 && wholeEmoji.charAt(i - 1) == 0xd83c) {
                    charDescription += "=FLAG";
                    flagsLetterCounter++;
                }
                bPrevWasZWJ = false;
            }


            Log.d("EmojiApp", i + ". " + wholeEmoji.charAt(i)
                    + ": " + String.format(Locale.getDefault(), "pair(%d)", pairNum)
                    + " #" + (int) currChar + ", "
                    + charDescription);


            // Non-surrogate units go straight into partial, except a typed ZWJ after a pair's glue
            // ZWJ, so a joined emoji keeps one. Surrogates are added only as a complete pair, below.
            if (pairNum == 0 && !(currChar == 0x200d && partial.endsWith("\u200D")))
                partial = partial + wholeEmoji.charAt(i);

            // Resetting after a pair makes the next high surrogate start a fresh pair.
            if (prevWasSurrogate && isSurr) {
                String surrogatePair = "" + wholeEmoji.charAt(i - 1) + wholeEmoji.charAt(i);
                Log.d("EmojiApp", String.format("(%d)+(%d)=", (i - 1), i) + surrogatePair);
                partial = partial + surrogatePair + "\u200D"; //allow partial glue
                Log.d("EmojiApp", "partial: " + partial);
                prevWasSurrogate = false;
            } else
                prevWasSurrogate = isSurr;


        }

        if (partial.endsWith("\u200D"))
            partial = EmojiHelper.removeLastChar(partial);

        Log.d("EmojiApp", "after for loop partial: " + partial);
        // Applies the same emission conditions to the last pending piece.
        if ((!partial.equals("")) && (!partial.equals("\ufe0f")) && (flagsLetterCounter % 2 == 0))
            emojiList.add(pending + partial);
        Log.d("EmojiApp", "emojiList FINAL: #" + emojiList.size() + " " + emojiList.toString());
        return emojiList;
    }


    private static boolean isRegionalLow(int x) {
        int low = 0xDDE6;
        int high = 0xDDFF;
        return (low <= x) && (x <= high);
    }


    /**
     * Covers both high and low halves, D800 to DFFF.
     */
    private static boolean isSurrogate(char c) {
        char surrogateStart = Character.MIN_SURROGATE;
        char surrogateEnd = 0xE000;
        return (c >= surrogateStart) && (c < surrogateEnd);
    }

    /**
     * Shift lines by the minimal leading digit sum (weight) among them
     *
     * @param source encoded lines
     * @return shifted lines
      */
    public static String alignLines(String source) {

        int minDigitSum = findMinWeight(source);
        // trim removes the final newline and leading or trailing spaces. It keeps U+200A, which is
        // above U+0020.
        return shiftLines(source, minDigitSum).trim();

    }

    private static String shiftLines(String source, int minDigitSum) {

        int startIndex = 0, endIndex = 0;
        if (minDigitSum != 0) {

            StringBuilder builder = new StringBuilder();

             /* Get all lines that require shifting */
            // MULTILINE makes this work per line. Group 1 is the leading digits or underscores,
            // group 2 the body, group 3 the trailing digits or underscores.
            Pattern p0 = Pattern.compile("^([_\\d]*)(.+?)([_\\d]*$)", Pattern.MULTILINE); //Create Pattern
            Matcher m0 = p0.matcher(source); //create matcher
            while (m0.find()) {
                String pre = m0.group(1);
                String main = m0.group(2);
                if (pre.equals(""))
                    builder.append(main).append("\n");
                else {
                    String replacement;
                    // "_" counts as 5, so "_2" weighs 7.
                    int digitSum = digitSum(pre.replaceAll("_", "5"));
                    // For example, weight 7 with a minimum of 3 gives 4, written as "4" on both
                    // sides. A difference of 7 becomes "_2". The original trailing group is not
                    // kept.
                    int diff = digitSum - minDigitSum;
                    replacement = String.valueOf(diff);
                    if (diff == 0)
                        replacement = "";
                    else if (diff >= 5)
                        replacement = encodeNumberAsUnderscores(String.valueOf(diff));

                    builder.append(replacement + main + replacement).append("\n");
                }

                if (startIndex==0)
                    startIndex=m0.start();

                endIndex = m0.end();
            }

            // Drops the last "\n", if any line matched, and keeps any text after the final match.
            if (builder.length() > 0)
                builder.deleteCharAt(builder.length()-1);
            builder.append(source.substring(endIndex));
            source = builder.toString();
        }

        return source;
    }


    /**
     * Find minimal digit sum among all the rows
     * @param str encoded lines
     * @return 0 if already aligned, -1 if no row starts with digits, else the minimal digit sum
     */
    private static int findMinWeight (String str){

        String regex = "^[Z\u05e9]"; //a line starting with a marker means already aligned
        Pattern pEmojiLine = Pattern.compile(regex, Pattern.MULTILINE);
        Matcher mEmojiLine = pEmojiLine.matcher(str);

        int minDigitSum;


        if (mEmojiLine.find()) {
            System.out.println("already aligned");
            minDigitSum = 0;
        } else {
            System.out.println("--------^");
            Pattern p = Pattern.compile("^([_\\d]+)(.+)", Pattern.MULTILINE); //Create Pattern
            Matcher m = p.matcher(str); //create matcher

            minDigitSum = -1;
            while (m.find()) {

                String phead = m.group(1);
                int digitSum = digitSum(phead.replaceAll("_", "5"));


                // -1 means no weight has been seen yet.
                if ((minDigitSum == -1) || (digitSum < minDigitSum))
                    minDigitSum = digitSum;
            }
            System.out.println("min = " + minDigitSum);
        }
        return minDigitSum;
    }

    private static int digitSum(String num) {
        int sum = 0;
        for (int i = 0; i < num.length(); i++)
            sum += Integer.parseInt(String.valueOf(num.charAt(i)));

        return sum;
    }

    private static String encodeNumberAsUnderscores(String num) {
        // For example, 12 becomes "__2" and 10 becomes "__0", then "__" once "0" is stripped.
        // Values under 5 are returned unchanged, except that "0" itself becomes "".
        return replaceMatches(num, "\\d+", new StringMapper() {
            @Override
            public String map(String str) {
                int number = Integer.valueOf(str);
                if (number >= 5) {
                    int intDiv = number / 5; //get integer division
                    int remainder = number % 5;
                    StringBuilder repl = new StringBuilder();
                    for (int i = 0; i < intDiv; i++)
                        repl.append("_");

                    repl.append(remainder);
                    return repl.toString();
                } else
                    return String.valueOf(number);

            }
        }).replaceAll("0", "");

     }

    public static String removeInvisibleChars(String source) {

        char wordJoiner = '\u2060'; //word joiner
        String wordJoinerText = String.valueOf(wordJoiner);
        // Removes every U+2060 and U+FEFF from the text.
        String result = source.replaceAll(wordJoinerText, "");

        char byteOrderMark = '\uFEFF'; //stands for byte order mark (BOM)
        String byteOrderMarkText = String.valueOf(byteOrderMark);
        result = result.replaceAll(byteOrderMarkText, "");

        return result;
    }

}
