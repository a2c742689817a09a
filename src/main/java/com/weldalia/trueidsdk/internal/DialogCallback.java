/*
 * Receives dialog events: shown, an error with a code and message, retry, and dismissal.
 */
package com.weldalia.trueidsdk.internal;

public interface DialogCallback {
    void onShown();

    void onError(int errorCode, CharSequence errorMessage);

    void onRetry();

    void onDismissed();
}
