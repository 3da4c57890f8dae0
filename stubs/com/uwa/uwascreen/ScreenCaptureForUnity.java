// Small working replacement for UWA's ScreenCaptureForUnity plug-in: after ScreenCaptureInit,
// ScreenCapture writes the current activity's window as a JPEG of the given quality.
package com.uwa.uwascreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCaptureForUnity {

    private static boolean sReady = false;

    public static void ScreenCaptureInit(int flags) {
        Log.i("ScreenCapture", "ScreenCaptureInit " + flags);
        sReady = UnityPlayer.currentActivity != null;
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void ScreenCapture(String path, int quality) {
        View view = UnityPlayer.currentActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("ScreenCapture", "ScreenCapture failed: " + e);
        }
    }
}
