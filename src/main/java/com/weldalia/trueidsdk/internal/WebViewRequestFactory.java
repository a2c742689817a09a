/*
 * Adds nothing to WebViewRequestMapper, so implementers provide only toWebViewRequest.
 */
package com.weldalia.trueidsdk.internal;

public interface WebViewRequestFactory extends WebViewRequestMapper {}
