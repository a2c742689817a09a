/*
 * Carries the back_btn and close_btn strings from JSON, each defaulting to empty.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class ButtonCommandModel(
    @SerializedName("back_btn")
    val backButton: String="",

    @SerializedName("close_btn")
    val closeButton: String=""
)
