/*
 * Turns a named boolean flag on or off.
 */
package com.weldalia.trueidsdk.internal;

public interface FlagSetter {
    void setFlag(String flagName, boolean isEnabled);
}
