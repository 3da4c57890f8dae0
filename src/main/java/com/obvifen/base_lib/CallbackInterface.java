/*
 * Contract for handing a method name and a message string back.
 */
package com.obvifen.base_lib;

public interface CallbackInterface {
    void callbackToGame(String method, String msg);
}
