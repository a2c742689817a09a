/*
 * Forwards search-result observation to a DataFlowSource by passing the extensions string to
 * observeHistory and returning its flow unchanged.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

class GetTrueYouPointUseCase(
    private val customerRepository: DataFlowSource
) : ListFlowSource<String> {
    override fun observeSearchResults(extensions: String): Flow<String> {
        return customerRepository.observeHistory(extensions)
    }

    companion object
}
