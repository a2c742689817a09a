/*
 * Gson-mapped analytic action made of a name, reason strings and code/message pairs;
 * @SerializedName pins the JSON keys so Kotlin renames leave the wire format unchanged.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

data class AnalyticActionModel(
    @SerializedName("name")
    val name: String,

    @SerializedName("reason")
    val reason: ArrayList<String>,

    @SerializedName("status_code")
    val statusCode: ArrayList<StatusCode>
) {
    data class StatusCode(
        @SerializedName("code")
        val code: Int? = null,

        @SerializedName("msg")
        val message: String? = null
    )
}
