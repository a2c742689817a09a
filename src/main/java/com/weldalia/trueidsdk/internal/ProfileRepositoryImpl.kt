/*
 * Builds a ProfileModel.Payload from a token by decoding its payload with AuthUtils and parsing it
 * with Gson into a PayloadResponse. A null token or an undecodable payload yields a Payload whose
 * four fields are all null.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.PayloadResponse
import com.weldalia.authentication.domain.model.ProfileModel

internal class ProfileRepositoryImpl(
    private val authUtils: AuthUtils
) : ProfileParser {

    override fun getPayload(tokenString: String?): ProfileModel.Payload {
        val tokenPayload = authUtils.getPayload(tokenString)?.let {
            Gson().fromJson(it, PayloadResponse::class.java)
        }

        return ProfileModel.Payload(
            sub = tokenPayload?.sub,
            tokenExp = tokenPayload?.exp,
            trustedOwner = tokenPayload?.trustedOwner,
            deviceId = tokenPayload?.deviceId
        )
    }
}
