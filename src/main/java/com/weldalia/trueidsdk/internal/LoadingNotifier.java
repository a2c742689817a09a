/*
 * Contract that switches a loading state on or off, with a static helper for callers that omit the
 * argument.
 */
package com.weldalia.trueidsdk.internal;

public interface LoadingNotifier {
    void setLoading(boolean isLoading);

    // Applies the Kotlin default argument (isLoading = false) before calling setLoading.
    abstract class Defaults {
        public static void invoke$default(LoadingNotifier notifier, boolean isLoading, int mask, Object handler) {
            if (handler == null) {
                // When mask bit 0 is set, isLoading is replaced with false. When it is clear, the
                // value passed in goes to setLoading. A non-null handler throws instead.
                if ((mask & 1) != 0) {
                    isLoading = false;
                }
                notifier.setLoading(isLoading);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        }
    }
}
