package com.weldalia.trueidsdk.internal;

public interface ErrorNotifier {
    void notifyError(String eventName, String errorCode, String errorMsg);

    // Applies the Kotlin default arguments (title = null, body = null) before calling invoke.
    abstract class Defaults {
        public static void invoke$default(ErrorNotifier notifier, String controller, String title, String body,
                                          int mask, Object handler) {
            if (handler == null) {
                if ((mask & 2) != 0) {
                    title = null;
                }
                if ((mask & 4) != 0) {
                    body = null;
                }
                notifier.notifyError(controller, title, body);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: invoke");
        }
    }
}
