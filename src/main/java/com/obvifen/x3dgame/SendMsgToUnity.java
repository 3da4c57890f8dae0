package com.obvifen.x3dgame;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

/**
 * Delivers messages to the Unity script on the thread that called init (the UI thread), so
 * messages sent from background threads arrive there in order.
 */
public class SendMsgToUnity {

    private static Handler sHandler = null;

    public static void init() {
        sHandler = new Handler(Looper.myLooper());
    }

    public static void send(final String gameObject, final String method, final String message) {
        if (sHandler == null || sHandler.getLooper().isCurrentThread()) {
            UnityPlayer.UnitySendMessage(gameObject, method, message);
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage(gameObject, method, message);
            }
        });
    }
}
