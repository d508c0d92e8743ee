/*
 * Server routes; SendAck is the only constant.
 */
package com.velratro.android.security.type;

public enum HttpRoute {
    SendAck
}
