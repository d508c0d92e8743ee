/*
 * Tells an application apart from a plain file.
 */
package com.velratro.android.security.type;

public enum FileType {
    Application, File
}
