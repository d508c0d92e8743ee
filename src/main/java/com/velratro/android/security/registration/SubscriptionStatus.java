package com.velratro.android.security.registration;

/**
 * Subscription state from the license server (SS header) and license kind (PL header). Stored by
 * constant name inside RegistrationStatus. Convert codes with fromInteger: 0, -1 (header absent)
 * and every unknown code give NOT_ACTIVATED, so a fresh install is never an ISP license.
 */
public enum SubscriptionStatus {
    NOT_ACTIVATED, //0
    ACTIVATED, //1
    ISP_LICENSE_TYPE; //2

    public static SubscriptionStatus fromInteger(int code) {
        switch (code) {
            case 1:
                return ACTIVATED;
            case 2:
                return ISP_LICENSE_TYPE;
            default:
                return NOT_ACTIVATED;
        }
    }
}
