/*
 * An abstract ScopedViewModel subclass that adds no members of its own.
 */
package com.weldalia.trueidsdk.internal;

public abstract class BaseSdkComponent extends ScopedViewModel {}
