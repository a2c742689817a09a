/*
 * Looks up the JWK URL in the current configs and hands it to the authorization repository,
 * returning that repository's flow unchanged.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

internal class FetchJwkUseCase(
    private val configAuthorizationRepository: ConfigAuthorizationRepository,
    private val configsModelRepository: ConfigsModelRepository,
) : JwkFetcher {
    override fun execute(): Flow<*> {
        val jwkUrl = configsModelRepository.getConfigs().apiJwkUrl
        return configAuthorizationRepository.observeByQuery(jwkUrl)
    }
}
