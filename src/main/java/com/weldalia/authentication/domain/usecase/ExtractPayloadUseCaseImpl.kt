/*
 * Rebuilds the session's profile from the payload extracted out of the current access token,
 * carrying over the earlier profile's more value.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.ExtractPayloadRepository
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.domain.model.ProfileModel

internal class ExtractPayloadUseCaseImpl(
    private val sessionRepository: SessionRepository,
    private val extractPayloadRepository: ExtractPayloadRepository,
) : ExtractPayloadUseCase {

    override fun execute() {
        // Reads profileModel before replacing it so that more survives; if no profile was stored
        // yet, more becomes null.
        sessionRepository.profileModel = ProfileModel(
            payload = extractPayloadRepository.extract(sessionRepository.accessToken),
            more = sessionRepository.profileModel?.more
        )
    }
}
