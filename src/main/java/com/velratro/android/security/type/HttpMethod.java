/*
 * The two HTTP verbs, with constant names in lower case.
 */
package com.velratro.android.security.type;

public enum HttpMethod {
    get, post
}
