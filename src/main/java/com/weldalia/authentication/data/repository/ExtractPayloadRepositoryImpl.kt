/*
 * Reads profile claims from an access token. authUtils.getPayload supplies the payload JSON, and
 * Gson maps it onto PayloadResponse. The four claims are then copied into a fresh
 * ProfileModel.Payload.
 */
package com.weldalia.authentication.data.repository

import com.google.gson.Gson
import com.weldalia.authentication.data.model.response.PayloadResponse
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.utils.AuthUtils

internal class ExtractPayloadRepositoryImpl(
    private val authUtils: AuthUtils
) : ExtractPayloadRepository {

    override fun extract(accessToken: String?): ProfileModel.Payload {
        val payloadResponse = authUtils.getPayload(accessToken)?.let {
            Gson().fromJson(it, PayloadResponse::class.java)
        }

        // When getPayload yields null, payloadResponse is null and every field stays null, so
        // callers get an empty Payload rather than an exception.
        return ProfileModel.Payload().apply {
            sub = payloadResponse?.sub
            tokenExp = payloadResponse?.exp
            trustedOwner = payloadResponse?.trustedOwner
            deviceId = payloadResponse?.deviceId
        }
    }
}
