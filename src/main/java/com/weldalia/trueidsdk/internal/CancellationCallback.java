/*
 * Callback told of a cancellation, with its exception, or of any other error.
 */
package com.weldalia.trueidsdk.internal;

import java.util.concurrent.CancellationException;

public interface CancellationCallback {
    void onCancelled(CancellationException error);
    void onError(Throwable error);
}
