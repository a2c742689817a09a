/*
 * Reports a cancellation to the error reporter, wrapping its cause in a new Exception and putting
 * the cancellation message in the attached attributes.
 */
package com.weldalia.trueidsdk.internal

import java.util.concurrent.CancellationException

internal class DefaultCancellationHandler : CancellationHandler {

    override fun onCancelled(e: CancellationException) {
        AuthErrorReporter.recordException(
            Exception(e.cause),
            mapOf(
                "Key" to "CoroutineScopeExtension.collectSafe.onCancellation()",
                "Value" to "Problem with Flow caused by ${e.message}",
            )
        )
    }
}
