/*
 * Rebuilds the cached profile from the payload for the stored session name and keeps only the
 * previous more details, so it relies on a name having been saved first.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.ProfileModel

typealias UpdatePayloadUseCase = ActionRunner

class UpdatePayloadUseCaseImpl(
	private val sessionRepository: SessionRepository,
	private val extractPayloadRepository: ProfileParser,
) : UpdatePayloadUseCase {

	override fun execute() {
		sessionRepository.profile = ProfileModel().apply {
			payload = extractPayloadRepository.getPayload(sessionRepository.name)
			more = sessionRepository.profile?.more
		}
	}
}
