/*
 * Factory for the login activity's view model: each call returns
 * ViewModelModule.INSTANCE.createAuthWebViewModel() as an AuthWebViewModel.
 */
package com.weldalia.authentication.presentation.login

import com.weldalia.trueidsdk.internal.AuthWebViewModel
import com.weldalia.trueidsdk.internal.ViewModelModule

internal object AuthViewModelProvider : () -> AuthWebViewModel {
    override fun invoke(): AuthWebViewModel {
        return ViewModelModule.INSTANCE.createAuthWebViewModel()
    }
}
