/*
 * Parses a biometric token JSON string into a BiometricTokenModel with Gson and emits it as a
 * one-value flow. Parsing runs when observeByKey is called, not when the flow is collected.
 */
package com.weldalia.trueidsdk.internal

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.BiometricTokenModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class BiometricTokenMapper : KeyedFlowSource {
    override fun observeByKey(token: String): Flow<BiometricTokenModel?> {
        return flowOf(
            Gson().fromJson(
                token,
                BiometricTokenModel::class.java,
            ),
        )
    }
}
