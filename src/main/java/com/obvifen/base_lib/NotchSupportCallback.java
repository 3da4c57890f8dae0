/*
 * Single-method callback interface that passes one float value to its implementer.
 */
package com.obvifen.base_lib;

public interface NotchSupportCallback {
    void cutoutLengthAndroidP(float sNotchLength);
}
