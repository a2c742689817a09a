/*
 * Gson maps a user profile JSON body onto these nested classes, matching each snake_case key
 * through @SerializedName. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor. A key missing from the JSON therefore keeps its default instead of
 * failing.
 */
package com.weldalia.authentication.data.model.response

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("uid")
    val uid: Int? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("login_by_account")
    val loginByAccount: String? = null,

    @SerializedName("reg_date")
    val regDate: String? = null,

    @SerializedName("trueid")
    val trueId: TrueId? = null,

    @SerializedName("refs")
    val refs: Refs? = null,

    @SerializedName("avatar")
    val avatar: String? = null
) {
    /**
     * A plain class, not a data class, so equality is by identity and there is no generated copy
     * or toString.
     */
    class TrueId(
        @SerializedName("mobile")
        val mobile: String? = null,

        @SerializedName("email")
        val email: String? = null
    )

    /**
     * Mirrors nested paths such as refs.truecorp.trueid.thaiid_link, so callers must null-check
     * every level.
     */
    data class Refs(
        @SerializedName("truecorp")
        val trueCorpData: TrueCorpData? = null,
        @SerializedName("ascend")
        val ascendData: AscendData? = null
    ) {
        data class TrueCorpData(
            @SerializedName("trueid")
            val trueIdData: TrueIdData? = null
        )

        data class TrueIdData(
            @SerializedName("thaiid_link")
            val thaiIdLink: String? = null
        )

        data class AscendData(
            @SerializedName("truemoney")
            val trueMoneyData: TrueMoneyData? = null
        )

        /**
         * status is a non-null Int, so an absent status key reads as 0; the timestamps stay raw
         * Long values.
         */
        data class TrueMoneyData(
            @SerializedName("created_at")
            val createdAt: Long? = null,
            @SerializedName("status")
            val status: Int = 0,
            @SerializedName("tmn_id")
            val tmnId: String? = null,
            @SerializedName("updated_at")
            val updatedAt: Long? = null
        )
    }
}
