/*
 * Pairs a result string with an optional, possibly null, scanner entry.
 */
package com.weldalia.authentication.domain.model

data class OpenDialogModel(
        val resultData: String,
        val scanner: ConfigsModel.ScannerGroup.Scanner?
)
