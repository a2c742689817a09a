/*
 * Immutable value pairing a language and prompt message with a camera-skip flag.
 */
package com.weldalia.authentication.domain.model

data class MakeCameraModel(
        val language: String,
        val isIgnoreCamera: Boolean,
        val promptMessage: String
)
