/*
 * Converts an Auth0Model into the WebViewRequestModel that describes a web view request.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.Auth0Model;
import com.weldalia.authentication.domain.model.WebViewRequestModel;

public interface WebViewRequestMapper {
    WebViewRequestModel toWebViewRequest(Auth0Model auth0);
}
