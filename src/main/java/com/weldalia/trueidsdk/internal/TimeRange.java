/*
 * Describes a span through its start and end millisecond values.
 */
package com.weldalia.trueidsdk.internal;

public interface TimeRange {
    long getStartMillis();

    long getEndMillis();
}
