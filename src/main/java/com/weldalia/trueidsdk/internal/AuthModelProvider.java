/*
 * Contract whose execute takes no input and returns an Auth0Model.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.Auth0Model;

public interface AuthModelProvider {
    Auth0Model execute();
}
