/*
 * Contract for an action run with no input and no result.
 */
package com.weldalia.trueidsdk.internal;

public interface ActionRunner {
    void execute();
}
