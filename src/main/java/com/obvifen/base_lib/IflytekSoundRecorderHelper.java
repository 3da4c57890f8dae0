/*
 * Wraps a single MediaRecorder held in static state. SetPath must come before VoiceStart, which
 * first closes any running recording; VoiceStop and VoiceCancel both end the recording through the
 * shared release step. The start time saved when recording begins gives the whole seconds reported
 * on stop. Failures are logged rather than thrown, and a failed start leaves no recorder, so a
 * later stop sends nothing to the game.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records the voice to the path set with SetPath: AMR when isUseOpencore, AAC otherwise. Stop
 * tells the game "<path>@<seconds>" in "IflytekSoundRecorderHelper_OnRecordFinish"; cancel drops
 * the file.
 */
public class IflytekSoundRecorderHelper {

    private static final String TAG = "IflytekSoundRecorder";

    public static boolean isUseOpencore = false;

    private static Activity sActivity = null;
    private static String sPath = null;
    private static MediaRecorder sRecorder = null;
    private static long sStartMillis = 0;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static void SetPath(String path) {
        sPath = path;
    }

    public static void VoiceStart() {
        if (sPath == null) {
            Log.e(TAG, "VoiceStart without a path");
            return;
        }
        // An earlier recording that was never stopped is closed here before a new recorder opens.
        release();
        try {
            File file = new File(sPath);
            // A bare file name has no parent folder, so folders are created only when the path
            // names one.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            sRecorder = new MediaRecorder();
            sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (isUseOpencore) {
                sRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            } else {
                sRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            sRecorder.setOutputFile(sPath);
            sRecorder.prepare();
            sRecorder.start();
            sStartMillis = System.currentTimeMillis();
        } catch (Exception e) {
            Log.e(TAG, "VoiceStart failed: " + e);
            release();
        }
    }

    public static void VoiceStop() {
        if (sRecorder == null) {
            return;
        }
        release();
        // Whole seconds, rounded down: 2999 ms gives 2, so a very short take reports 0.
        long seconds = (System.currentTimeMillis() - sStartMillis) / 1000;
        CallbackToGame.send("IflytekSoundRecorderHelper_OnRecordFinish", sPath + "@" + seconds);
    }

    public static void VoiceCancel() {
        release();
        if (sPath != null) {
            new File(sPath).delete();
        }
    }

    private static void release() {
        if (sRecorder == null) {
            return;
        }
        try {
            // stop throws when no audio was captured, e.g. a stop right after start, so it is
            // caught and release still runs.
            sRecorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop failed: " + e);
        }
        sRecorder.release();
        sRecorder = null;
    }
}
