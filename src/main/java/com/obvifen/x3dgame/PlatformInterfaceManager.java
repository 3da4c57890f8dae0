package com.obvifen.x3dgame;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the platform functions registered by name, and calls script functions in the game.
 */
public class PlatformInterfaceManager {

    private static final String TAG = "PlatformInterfaceManager";
    private static final PlatformInterfaceManager sInstance = new PlatformInterfaceManager();

    private final Map<String, PlatformInterface> mFuncs = new HashMap<>();

    public static PlatformInterfaceManager Instance() {
        return sInstance;
    }

    /**
     * A later registration under the same name replaces the earlier one.
     */
    public void RegistPlatformFunc(String name, PlatformInterface func) {
        mFuncs.put(name, func);
    }

    /**
     * Unknown names are logged and answer null. The json string is handed on as the second param.
     */
    public String CallPlatformFunc(String name, String param, String jsonString) {
        PlatformInterface func = mFuncs.get(name);
        if (func == null) {
            Log.e(TAG, "CallPlatformFunc no such function: " + name);
            return null;
        }
        return func.PlatformFunc(param, jsonString);
    }

    /**
     * Calls the game script's function func with param, through the game object "GameMain".
     */
    public void CallScriptFunc(String func, String param) {
        JSONObject call = new JSONObject();
        try {
            call.put("func", func);
            call.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SendMsgToUnity.send("GameMain", "CallScriptFunc", call.toString());
    }
}
