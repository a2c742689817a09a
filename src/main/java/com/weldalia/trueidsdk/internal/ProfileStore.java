/*
 * Holds the user's profile fields and a ProfileModel. Avatar URL and phone can only be read here
 * and opt-in can only be written; setOnUpdated registers a Function0 callback.
 */
package com.weldalia.trueidsdk.internal;

import com.weldalia.authentication.domain.model.ProfileModel;

import kotlin.jvm.functions.Function0;

public interface ProfileStore {
    String getName();

    void setName(String name);

    String getEmail();

    void setEmail(String email);

    int getAge();

    void setAge(int value);

    ProfileModel getProfile();

    void setProfile(ProfileModel value);

    String getAvatarUrl();

    String getPhone();

    void setOptIn(boolean value);

    boolean isRegisterTrueMoney();

    void setRegisterTrueMoney(boolean value);

    void setOnUpdated(Function0<kotlin.Unit> onUpdated);
}
