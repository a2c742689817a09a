/*
 * Holds one process-wide enabled flag in a static field, which starts false. The singleton's
 * getter and setter both read and write that same field.
 */
package com.weldalia.trueidsdk.internal;

public final class SdkFlags {

    public static final SdkFlags INSTANCE = new SdkFlags();

    public static boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        SdkFlags.enabled = enabled;
    }
}
