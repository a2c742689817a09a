/*
 * Builds the private key string by joining the device build number, the stored client id and the
 * lowercased type name.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.trueidsdk.internal.AuthPreferenceRepository
import com.weldalia.trueidsdk.internal.DeviceRepository

class GeneratePrivateKeyUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository,
    private val deviceRepository: DeviceRepository,
) : GeneratePrivateKeyUseCase {
    /**
     * Build number and client id are joined with no separator; build number 10, client id 7 and
     * type PRIVATE give 107_private.
     */
    override fun generatePrivateKey(type: GeneratePrivateKeyUseCase.Type): String =
        "${deviceRepository.buildNumber}${authPreferenceRepository.clientId}_${type.name.lowercase()}"
}
