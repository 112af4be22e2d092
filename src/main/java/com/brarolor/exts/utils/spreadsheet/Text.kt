package com.brarolor.exts.utils.spreadsheet

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A text value of the sheet's JSON, which keeps it under the key "$t".
 */
@Keep
data class Text(
        @SerializedName("\$t") val text: String
)
