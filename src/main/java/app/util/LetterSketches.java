/*
 * Reads per-script letter data and a flag list from JSON asset files and returns them as plain
 * strings. Both letter lookups first check the script code against ScriptNames.scriptNames, then
 * load letters/json/<code>.json through UiUtils.readAssetFile and parse it again on every call.
 * getAllLetters returns the file's all_letters text. getSketch picks a sketch set by size and
 * thickness, with fallbacks, and returns the drawing for one letter. getFlags flattens
 * flags/flags.json into one comma-separated string. A JSONException is reported to CrashLogger,
 * and the method then returns its default or partial result.
 */
package app.util;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import crash.CrashLogger;
import logging.Logger;

public class LetterSketches {

    public static String getAllLetters(Context context, String code) {
        // Returned unchanged when the code is not a known script or the JSON cannot be parsed.
        String allLetters = "?";
        try {
            if (ScriptNames.scriptNames.contains(code)) {
                String separator = File.separator;
                String json = UiUtils.readAssetFile("letters" + separator + "json" + separator + code + ".json", true, context);
                JSONObject obj = new JSONObject(json);
                String all = obj.optString("all_letters");
                // optString gives an empty string, not null, for a missing key, so a file without
                // all_letters returns "" rather than "?".
                if (all != null) {
                    allLetters = all;
                }
            }
        } catch (JSONException e) {
            CrashLogger.report(e);
        }
        return allLetters;
    }


    public static String getSketch(Context context, String letter, String code, boolean large, boolean thick) {
        // Returned when the code is unknown, no sketch set is found, the letter has no entry, or
        // parsing fails.
        String sketch = "empty_sketch";
        try {
            if (ScriptNames.scriptNames.contains(code)) {
                String separator = File.separator;
                String json = UiUtils.readAssetFile("letters" + separator + "json" + separator + code + ".json", true, context);
                JSONObject obj = new JSONObject(json);
                String type = "type_small";
                JSONObject sketches = null;
                // type_small is used unless large is set, and thick matters only when large is
                // true; for example, large=true and thick=false looks up type_large_thin first.
                if (large) {
                    type = thick ? "type_large_thick" : "type_large_thin";
                }
                sketches = obj.optJSONObject(type);
                // Fallback order: the requested type, then type_large_thick, then whichever object
                // the file's single_font_type value names.
                if (null == sketches) {
                    type = "type_large_thick";
                    sketches = obj.optJSONObject(type);// large is the default
                    if (null == sketches) {
                        sketches = obj.optJSONObject(obj.optString("single_font_type"));
                    }
                }
                if (null != sketches) {
                    JSONArray sketchesArray = sketches.optJSONArray("sketches_array");
                    if (null != sketchesArray) {
                        for (int i = 0; i < sketchesArray.length(); i++) {
                            // Linear scan in which the first entry whose letter equals the
                            // argument wins. get() throws JSONException when letter or sketch is
                            // missing; that is caught below and the default is kept.
                            if (((String) ((JSONObject) sketchesArray.get(i)).get("letter")).equals(letter)) {
                                String sketchRaw = (String) ((JSONObject) sketchesArray.get(i)).get("sketch");
                                // The file stores rows separated by '|'. These become newlines and
                                // outer whitespace is trimmed, so ' ab|cd ' becomes "ab" and "cd"
                                // on two lines.
                                sketch = sketchRaw.replaceAll("\\|", "\n").trim();
                                Logger.e("type:%s", type);
                                Logger.e(letter + ":\n" + sketch);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            CrashLogger.report(e);
        }
        return sketch;
    }


    public static String getFlags(Context context) {
        StringBuilder flagsFinal = new StringBuilder();
        try {
            String json = UiUtils.readAssetFile("flags" + File.separator + "flags.json", true, context);
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.optJSONObject(i);
                // Missing keys read as empty strings, so an entry without a flag or name still
                // adds its separators.
                String flag = entry.optString("flag");
                String name = entry.optString("name");
                String nativeName = entry.optString("native");
                // The native name becomes a third colon-separated part only when it is non-empty,
                // giving flag:name:native, or flag:name otherwise. Every entry, including the
                // last, ends with a comma.
                if (!nativeName.isEmpty()) {
                    nativeName = ":" + nativeName;
                }
                flagsFinal.append(flag).append(":").append(name).append(nativeName).append(",");
            }
        } catch (JSONException e) {
            CrashLogger.report(e);
            // On a parse error, the exception message is appended after any entries already built
            // and is returned as part of the result.
            flagsFinal.append(e.getMessage());
        }
        Logger.d("flags:\n %s", flagsFinal);
        return flagsFinal.toString();
    }
}
