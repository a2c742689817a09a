/*
 * Fetches the user's profile from the server using the stored IP address and location, merges the
 * response into the profile cached in the session, saves the merged profile back to the session
 * and emits it. Each server response passes through the map, so the cache is updated once per
 * emission before downstream collectors receive the profile.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository
import com.weldalia.authentication.data.repository.ProfileRepository
import com.weldalia.authentication.data.repository.SessionRepository
import com.weldalia.authentication.domain.model.ProfileModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import timber.log.Timber

internal class GetProfileUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: ProfileRepository,
    private val sessionRepository: SessionRepository
) : GetProfileUseCase {

    /**
     * IP address and location are read when execute is called, not when the flow is collected, so
     * a late collector still uses the values from call time.
     */
    override fun execute(): Flow<ProfileModel> =
        profileRepository.getProfile(
            ipAddress = authPreferenceRepository.getIpAddress(),
            location = authPreferenceRepository.getLocation()
        ).map { response ->
            Timber.d("(AuthModule) profile server")
            // Start from the cached profile so fields not sent by the server are kept
            val profileModel = sessionRepository.getProfileModel() ?: ProfileModel()

            // Without TrueMoney data this is null and still overwrites the cached ascend value.
            profileModel.ascend =
                response.refs?.ascendData?.trueMoneyData?.let { trueMoney ->
                    ProfileModel.AscendModel(
                        tmnId = trueMoney.tmnId,
                        createdAt = trueMoney.createdAt,
                        updatedAt = trueMoney.updatedAt,
                        status = trueMoney.status
                    )
                }

            // The more block is rebuilt from the response every time, so a null field in the
            // response replaces whatever value was cached.
            profileModel.more =
                ProfileModel.MoreModel(
                    avatar = response.avatar,
                    displayName = response.displayName,
                    email = response.trueId?.email,
                    loginByAccount = response.loginByAccount,
                    mobile = response.trueId?.mobile,
                    regDate = response.regDate,
                    thaiIDLink = response.refs?.trueCorpData?.trueIdData?.thaiIdLink
                )

            // Saving before emitting means anything reading the session afterwards sees the same
            // merged profile the collector gets.
            sessionRepository.setProfileModel(profileModel)
            profileModel
        }
}
