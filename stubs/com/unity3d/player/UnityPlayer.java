// Stand-in for the Unity engine's player view. UnitySendMessage stands for the game script: it
// prints and logs one line "UnitySendMessage <object> <method> <message>" so runs and tests can
// read what the game was told.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

public class UnityPlayer extends View {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.rgb(20, 40, 90));
        setContentDescription(activity.getString(
                activity.getResources().getIdentifier("game_view_content_description", "string", activity.getPackageName())));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = "UnitySendMessage " + gameObject + " " + method + " " + message;
        Log.i("Unity", line);
        System.out.println(line);
    }
}
