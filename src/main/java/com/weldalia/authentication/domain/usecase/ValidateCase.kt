/*
 * Lists validation outcomes, each carrying a message key string in message; VALID stands apart
 * from the others, which each name a specific failure reason.
 */
package com.weldalia.authentication.domain.usecase

enum class ValidateCase(val message: String) {
    VALID("MESSAGE_VALID"),
    CONFIGS("MESSAGE_EMPTY_CONFIGS"),
    ACCESS("MESSAGE_EMPTY_ACCESS"),
    DATE_TIME("MESSAGE_EMPTY_DATE_TIME"),
    WEB_KEY("MESSAGE_EMPTY_JSON_WEB_KEY"),
    EXPIRE("MESSAGE_JWT_EXPIRE"),
    SIGNATURE_INVALID("MESSAGE_JWT_SIGNATURE_INVALID"),
    JSON_ENCODE("MESSAGE_ERROR_JSON_ENCODE"),
    JWT_INVALID("MESSAGE_JWT_INVALID"),
    EXCEPTION("MESSAGE_ERROR_EXCEPTION"),
    JWT_INVALID_AUD("MESSAGE_JWT_INVALID_AUD")
}
