package com.obvifen.base_lib;

import com.obvifen.x3dgame.SendMsgToUnity;

/**
 * Sends a message to the game object "GameMain" of the Unity script.
 */
public class CallbackToGame {
    public static void send(String method, String msg) {
        SendMsgToUnity.send("GameMain", method, msg);
    }
}
