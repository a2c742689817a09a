/*
 * A callback that is invoked with a CancellationException when something is cancelled.
 */
package com.weldalia.trueidsdk.internal;

import java.util.concurrent.CancellationException;

public interface CancellationHandler {
    void onCancelled(CancellationException exception);
}
