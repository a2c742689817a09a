/*
 * Reads the IP address and location from the auth preferences each time execute runs and passes
 * them to the profile source. The source's flow is returned with each value cast to String.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class ProfileFlowUseCase(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: SessionFlowSource
) : GetProfileJsonUseCase {
    override fun execute(): Flow<String> {
        val ipAddress = authPreferenceRepository.ipAddress
        val location = authPreferenceRepository.location
        return profileRepository.observeProfile(ipAddress, location).map { it as String }
    }
}
