/*
 * Forwards search-result observation to a DataFlowSource by passing the extensions string to
 * observeHistory and returning its flow unchanged.
 */
package com.weldalia.trueidsdk.internal

import kotlinx.coroutines.flow.Flow

class CustomerRepositoryImpl(
    private val customerRepository: DataFlowSource
) : ListFlowSource {
    override fun observeSearchResults(extensions: String): Flow<List<Any?>> {
        return customerRepository.observeHistory(extensions)
    }

    companion object
}
