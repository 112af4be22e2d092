/*
 * Gson model for a feed author, with name and email stored as Text.
 */
package com.brarolor.exts.utils.spreadsheet

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Author(
        @SerializedName("name") val name: Text,
        @SerializedName("email") val email: Text
)
