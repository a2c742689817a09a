/*
 * A callback with one no-argument invoke method and no result.
 */
package com.weldalia.trueidsdk.internal;

public interface VoidCallback {
    void invoke();
}
