package com.velratro.android.security.antitheft.comm;

/** The "status" word of a tracker server answer. */
public enum APIResponseStatus {
    DeviceRegistrationSuccess, LoginSuccess, Success, Failure
}
