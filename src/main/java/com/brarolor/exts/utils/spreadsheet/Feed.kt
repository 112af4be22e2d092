/*
 * Gson model of a spreadsheet feed. Its rows stay raw JSON until getItems maps them to a caller's
 * type.
 */
package com.brarolor.exts.utils.spreadsheet

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Keep
data class Feed(
        @SerializedName("title") val title: Text,
        @SerializedName("updated") val updated: Text,
        @SerializedName("author") val authors: List<Author>,
        @SerializedName("entry") val rows: List<JsonElement>
) {
    /**
     * Drops rows that are not objects. From each remaining row it keeps the keys starting with
     * "gsx$", removes that prefix and takes the "$t" member, so "gsx$name": {"$t": "Ann"} becomes
     * name to "Ann". The maps are then turned into text and parsed as a List of clazz.
     */
    fun <T> getItems(clazz: Class<T>): List<T> {
        return rows
                .filter { it.isJsonObject }
                .map { it.asJsonObject }
                .map {
                    it.keySet()
                            .filter { it.startsWith("gsx\$") }
                            .map { key -> key.substring("gsx\$".length) to it.get(key).asJsonObject.get("\$t") }
                            .toMap()
                }
                .toString()
                .let { Gson().fromJson(it, TypeToken.getParameterized(List::class.java, clazz).type) }
    }

    fun getUpdatedFormatted(): String {
        // Rewrites "1-2-3T4:5:6.7" as "3.2.1 4:5:6". A value that does not match is returned
        // unchanged.
        return updated.text.replace(Regex("(\\d+)-(\\d+)-(\\d+)T(.*)\\..*"), "$3.$2.$1 $4")
    }
}
