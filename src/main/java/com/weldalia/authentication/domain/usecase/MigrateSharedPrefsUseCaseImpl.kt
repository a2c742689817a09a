/*
 * Fulfils the use case contract by forwarding each execute call to the injected repository.
 */
package com.weldalia.authentication.domain.usecase

import com.weldalia.authentication.data.repository.AuthPreferenceRepository

class MigrateSharedPrefsUseCaseImpl(
    private val authPreferenceRepository: AuthPreferenceRepository
) : MigrateSharedPrefsUseCase {

    override fun execute() {
        // No handling here, so repository exceptions reach the caller unchanged.
        authPreferenceRepository.migrateSharedPref()
    }
}
