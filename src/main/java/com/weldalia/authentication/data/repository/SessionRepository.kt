/*
 * Contract for the stored login session: root and regular token pairs, expiry, profile and flags,
 * read-only ssoId and loginByAccount, and clearing.
 */
package com.weldalia.authentication.data.repository

import com.weldalia.authentication.domain.model.ProfileModel

internal interface SessionRepository {

    fun removeSession(onClear: () -> Unit)

    var rootAccessToken: String?

    var rootRefreshToken: String?

    var accessToken: String?

    var refreshToken: String?

    var expireIn: Int

    var isRegisterTrueMoney: Boolean

    var profileModel: ProfileModel?

    val ssoId: String?

    val loginByAccount: String?

    var isValidateProcess: Boolean
}
