/*
 * Passes QR data straight to the stream source and returns its flow unchanged, with an unknown
 * element type.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

internal class FlowLookupImpl(
    private val qrLoginRepository: StreamSource
) : FlowLookup {

    override fun lookupFlow(qrData: String): Flow<*> {
        return qrLoginRepository.streamFor(qrData)
    }
}
