/*
 * Saves a user's name, email and expiry, then rebuilds the profile from the payload for that name.
 * Only the previous more details are carried over, so ascend and any other fields are dropped.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.domain.model.ProfileModel

class SessionSaverImpl(
	private val extractPayloadRepository: ProfileParser,
	private val sessionRepository: SessionRepository,
) : ProgressNotifier {

	override fun notifyProgress(name: String, email: String, expiresAt: Int) {
		sessionRepository.name = name
		sessionRepository.email = email
		sessionRepository.age = expiresAt
		sessionRepository.profile = ProfileModel().apply {
			payload = extractPayloadRepository.getPayload(name)
			more = sessionRepository.profile?.more
		}
	}
}
