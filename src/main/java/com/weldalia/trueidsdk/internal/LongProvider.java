/*
 * Contract whose execute returns a boxed Long, which can be null.
 */
package com.weldalia.trueidsdk.internal;

public interface LongProvider {
    Long execute();
}
