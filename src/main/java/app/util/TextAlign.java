/*
 * Works on multi-line text art whose left and right spacing is written as codes: '_' means five
 * points, a digit means that many points, '.' is a hair space (U+200A) and three dots count as one
 * point. The Align part sums each line's leading code, subtracts the smallest sum over all lines,
 * and writes the remainder on both sides of each line. Other helpers turn codes into real spaces
 * and back, and measure widths with a default Paint. The second part joins glyph blocks side by
 * side, pads them with spaces and hair spaces sized from measured widths, and splits emoji strings
 * into entries. Every method is static and none shares state.
 */
package app.util;

import android.graphics.Paint;

import androidx.annotation.NonNull;

import emoji.EmojiHelper;
import logging.Logger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spacing and alignment helpers for multi-line text.
 */
@SuppressWarnings("WeakerAccess")
public class TextAlign {

    // =========================================================================
    // region Align

    private static int sumDigits(String str) {
        // Adds each character as a single digit, so callers first map '_' to '5'; for example,
        // '_2' becomes '52', which sums to 7. A non-digit character throws NumberFormatException.
        int sum = 0;
        for (int i = 0; i < str.length(); i++) {
            sum += Integer.parseInt(String.valueOf(str.charAt(i)));
        }
        return sum;
    }

    private static String replaceDotsWithOne(String str) {
        // Each run of three dots becomes one point, so '....' turns into '1.'.
        return str.replaceAll(TextAlign.repeat(3, "\\."), "1");
    }

    public static String trimTrailingSpaces(String str) {
        StringBuilder re = new StringBuilder();
        // split drops trailing empty strings, so blank lines at the end vanish, and every kept
        // line is followed by a newline, including the last.
        String[] lines = str.split("\n");
        for (String line : lines) {
            line = line.replaceAll("\\s+$", "");
            re.append(line).append("\n");
        }
        return re.toString();
    }

    @NonNull
    private static String prefixBeforeMarker(String line) {
        String markerSpace = "Z";
        // Returns the text before the first 'Z', or before U+05E9 when there is no 'Z'; with
        // neither marker the prefix is empty.
        int markerIndex = line.indexOf(markerSpace);
        if (markerIndex == -1) {
            markerSpace = "\u05e9";
            markerIndex = line.indexOf(markerSpace);
        }
        if (markerIndex == -1) {
            markerIndex = 0;
        }
        return line.substring(0, markerIndex);
    }

    @NonNull
    public static String repeatPrefix(String str) {
        StringBuilder re = new StringBuilder();
        String[] lines = str.split("\n");
        for (String line : lines) {
            String prefix = prefixBeforeMarker(line);
            // The prefix is copied to the end of its own line, mirroring the left spacing, so
            // '3Zab' becomes '3Zab3'.
            line += prefix;
            re.append(line).append("\n");
        }
        return re.toString();
    }

    public static String markEmptyLines(String str) {
        StringBuilder re = new StringBuilder();
        String[] lines = str.split("\n");
        for (String line : lines) {
            // An empty line becomes '_', the code for five points, so it is no longer empty in the
            // result.
            line = line.isEmpty() ? "_" : line;
            re.append(line).append("\n");
        }
        return re.toString();
    }


    /**
     * Reduces the leading spacing code of every line by min and mirrors it at the line's end.
     */
    private static String shiftLines(String str, int min) {
        if (min == 0) {
            return str;
        } else {
            StringBuilder re = new StringBuilder();
            // Group 1 is the leading run of '_' and digits, group 2 the text, taken lazily, and
            // group 3 the trailing run of codes. Group 3 is never used, so old right-side codes
            // are replaced by the mirrored left code.
            Pattern pLines = Pattern.compile("^([_\\d]*)(.+?)([_\\d]*$)", Pattern.MULTILINE);
            Matcher mLine = pLines.matcher(str);
            int start = 0, end = 0;
            // Empty lines never match, because .+? needs one character, so they are left out of
            // the result.
            while (mLine.find()) {
                String left = mLine.group(1);
                String line = mLine.group(2);
                // A line without a leading code keeps only its middle text.
                if (left.equals("")) {
                    re.append(line).append("\n");
                } else {
                    String leftDigits = left.replaceAll("_", "5");
                    int sum = sumDigits(leftDigits);
                    // For example, left '_3' sums to 8; with min 5 the difference is 3, so 'ab'
                    // becomes '3ab3'. A line whose sum equals min loses its codes on both sides.
                    int diff = sum - min;
                    String numLeft = String.valueOf(diff);
                    if (diff != 0) {
                        // Differences of five or more are written back with underscores: 12
                        // becomes '__2', and 10 becomes '__' because encodeDigits strips zeros.
                        numLeft = diff >= 5 ? encodeDigits(String.valueOf(diff)) : numLeft;
                    } else {
                        numLeft = "";
                    }
                    line = numLeft + line + numLeft;
                    re.append(line).append("\n");
                }
                if (start == 0)
                    start = mLine.start();
                end = mLine.end();
            }
            // The loop leaves a newline after the last matched line. It is removed, and any text
            // after the last match is appended unchanged.
            int hangingSize = re.length();
            if (hangingSize > 0) {
                re.deleteCharAt(hangingSize - 1);
            }
            re.append(str.substring(end));
            return re.toString();
        }
    }

    /**
     * Returns the widest line after the spacing codes are turned into spaces.
     */
    public static String longestLine(String str) {
        String longest = "";
        float longestWidth = 0;
        // Codes are decoded before measuring: '_' becomes five spaces, each digit goes through
        // ScriptDetector.spaceProvider, and '.' becomes a hair space. The returned line is
        // therefore the decoded text, not the caller's line.
        String preped = replaceWith(str.replaceAll("_", repeat(5, " ")), "\\d", ScriptDetector.spaceProvider)
                .replaceAll("\\.", "\u200A");
        String[] lines = preped.split("\n");
        for (String line : lines) {
            // A new default Paint measures every line with the same default text size, so the
            // widths only rank lines against each other. On a tie, the first widest line is kept.
            float len = new Paint().measureText(line);
            Logger.d("line:" + line + "->" + len);
            if (len > longestWidth) {
                longest = line;
                longestWidth = len;
            }
        }
        return longest;
    }

    private static int findMinShift(String str) {

        int min = -1;
        String reHead = "^[Z\u05e9]";
        int multiline = Pattern.MULTILINE;
        // If any line starts with a 'Z' or U+05E9 marker, the text counts as already aligned and
        // the shift is 0, which makes shiftLines return its input.
        boolean marked = Pattern.compile(reHead, multiline).matcher(str).find();
        if (marked) {
            System.out.println("already aligned");
            return 0;
        } else {
            System.out.println("--------^");
            reHead = "^([_\\d]+)(.+)";
            Pattern pLines = Pattern.compile(reHead, multiline);
            Matcher mLine = pLines.matcher(str);
            while (mLine.find()) {
                String left = mLine.group(1);

                String leftDigits = left.replaceAll("_", "5");// _ are 5 points
                int sum = sumDigits(leftDigits);
                if (min != -1) {
                    // Keeps the smallest left sum among lines that start with a code; for example,
                    // lines '_1a' (6) and '3b' (3) give 3.
                    if (sum < min) min = sum;//shift more to the left
                } else {
                    min = sum; //first shift
                }
            }
        }
        System.out.println("min = " + min);
        // Stays -1 when no line starts with a code followed by text.
        return min;
    }

    /**
     * Writes a number as one "_" per full five followed by the remainder,
     * e.g. 3 -> 3, 7 -> _2, 10 -> __0.
     */
    private static String digitsToUnderscores(String dig) {
        int num = Integer.parseInt(dig);
        if (num >= 5) {
            int fives = num / 5;
            int rest = num % 5;
            StringBuilder encoded = new StringBuilder();
            for (int i = 0; i < fives; i++) {
                encoded.append("_");
            }
            return encoded.append(rest).toString();
        }
        return String.valueOf(num);
    }

    private static String encodeDigits(String str) {
        String encoded = replaceWith(str,
                "\\d+",
                TextAlign::digitsToUnderscores);
        // Zeros are stripped after encoding, so a remainder of 0 leaves only underscores. This
        // also removes any other '0' in the string.
        return encoded.replaceAll("0", "");
    }

    public static String alignLines(String str) {
        // For example, '5ab' over '7cd' has min 5: the first line becomes 'ab' and the second
        // '2cd2', and trim removes outer whitespace.
        return shiftLines(str, findMinShift(str)).trim();
    }
    //endregion


    // =========================================================================
    // region Align with Space

    public static String appendLines(String originalHorizontalLines, String newVerticalLines, float width, boolean lastElement) {
        Logger.d("appendLines: start!");
        Logger.d("appendLines: newWidth=%s", width);
        // An empty accumulator means the first block; it is returned with four spaces added to
        // each line.
        if (originalHorizontalLines.equals("")) {
            Logger.d("horizontal is empty - show first character");
            return padLines(newVerticalLines + "\n");
        }
        String[] oldLines = originalHorizontalLines.split("\n");
        // A bare newline stands for a blank glyph and is replaced by a five-space column as tall
        // as the existing block.
        if (newVerticalLines.equals("\n")) {
            StringBuilder emptyBlocks = new StringBuilder();
            for (String oldLine : oldLines) {
                String block = TextAlign.repeat(5, " ");
                emptyBlocks.append(block).append("\n");
            }
            newVerticalLines = emptyBlocks.toString();
        }
        String[] newLines = newVerticalLines.split("\n");


        // The result has as many rows as the taller side, and the shorter side's missing rows are
        // filled with its pad.
        int max = Math.max(oldLines.length, newLines.length);
        Logger.d("oldLines.length: %s", oldLines.length);
        Logger.d("newLines.length: %s", newLines.length);
        Logger.d("max: %s", max);
        if (max != oldLines.length) {
            Logger.d("appendLines: should extend by " + (max - oldLines.length) + " lines.");
        } else {
            Logger.d("appendLines: similar to previous! (" + max + ")");
        }

        final Paint paint = new Paint();
        // The first old row's measured width stands in for every old row when the pad is sized.
        float oldWidth = oldLines.length == 0 ? 0f : paint.measureText(oldLines[0]);
        Logger.d("appendLines: oldWidth=%s", oldWidth);


        // Points become one space per three points plus the remainder as hair spaces; for example,
        // width 11 gives three spaces and two hair spaces.
        String oldPad = TextAlign.repeat((int) (oldWidth / 3f), " ") + TextAlign.repeat((int) (oldWidth % 3f), "\u200A");
        String newPad = TextAlign.repeat((int) (width / 3f), " ") + TextAlign.repeat((int) (width % 3f), "\u200A");

        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < max; i++) {
            String oldLine;
            if (i < oldLines.length) {
                oldLine = oldLines[i];
            } else {
                oldLine = oldPad;
            }
            lines.append(oldLine);
            String newLine;
            if (i < newLines.length) {
                newLine = newLines[i];
            } else {
                newLine = newPad;
            }
            lines.append(newLine);
            lines.append("\n");
        }
        String s = lines.toString();
        // Only the last block gets the four-space right pad.
        if (lastElement) {
            s = padLines(s);
        }
        return s;
    }

    private static String padLines(String s) {
        StringBuilder re = new StringBuilder();
        for (String line : s.split("\n")) {
            // Four spaces go after every line and each line keeps its newline; trailing empty
            // lines are lost by split.
            line += repeat(4, " ");
            re.append(line + "\n");
        }
        return re.toString();
    }

    public static String padToWidth(String str, float width) {
        StringBuilder re = new StringBuilder();
        String[] lines = str.split("\n");
        for (String line : lines) {
            // Uses the same three-points-per-space split as appendLines. A line already wider than
            // width gets a negative count, and repeat adds nothing.
            int paddingPoints = (int) (width - new Paint().measureText(line));
            int paddingSpaces = paddingPoints / 3;
            int paddingPt = paddingPoints % 3;
            String padding = repeat(paddingSpaces, " ") + repeat(paddingPt, "\u200A");
            line += padding;
            re.append(line + "\n");
        }
        return re.toString();
    }

    /**
     * Swaps each pair of regional indicator symbols.
     */
    private static String swapRegionalIndicators(String txt) {
        String indicator = "[\\uD83C\\uDDE6-\\uD83C\\uDDFF]";
        return txt.replaceAll("(" + indicator + ")(" + indicator + ")",
                "$2$1");
    }

    private static String toSpaces(String numStr) {
        // Gets one digit at a time, because decodeSpacedDigits matches single digits.
        int num = Integer.parseInt(numStr);
        return TextAlign.repeat(num, " ");
    }

    public static String decodeSpacedDigits(String str) {
        // Order matters: runs of three dots must become '1' before single dots turn into hair
        // spaces. For example, '_3..' becomes eight spaces followed by two hair spaces.
        str = replaceDotsWithOne(str);
        str = str.replaceAll("_", TextAlign.repeat(5, " "));
        str = replaceWith(str,
                "\\d",
                TextAlign::toSpaces);
        str = str.replaceAll("\\.", "\u200A");
        // move hair spaces behind the regular spaces that follow them
        Pattern pP = Pattern.compile("\u200A ");
        Matcher mP = pP.matcher(str);
        // Repeats until no hair space is directly followed by a space, so in each run the regular
        // spaces end up before the hair spaces.
        while (mP.find()) {
            str = str.replaceAll("(\u200A+)( +)", "$2$1");
        }
        return str;
    }

    public static String stripInvisible(String str) {
        String word_joiner = String.valueOf((char) 0x2060);
        String ze_word_joiner = String.valueOf((char) 0xFEFF);
        str = str.replaceAll(word_joiner, "");
        str = str.replaceAll(ze_word_joiner, "");
        return str;
    }

    public static String encodeSpacesAsDigits(String str) {
        // Longest runs are coded first, so nine spaces give '_4' rather than several shorter
        // codes; hair spaces become '.'.
        str = str.replaceAll(repeat(5, " "), "_");
        str = str.replaceAll(repeat(4, " "), "4");
        str = str.replaceAll(repeat(3, " "), "3");
        str = str.replaceAll(repeat(2, " "), "2");
        str = str.replaceAll(repeat(1, " "), "1");
        str = str.replaceAll("\u200A", ".");
        return str;
    }

    /**
     * Splits a string into emojis; two flag letters are joined into one entry.
     */
    public static ArrayList<String> splitEmojis(String str) {
        Logger.d("Original String: %s", str);
        Logger.d("Length: %s", str.length());
        ArrayList<String> emojiList = new ArrayList<>();
        String partial = "";
        String pendingFlag = "";
        boolean afterJoiner = false;
        int flagsLetterCounter = 0;
        boolean prevWasSurrogate = false;

        // Walks the UTF-16 chars one by one. For example, 'ab' gives [a, b], and two regional
        // indicators in a row give one entry holding both.
        for (int i = 0; i < str.length(); i++) {
            boolean isSurr = isSurrogate(str.charAt(i));
            int pairPart = Character.isHighSurrogate(str.charAt(i)) ? 1 : 0;
            boolean isLowSurr = Character.isLowSurrogate(str.charAt(i));
            if (isLowSurr) {
                pairPart = 2;
            }
            // A char starts a new entry unless it is a low surrogate or directly follows a
            // zero-width joiner (U+200D), so joined parts stay in one entry.
            boolean startsNewEmoji = !afterJoiner && !isLowSurr;
            String description = "\\u" + Integer.toHexString(str.charAt(i) | 0x10000).substring(1).toUpperCase();
            char current = str.charAt(i);
            if (current == '\u200d') {
                description = description + "=zero_width_joiner";
                Logger.d("--------------------------");
                afterJoiner = true;
            } else {
                if (startsNewEmoji) {
                    Logger.d("--------------------------".replace("-", "="));
                    // Removes the joiner that was appended after the last surrogate pair before
                    // the entry is stored.
                    if (partial.endsWith("\u200d")) {
                        partial = EmojiHelper.removeLastChar(partial);
                    }
                    Logger.d("1. partial_" + i + ": " + partial);
                    Logger.d("flagsLetterCounter: %s", flagsLetterCounter);
                    // flagsLetterCounter counts the flag letters seen so far. An odd count means
                    // the entry holds only a flag's first letter, so it waits in pendingFlag and
                    // is put in front of the next stored entry.
                    int flagRest = flagsLetterCounter % 2;
                    Logger.d("full flag? %s", flagRest == 0);
                    // Empty partials and a lone variation selector U+FE0F are never stored.
                    if (!partial.equals("") && !partial.equals("\ufe0f")) {
                        if (flagRest == 0) {
                            emojiList.add(pendingFlag + partial);
                            pendingFlag = "";
                        } else {
                            pendingFlag = partial;
                        }
                    }
                    partial = "";
                }
                if (current == '\ud83c') {
                    description = description + "=INVALID";
                }
                if (isFlagChar(current) && i > 0 && str.charAt(i - 1) == '\ud83c') {
                    description = description + "=FLAG";
                    flagsLetterCounter++;
                }
                afterJoiner = false;
            }
            String pairText = String.format(Locale.getDefault(), "pair(%d)", pairPart);
            Logger.d(i + ". " + str.charAt(i) + ": " + pairText + " #" + (int) current + ", " + description);
            // Only chars outside surrogate pairs are added here; each pair is added whole below
            // once its low half is reached.
            if (pairPart == 0) {
                partial = partial + str.charAt(i);
            }

            // put high + low surrogate.
            if (prevWasSurrogate && isSurr) {
                int j = i - 1;
                String surrogatePair = "" + str.charAt(j) + str.charAt(i);
                Logger.d("(%d)+(%d)=%s", j, i, surrogatePair);
                partial = partial + surrogatePair + "\u200d";
                Logger.d("partial: %s", partial);
                prevWasSurrogate = false;
            } else {
                prevWasSurrogate = isSurr;
            }
        }
        // Flushes the final entry only when the flag-letter count is even, so an unmatched flag
        // letter at the end is dropped.
        if (partial.endsWith("\u200d")) {
            partial = EmojiHelper.removeLastChar(partial);
        }
        Logger.d("after for loop partial: %s", partial);
        if (!partial.equals("") && !partial.equals("\uFE0F") && flagsLetterCounter % 2 == 0) {
            emojiList.add(pendingFlag + partial);
        }
        Logger.d("emojiList FINAL: #" + emojiList.size() + " " + emojiList);

        return emojiList;
    }

    /**
     * Tests the low surrogate of a regional indicator symbol (U+1F1E6 to U+1F1FF). Other emojis
     * share these low surrogates, so the caller also checks for the high surrogate U+D83C.
     */
    private static boolean isFlagChar(int c) {
        return 0xDDE6 <= c && c <= 0xDDFF;
    }

    private static boolean isSurrogate(char c) {
        // True for any UTF-16 surrogate, high or low, from U+D800 to U+DFFF.
        return Character.MIN_SURROGATE <= c
                && c < Character.MAX_SURROGATE + 1;
    }

    public static String reverseLines(String str) {
        StringBuilder re = new StringBuilder();
        String[] lines = str.split("\n");
        for (String line : lines) {
            // StringBuilder.reverse keeps surrogate pairs intact, but it swaps the order of a
            // flag's two indicators; swapRegionalIndicators puts each pair back.
            re.append(new StringBuilder(line).reverse());
            re.append("\n");
        }
        return swapRegionalIndicators(re.toString());
    }

    public static String replaceMatchesCycled(String input, String regex, boolean random, String... replacements) {
        Random rand = new Random();
        int counter = 0;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        StringBuffer builder = new StringBuffer();
        while (matcher.find()) {
            // Without random, matches take the replacements in turn, so three matches with (x, y)
            // become x, y, x. With random, each match draws independently.
            int replacementIndex = random ? rand.nextInt(replacements.length) : counter % replacements.length;
            String replacement = replacements[replacementIndex];
            // appendReplacement reads '$' and '\' in the replacement as group references and
            // escapes.
            matcher.appendReplacement(builder, replacement);
            counter++;
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    public static String replaceMatchesIndexed(String input, String regex, int counter, String... replacements) {
        if (replacements.length == 0) {
            return input;
        }
        // One replacement is used for every match, chosen by counter modulo the count; counter 5
        // with three replacements picks index 2.
        int replacementIndex = counter % replacements.length;
        return input.replaceAll(regex, replacements[replacementIndex]);
    }

    public static String replaceWith(String str, String expr,
                                     ScriptDetector.SpaceProvider provider) {
        Pattern p = Pattern.compile(expr);
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group();
            // The provider's result also goes through appendReplacement, so '$' or '\' in it is
            // read as a group reference or escape.
            m.appendReplacement(sb, provider.getSpaces(key));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String repeat(int n, String s) {
        StringBuilder result = new StringBuilder();
        // Zero or negative n gives an empty string.
        for (int i = 0; i < n; i++) {
            result.append(s);
        }
        return result.toString();
    }
    //endregion
}
