/*
 * Parses a JSON error body with Gson into ErrorMappingModel and maps its errorCode to a
 * RefreshTokenError, never throwing to the caller.
 */
package com.weldalia.authentication.domain.usecase

import com.google.gson.Gson
import com.weldalia.authentication.domain.model.ErrorMappingModel
import com.weldalia.authentication.domain.model.RefreshTokenError
import com.weldalia.authentication.logging.AuthLog

class CheckRefreshTokenErrorUseCaseImpl : CheckRefreshTokenErrorUseCase {
    companion object{
        const val ERROR_CODE_INVALID_REFRESH_TOKEN = "1024"
        const val ERROR_CODE_MISSING_REFRESH_TOKEN = "4053"
        const val ERROR_CODE_CANNOT_FOUND_USER = "1400019"
        const val ERROR_CODE_INVALID_ACCOUNT = "1400034"
        const val ERROR_CODE_INVALID_REFRESH_TOKEN_2 = "1403001"
    }

    /**
     * The errorCode parameter holds the whole JSON text, not a bare code.
     */
    override fun invoke(errorCode: String): RefreshTokenError {
        return try {
            val errorModel: ErrorMappingModel = Gson().fromJson(
               errorCode,
                ErrorMappingTypeToken().type
            )

            // Four codes map to REVOKED and only 1400019 to ACCOUNT_REMOVED; any other code,
            // including a null one, falls to GENERAL_ERROR.
            when (errorModel.errorCode) {
                ERROR_CODE_INVALID_REFRESH_TOKEN -> RefreshTokenError.REVOKED
                ERROR_CODE_MISSING_REFRESH_TOKEN -> RefreshTokenError.REVOKED
                ERROR_CODE_CANNOT_FOUND_USER -> RefreshTokenError.ACCOUNT_REMOVED
                ERROR_CODE_INVALID_ACCOUNT -> RefreshTokenError.REVOKED
                ERROR_CODE_INVALID_REFRESH_TOKEN_2 -> RefreshTokenError.REVOKED
                else -> RefreshTokenError.GENERAL_ERROR
            }
        } catch (exception: Exception) {
            // Malformed JSON or any other failure while reading the model is logged and reported
            // as GENERAL_ERROR.
            AuthLog.recordHandledException(exception, "CheckRefreshTokenErrorUseCase", "CheckRefreshTokenErrorUseCase failed")
            RefreshTokenError.GENERAL_ERROR
        }
    }
}
