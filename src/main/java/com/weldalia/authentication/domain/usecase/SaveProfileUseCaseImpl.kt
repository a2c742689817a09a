/*
 * Stores a new token set in the session, rebuilds the cached profile from the new access token,
 * and writes the root tokens to an external token file if none exists yet. Root tokens are
 * overwritten only when non-null, while the access token, refresh token and expiry are replaced on
 * every call, even with null.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ExtractPayloadRepository
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.utils.FileExternal

internal class SaveProfileUseCaseImpl(
    private val fileExternal: FileExternal,
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val extractPayloadRepository: ExtractPayloadRepository,
    private val sessionRepository: SessionRepository
) : SaveProfileUseCase {

    override fun execute(
        rootAccessToken: String?,
        rootRefreshToken: String?,
        accessToken: String?,
        refreshToken: String?,
        expireIn: Int
    ) {
        with(sessionRepository) {
            if (rootAccessToken != null) {
                this.rootAccessToken = rootAccessToken
            }
            if (rootRefreshToken != null) {
                this.rootRefreshToken = rootRefreshToken
            }
            this.accessToken = accessToken
            this.refreshToken = refreshToken
            this.expireIn = expireIn
            // The new profile's payload comes from the new access token. Only the more field is
            // carried over from the previous profile, and it is null if there was none.
            val newProfile = ProfileModel()
            newProfile.payload = extractPayloadRepository.extract(accessToken)
            newProfile.more = this.profileModel?.more
            this.profileModel = newProfile
            // The file is written only when absent, so later calls leave it unchanged even when
            // the root tokens change. Null root tokens are written as empty strings.
            if (!fileExternal.isFileTokenExist()) {
                fileExternal.writeFileToken(
                    authPreferenceRepository.getClientId(),
                    rootAccessToken.orEmpty(),
                    rootRefreshToken.orEmpty()
                )
            }
        }
    }
}
