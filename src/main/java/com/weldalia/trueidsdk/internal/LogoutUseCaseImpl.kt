/*
 * Logout is the revoke repository's flow, returned without any mapping.
 */
package com.weldalia.trueidsdk.internal

class LogoutUseCaseImpl(
	private val logoutRepository: RevokeSessionRepository,
) : LogoutFlowUseCase {

	override fun execute() = logoutRepository.observeFlow()
}
