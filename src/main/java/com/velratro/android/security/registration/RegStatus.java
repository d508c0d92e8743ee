/*
 * Maps the numeric registration result codes from the licence server to named statuses and gives
 * each one a message for the user. fromInteger turns a code into a constant and falls back to
 * UnKnowStatus for anything not listed. toString supplies the text that the activity shows in a
 * toast.
 */
package com.velratro.android.security.registration;

/**
 * The constant order does not follow the server codes, and only fromInteger maps codes to
 * constants, so ordinal() must never be used in place of a code.
 */
public enum RegStatus {
    SuccessOnFirstTime, //1
    SuccessOnMultiple, //2
    LicenseExpired,  //3
    LicenseExceededForSingleUser, //10
    LicenseExceededForMultiUser, //11
    InCorrectSerialNumber, //12
    InCorrectEmail, //13
    InCorrectPassword, //14
    IncompleteInfoSent, //15
    SerialNumberConflict, //16
    OSNotSupported, //17
    OSNeedNewProduct, //18
    ProductNotSuported, //19
    SerialInCorrectForProduct, //20
    OSNeedNewLicense, //21
    InvalidInformationSent, //22,23
    UnKnowStatus,
    MultipleSerialNumbers,
    MultiUserSerialNumber,
    NewDeviceWithNoSubscriberId, //40
    ProductDeactivated, //41
    SubscriberIdExists; //42

    /**
     * This replaces the constant's name as its string form, so use name() where the identifier
     * itself is needed. Several statuses share a message; for example, codes 17, 18, 19 and 21 all
     * give the customer-care text.
     */
    public String toString()
    {
        switch ( this )
        {
            case SuccessOnFirstTime  :
            case SuccessOnMultiple   :
                return "Registration is successful";
            case LicenseExpired      :
                return "Your licence is expired";
            case LicenseExceededForSingleUser:
                return "You have exceeded the number of user";
            case LicenseExceededForMultiUser:
                return "You have exceeded the number of users";
            case InCorrectEmail:
                return "Email id is incorrect";
            case InCorrectPassword:
                return "Password is incorrect";
            case IncompleteInfoSent:
            case InvalidInformationSent:
                return "Invalid subscription";
            case SerialNumberConflict:
                return ("Someone else is using this serial number");
            case OSNotSupported:
            case OSNeedNewProduct:
            case OSNeedNewLicense:
            case ProductNotSuported:
                return "Some error occurred. Please contact customer care";
            case SerialInCorrectForProduct:
                return "Serial number entered does not belongs to this product";
            case MultipleSerialNumbers:
                return "Please go to your online portal to manage licenses";
            case MultiUserSerialNumber:
                return "";
            case InCorrectSerialNumber:
                return "In Correct Serial Number";
            case NewDeviceWithNoSubscriberId:
                return "Subscription failed. No subscriber ID found";
            case ProductDeactivated:
                return "Your product is deactivated.";
            case SubscriberIdExists:
                return "Subscription failed. Subscriber ID already exists";
            // Every constant except UnKnowStatus has a case above, so only UnKnowStatus reaches
            // this branch, and it prints its own constant name.
            default:return super.toString();
        }
    }

    /**
     * Codes 4 to 9, 26 to 39, 43 and above, zero, and negative values all give UnKnowStatus. That
     * includes the -1 the service uses for a missing header. Codes 24 and 25 map to
     * MultipleSerialNumbers and MultiUserSerialNumber.
     */
    public static RegStatus fromInteger(int x)
    {
        switch (x)
        {
            case 1: return RegStatus.SuccessOnFirstTime;
            case 2: return RegStatus.SuccessOnMultiple;
            case 3: return RegStatus.LicenseExpired;
            case 10: return RegStatus.LicenseExceededForSingleUser;
            case 11: return RegStatus.LicenseExceededForMultiUser;
            case 12: return RegStatus.InCorrectSerialNumber;
            case 13: return RegStatus.InCorrectEmail;
            case 14: return RegStatus.InCorrectPassword;
            case 15: return RegStatus.IncompleteInfoSent;
            case 16: return RegStatus.SerialNumberConflict;
            case 17: return RegStatus.OSNotSupported;
            case 18: return RegStatus.OSNeedNewProduct;
            case 19: return RegStatus.ProductNotSuported;
            case 20: return RegStatus.SerialInCorrectForProduct;
            case 21: return RegStatus.OSNeedNewLicense;
            case 22: return RegStatus.InvalidInformationSent;
            // Both 22 and 23 map to the same constant, so the returned constant cannot tell which
            // of the two codes was sent.
            case 23: return RegStatus.InvalidInformationSent;
            case 24: return RegStatus.MultipleSerialNumbers;
            case 25: return RegStatus.MultiUserSerialNumber;
            case 40: return RegStatus.NewDeviceWithNoSubscriberId;
            case 41: return RegStatus.ProductDeactivated;
            case 42: return RegStatus.SubscriberIdExists;
            default: return RegStatus.UnKnowStatus;
        }
    }
}
