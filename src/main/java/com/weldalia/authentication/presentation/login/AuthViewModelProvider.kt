/*
 * Factory for the login activity's view model: each call returns
 * UseCaseFactory.INSTANCE.createLoginUseCase() as an AuthViewModel2.
 */
package com.weldalia.authentication.presentation.login

import com.weldalia.trueidsdk.internal.AuthViewModel2
import com.weldalia.trueidsdk.internal.UseCaseFactory

internal object AuthViewModelProvider : () -> AuthViewModel2 {
    override fun invoke(): AuthViewModel2 {
        return UseCaseFactory.INSTANCE.createLoginUseCase()
    }
}
