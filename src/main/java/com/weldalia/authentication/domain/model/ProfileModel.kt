/*
 * Maps profile JSON into three optional sections with Gson, binding each JSON key by its
 * serialized name. Because every parameter has a default, Kotlin adds a no-argument constructor,
 * so absent keys keep their defaults.
 */
package com.weldalia.authentication.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Each section is null when its key is absent.
 */
data class ProfileModel(
        @SerializedName("payload")
        var payload: Payload? = null,

        @SerializedName("more")
        var more: MoreModel? = null,


        @SerializedName("ascend")
        var ascend: AscendModel? = null
) {
    /**
     * Key "exp" is read into tokenExp as an Int; unlike other sections, these fields stay
     * reassignable.
     */
    data class Payload(
            @SerializedName("sub")
            var sub: String? = null,
            @SerializedName("exp")
            var tokenExp: Int? = null,
            @SerializedName("trusted_owner")
            var trustedOwner: String? = null,
            @SerializedName("device_id")
            var deviceId: String? = null
    )

    /**
     * Every field is an optional string, including the registration date.
     */
    data class MoreModel(
            @SerializedName("avatar")
            val avatar: String? = null,
            @SerializedName("display_name")
            val displayName: String? = null,
            @SerializedName("email")
            val email: String? = null,
            @SerializedName("login_by_account")
            val loginByAccount: String? = null,
            @SerializedName("mobile")
            val mobile: String? = null,
            @SerializedName("reg_date")
            val registerDate: String? = null,
            @SerializedName("thaiid_link")
            val thaiId: String? = null,
            @SerializedName("bio")
            val bio: String? = null
    )

    /**
     * Status defaults to 0 when absent, while the timestamps stay null.
     */
    data class AscendModel(
            @SerializedName("tmnId")
            val tmnId: String? = null,
            @SerializedName("createdAt")
            val createdAt: Long? = null,
            @SerializedName("updatedAt")
            val updatedAt: Long? = null,
            @SerializedName("status")
            val status: Int = 0
    )
}
