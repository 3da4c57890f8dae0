/*
 * Robolectric tests for recording, playing back and cancelling voice, and for the video dialog,
 * all driven through X3DGameActivity's calls. Results are read from the Unity log lines via
 * StartTest.heard() and from SoundRecorderHelper's static mRecorder and mPlayer fields, read by
 * reflection. Each test starts a fresh activity and then clears the log, so only its own messages
 * count. RECORD_AUDIO must be granted before recording does anything, and the video tests must
 * fire the surface callbacks themselves before playback starts.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obvifen.base_lib.SoundRecorderHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Voice recording, the Iflytek voice helper and video. */
@RunWith(RobolectricTestRunner.class)
public class VoiceVideoTest {

    private X3DGameActivity activity;

    @Before
    public void start() {
        activity = StartTest.start();
        // Drops the OnStart and OnResume lines from startup, so heard() holds only what the test
        // itself causes.
        ShadowLog.clear();
    }

    private void grantRecord() {
        // The grant goes on the application's shadow, which the activity's permission check then
        // sees as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void recordTellsGameFileAndSeconds() {
        String dir = activity.getFilesDir().getPath();
        activity.startRecord(dir);
        activity.stopRecord();
        ShadowLooper.idleMainLooper();
        // Without the permission, starting and stopping sends nothing to the game; instead
        // RECORD_AUDIO alone is requested.
        assertTrue(StartTest.heard().isEmpty());
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        grantRecord();
        activity.startRecord(dir);
        ShadowLooper.idleMainLooper();
        // Once granted, recordings go under the given directory in record/local.
        assertTrue(new File(dir, "record/local").isDirectory());
        activity.stopRecord();
        ShadowLooper.idleMainLooper();
        assertEquals(1, StartTest.heard().size());
        assertTrue(StartTest.heard().get(0),
                StartTest.heard().get(0).matches("UnitySendMessage GameMain SoundRecorderHelper_OnRecordFinish record_android_\\d+\\.amr@\\d+"));
    }

    /** A device whose recorder fails to stop, as when nothing valid was recorded yet. */
    @Implements(MediaRecorder.class)
    public static class ShadowShortRecording extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Every stop throws, for the whole test, including the direct SoundRecorderHelper
            // calls below.
            throw new RuntimeException("stop failed");
        }
    }

    private static Object soundRecorderHelperField(String name) throws Exception {
        Field f = SoundRecorderHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        // Static field, so the target is null; the name must match SoundRecorderHelper's field
        // exactly.
        return f.get(null);
    }

    @Test
    @Config(shadows = ShadowShortRecording.class)
    public void failedStopStillReleasesAndReports() throws Exception {
        grantRecord();
        String dir = activity.getFilesDir().getPath();
        activity.startRecord(dir);
        activity.stopRecord();
        ShadowLooper.idleMainLooper();
        // Even when stop throws, the recorder field is cleared and the game still gets its finish
        // message.
        assertNull(soundRecorderHelperField("mRecorder"));
        assertTrue(StartTest.heard().get(0).startsWith("UnitySendMessage GameMain SoundRecorderHelper_OnRecordFinish record_android_"));
        List<String> told = new ArrayList<>();
        SoundRecorderHelper.startRecord(dir, v -> { });
        // Called directly, the helper reports to the given callback instead of the game; a failed
        // stop still reports exactly once.
        SoundRecorderHelper.stopRecord(told::add);
        ShadowLooper.idleMainLooper();
        assertNull(soundRecorderHelperField("mRecorder"));
        assertEquals(1, told.size());
    }

    @Test
    public void eachPlayReleasesTheEarlierPlayer() throws Exception {
        // Every source reports a 1000 ms duration and no preparation delay, so playback starts on
        // idle whatever the file holds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.playRecord("a.amr", activity.getFilesDir().getPath());
        ShadowLooper.idleMainLooper();
        MediaPlayer first = (MediaPlayer) soundRecorderHelperField("mPlayer");
        assertTrue(first.isPlaying());
        activity.playRecord("a.amr", activity.getFilesDir().getPath());
        ShadowLooper.idleMainLooper();
        // END is the player's state after release(), so the second play released the first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = (MediaPlayer) soundRecorderHelperField("mPlayer");
        // endRecord releases the current player in the same way.
        activity.endRecord();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void voiceStopReportsFileAndCancelDropsIt() throws Exception {
        grantRecord();
        File voice = new File(activity.getFilesDir(), "voice/v.amr");
        activity.VoiceSetPath(voice.getPath());
        activity.VoiceStart();
        activity.VoiceStop();
        ShadowLooper.idleMainLooper();
        // The path is quoted so that any regex characters in it match literally.
        assertTrue(StartTest.heard().get(0).matches("UnitySendMessage GameMain IflytekSoundRecorderHelper_OnRecordFinish "
                + java.util.regex.Pattern.quote(voice.getPath()) + "@\\d+"));

        activity.VoiceStart();
        // Gives the cancel a real file to delete, as the recorder would have written one.
        Files.write(voice.toPath(), new byte[] {1, 2, 3}); // what the recorder writes
        activity.VoiceCancel();
        activity.VoiceStop();
        ShadowLooper.idleMainLooper();
        // Cancel deletes the file, and the stop after it sends no second message, so the count
        // stays at 1.
        assertFalse(voice.exists());
        assertEquals(1, StartTest.heard().size());
    }

    private Dialog open(String path) {
        // Idling after openvideo lets the dialog be shown before it is looked up as the latest
        // one.
        activity.openvideo(path);
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        SurfaceView surface = d.findViewById(activity.getResources().getIdentifier("surfaceView", "id", activity.getPackageName()));
        // Robolectric's fake surface never creates itself, so each registered callback is told
        // directly; playback waits on surfaceCreated.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // Runs whatever surfaceCreated posted, so the video state is settled on return.
        ShadowLooper.idleMainLooper();
        return d;
    }

    @Test
    public void openVideoPlaysAndStateFollows() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File video = new File(activity.getFilesDir(), "intro.mp4");
        // Any bytes will do, because the media info provider above decides how the player behaves.
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        Dialog d = open(video.getPath());
        // State 1 after opening an existing file.
        assertEquals(1, activity.getVideoState());
        d.findViewById(activity.getResources().getIdentifier("jumpbtn", "id", activity.getPackageName())).performClick();
        ShadowLooper.idleMainLooper();
        // The jump button gives state 2 and closes the dialog.
        assertEquals(2, activity.getVideoState());
        assertFalse(d.isShowing());

        d = open(new File(activity.getFilesDir(), "none.mp4").getPath());
        // A path that was never written gives state 3, and the dialog is closed without any click.
        assertEquals(3, activity.getVideoState());
        assertFalse(d.isShowing());
    }
}
