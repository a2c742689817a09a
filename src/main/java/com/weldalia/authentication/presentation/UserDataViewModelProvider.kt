/*
 * Each invoke returns the result of the use case factory's createProfileUseCase, typed as a
 * biometric key migrator.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.BiometricKeyMigrator
import com.weldalia.trueidsdk.internal.UseCaseFactory

internal object UserDataViewModelProvider : () -> BiometricKeyMigrator {
    override fun invoke(): BiometricKeyMigrator =
        UseCaseFactory.INSTANCE.createProfileUseCase()
}
