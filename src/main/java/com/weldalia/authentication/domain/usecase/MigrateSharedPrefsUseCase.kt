/*
 * Contract with a single parameterless execute call that returns nothing.
 */
package com.weldalia.authentication.domain.usecase

interface MigrateSharedPrefsUseCase {
    fun execute()
}
