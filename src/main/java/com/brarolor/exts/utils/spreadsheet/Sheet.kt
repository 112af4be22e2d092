/*
 * Top-level Gson model of the spreadsheet response, holding its version string and the Feed with
 * the rows.
 */
package com.brarolor.exts.utils.spreadsheet

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Sheet(
        @SerializedName("version") val version: String,
        @SerializedName("feed") val feed: Feed
)
