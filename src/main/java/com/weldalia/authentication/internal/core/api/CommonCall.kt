/*
 * Asynchronous call producing a T for a CommonCallback; cancellable and clonable.
 */
package com.weldalia.authentication.internal.core.api

interface CommonCall<T> {
    fun cancel()
    fun enqueue(callback: CommonCallback<T>)
    fun clone(): CommonCall<T>
}
