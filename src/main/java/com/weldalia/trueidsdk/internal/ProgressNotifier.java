package com.weldalia.trueidsdk.internal;

public interface ProgressNotifier {
    void invoke(String controller, String message, int step);
}
