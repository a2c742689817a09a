/*
 * Turns each user-session emission into the cached ProfileModel. The IP address and location are
 * read once, when execute is called, and passed to the session source. Each emission refreshes the
 * profile's more and ascend parts and keeps its other fields. The result is written back to the
 * session repository before it reaches the collector.
 */
package com.weldalia.trueidsdk.internal

import com.weldalia.authentication.data.model.response.ProfileResponse
import com.weldalia.authentication.domain.model.ProfileModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetProfileUseCaseImpl(
	private val authPreferenceRepository: AuthPreferenceRepository,
	private val profileRepository: SessionFlowSource,
	private val sessionRepository: SessionRepository,
) : GetProfileUseCase {

	override fun execute(): Flow<ProfileModel> {
		return profileRepository.observeUserSession(
			authPreferenceRepository.ipAddress,
			authPreferenceRepository.location
		).map { it as ProfileResponse }.map {
			(sessionRepository.profile ?: ProfileModel()).apply {
				val moreModel = ProfileModel.MoreModel(
					avatar = it.avatar,
					displayName = it.displayName,
					email = it.trueId?.email,
					loginByAccount = it.loginByAccount,
					mobile = it.trueId?.mobile,
					registerDate = it.regDate,
					thaiId = it.refs?.trueCorpData?.trueIdData?.thaiIdLink
				)
				// No ascend data at all when the TrueMoney entry is missing.
				val ascendModel: ProfileModel.AscendModel? =
					it.refs?.ascendData?.trueMoneyData?.let { trueMoneyData ->
						ProfileModel.AscendModel(
							tmnId = trueMoneyData.tmnId,
							createdAt = trueMoneyData.createdAt,
							updatedAt = trueMoneyData.updatedAt,
							status = trueMoneyData.status
						)
					}
				ascend = ascendModel
				more = moreModel
			}
		}.map {
			// Saving here means the next emission, and the payload rebuilds in the other use
			// cases, start from this profile.
			sessionRepository.profile = it
			it
		}
	}
}
