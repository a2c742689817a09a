/*
 * A single-method unit of work, run by calling execute with no arguments.
 */
package com.weldalia.trueidsdk.internal;

public interface Task {
    void execute();
}
