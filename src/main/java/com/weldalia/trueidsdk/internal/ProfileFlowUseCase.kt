/*
 * Reads clientVersion and brand from the auth preferences each time execute runs and passes them
 * to the profile source as applicationVersion and bridgeVersion. The source's flow is returned as
 * is.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

internal class ProfileFlowUseCase(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val profileRepository: SessionFlowSource
) : FlowRunnerC {
    override fun execute(): Flow<Any?> {
        val applicationVersion = authPreferenceRepository.clientVersion
        val bridgeVersion = authPreferenceRepository.brand
        return profileRepository.observeProfile(
            applicationVersion = applicationVersion,
            bridgeVersion = bridgeVersion
        )
    }
}
