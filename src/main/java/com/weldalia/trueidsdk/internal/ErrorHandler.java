package com.weldalia.trueidsdk.internal;

import android.content.Context;

public interface ErrorHandler {
    /**
     * Handle an error.
     * @return true if error was handled
     */
    boolean handleError(Context context, String view, Throwable error);
}
