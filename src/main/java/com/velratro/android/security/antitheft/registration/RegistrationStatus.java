package com.velratro.android.security.antitheft.registration;

/**
 * State of the anti-theft account on the tracker server, kept by name in AntiTheftConfig.
 * (Not the licence state, which is registration.RegistrationStatus.)
 */
public enum RegistrationStatus {
    Unregistered, SignedUp, Registered, RegistrationComplete
}
