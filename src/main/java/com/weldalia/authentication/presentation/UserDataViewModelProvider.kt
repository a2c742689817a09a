/*
 * Each invoke returns the result of the view model module's createBiometricKeyMigrator, typed as
 * a biometric key migrator.
 */
package com.weldalia.authentication.presentation

import com.weldalia.trueidsdk.internal.BiometricKeyMigrator
import com.weldalia.trueidsdk.internal.ViewModelModule

internal object UserDataViewModelProvider : () -> BiometricKeyMigrator {
    override fun invoke(): BiometricKeyMigrator =
        ViewModelModule.INSTANCE.createBiometricKeyMigrator()
}
