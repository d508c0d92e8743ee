/* Compile-time declaration of the platform's hidden telephony interface, for the call-blocking
 * receivers: the android.jar the app is built against has no endCall(). At run time the
 * platform's own interface is loaded (on a device and under Robolectric alike). */
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall() throws android.os.RemoteException;
}
