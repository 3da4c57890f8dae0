package com.obvifen.x3dgame;

/**
 * A function the game script can call by name through CallPlatformFunc.
 */
public interface PlatformInterface {
    String PlatformFunc(String param1, String param2);
}
