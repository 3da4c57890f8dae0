/*
 * Robolectric tests that start X3DGameActivity and check what it tells the game script, how
 * CallPlatformFunc answers by name, when the splash dialog may close and how the notch length is
 * read. heard() reads back the "Unity" log lines that UnityPlayer.UnitySendMessage writes, so
 * every assertion about the game goes through the log. start() clears BackDialog's static instance
 * before building the activity, and VoiceVideoTest reuses both helpers.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.obvifen.base_lib.NotchSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, the platform-function bridge and the notch length.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** What the game script heard, one "UnitySendMessage <object> <method> <message>" each. */
    static List<String> heard() {
        List<String> lines = new ArrayList<>();
        // Entries come back in the order they were logged, so equality checks on this list also
        // check the order of messages.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Starts the game as a new process would, with no splash fragment left from an earlier test. */
    static X3DGameActivity start() {
        try {
            // The field is static, so it is read and written with a null target; setAccessible
            // lets reflection write it whatever its declared access.
            Field instance = BackDialog.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at once instead of starting with stale
            // splash state.
            throw new AssertionError(e);
        }
        // setup() runs create, start, postCreate, resume and makes the activity visible, which is
        // why OnStart and OnResume are both expected afterwards.
        X3DGameActivity game = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        // Runs work that startup posted to the main looper, so the splash and the receivers exist
        // before any assertion.
        ShadowLooper.idleMainLooper();
        return game;
    }

    @Test
    public void startTellsTheGameAndStartsTheSdkSplashAndBattery() {
        X3DGameActivity game = start();
        // Exactly two messages, in this order; the message part is empty, so each line ends in a
        // space.
        assertEquals(List.of("UnitySendMessage GameMain OnStart ", "UnitySendMessage GameMain OnResume "), heard());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue(splash.findViewById(game.getResources().getIdentifier("qd_iv_splash", "id", game.getPackageName())) != null);
        // PlatformSdk was created: its init read the app id without the prefix and registered its functions.
        assertTrue(ShadowLog.getLogsForTag("x3dgame").stream().anyMatch(l -> l.msg.equals("CommonSDK_AppID : t10local")));
        // The call itself returns an empty string; the answer goes to the game as CallScriptFunc
        // JSON naming the callback passed as the third argument, with "false" because
        // ComSDKPlatform's check returns false.
        assertEquals("", game.CallPlatformFunc("isShowSponsorshipGiftForElang", "", "giftCallback"));
        assertTrue(heard().contains("UnitySendMessage GameMain CallScriptFunc {\"func\":\"giftCallback\",\"param\":\"false\"}"));
        // The battery receiver registered in onResume keeps the level the game reads.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 60));
        // Delivers the sticky broadcast to the receiver before the level is read.
        ShadowLooper.idleMainLooper();
        // Level 30 out of scale 60 is reported as the percentage 30 * 100 / 60 = 50.
        assertEquals(50, game.GetBatteryLevel());
        game.onPause();
        assertTrue(heard().contains("UnitySendMessage GameMain OnPause "));
    }

    @Test
    public void platformFunctionsAnswerByName() {
        X3DGameActivity game = start();
        assertEquals("x3dgame.V1.version: 123516, base_lib.version: 10", game.CallPlatformFunc("BaseLibVersion", "", ""));
        assertEquals("portrait", game.CallPlatformFunc("GetOrientation", "", ""));
        assertEquals("1", game.CallPlatformFunc("GetVersionCode", "", ""));
        assertEquals("1.0.0", game.CallPlatformFunc("GetVersion", "", ""));
        // The name is used as it stands; with a default of 255 the call answers "yes".
        assertEquals("yes", game.CallPlatformFunc("SetDefaultLigt", "{\"defaultl\":255}", ""));
        game.CallPlatformFunc("SetLight", "", "");
        // SetLight changes the window on the main looper, so the brightness is only visible after
        // idling.
        ShadowLooper.idleMainLooper();
        assertEquals(0.3f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        // A service class that is not running answers "false".
        assertEquals("false", game.CallPlatformFunc("PushServiceIsWork", "com.example.PushService", ""));
        // An unknown name answers null, not an empty string.
        assertNull(game.CallPlatformFunc("NoSuchName", "", ""));
    }

    @Test
    public void splashClosesOnlyWhenAllowedAndFinished() throws Exception {
        start();
        Dialog splash = ShadowDialog.getLatestDialog();
        // Waits twice the splash's own show time; the splash must still be showing afterwards, so
        // time alone never closes it.
        Thread.sleep(BackDialog.SINGLE_SPLASH_SHOW_TIME * 2);
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isShowing());
        // Closing goes through the PlatformInterfaceManager singleton, not the activity, and only
        // this call hides the dialog.
        PlatformInterfaceManager.Instance().CallPlatformFunc("CloseSplashDialog", "", "");
        ShadowLooper.idleMainLooper();
        assertFalse(splash.isShowing());
    }

    /** A screen with an 80-pixel notch at the top, which Robolectric's windows don't report. */
    @Implements(WindowInsets.class)
    public static class ShadowNotchedInsets {
        @Implementation
        protected DisplayCutout getDisplayCutout() {
            // Top safe inset of 80 is what GetNotchLength reports; the 280 by 80 rect is the top
            // bound, and the null sides have no cutout.
            return new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        }
    }

    @Test
    @Config(shadows = ShadowNotchedInsets.class)
    public void notchLengthComesFromTheDisplayCutout() {
        X3DGameActivity game = start();
        // The length comes back as a float printed as text, hence "80.0".
        assertEquals("80.0", game.CallPlatformFunc("GetNotchLength", "", ""));
        // Only the cutout mode changes; the window keeps the attributes it already has.
        game.CallPlatformFunc("SetLight", "", "");
        ShadowLooper.idleMainLooper();
        float light = game.getWindow().getAttributes().screenBrightness;
        assertTrue(light > 0);
        // An empty callback is enough here; the test only looks at the window attributes
        // afterwards.
        NotchSupport.getInstance().notchsupport(game, game.getWindow(), length -> { });
        assertEquals(light, game.getWindow().getAttributes().screenBrightness, 0.001f);
        // 1 is LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, so content may extend into the notch
        // area.
        assertEquals(1, game.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
