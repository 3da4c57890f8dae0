/*
 * Exercises platform services the activity offers the game, each checked through Robolectric
 * shadows instead of the real system: delayed and immediate local notifications via AlarmManager
 * and NotificationManager, a URL opened in WebViewHelper or handed to a viewer, the soft-keyboard
 * input dialog with its text, limits and height, and the crash handler that writes a log before
 * passing the exception on. Small helpers fetch the shadowed services. input() reads the EditText
 * focused in the latest dialog, so it must be called after the main looper has run the
 * showSoftInput work.
 */
package com.obvifen.x3dgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.InsetsController;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import com.obvifen.base_lib.WebViewHelper;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Local notifications, browser, soft keyboard, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class NotifyBrowserKeyboardCrashTest {

    /**
     * Shadow of the alarm service, used to inspect and fire scheduled alarms.
     */
    private static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Lists every notification posted so far through the shadowed manager.
     */
    private static List<Notification> posted(Context c) {
        return shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Tells whether the shadowed input method manager currently shows the keyboard.
     */
    private static boolean imeShown(Context c) {
        return shadowOf((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    private static EditText input() {
        // Casts the focused view of the most recent dialog, so it relies on showSoftInput having
        // focused its EditText.
        Dialog d = ShadowDialog.getLatestDialog();
        return (EditText) d.getCurrentFocus();
    }

    @Test
    public void scheduledNotificationFiresAndAllAreCancelled() {
        X3DGameActivity a = StartTest.start();
        long now = System.currentTimeMillis();
        // The second argument is a delay in minutes: 5 gives a trigger about 300000 ms after now,
        // which is checked within 5 seconds.
        a.scheduleNotification(1, 5, "Energy", "Full again", 0);
        a.scheduleNotification(2, 60, "Gift", "Come back", 0);
        ShadowAlarmManager alarms = alarms(a);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The next alarm is the earliest one, so it is the 5-minute Energy alarm and not the
        // 60-minute Gift alarm.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        // The window must be exact, not inexact or batched.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, next.getWindowLengthMs());
        assertEquals(now + 300_000, next.getTriggerAtMs(), 5_000);

        // Firing delivers the alarm's broadcast, and idling the main looper lets the receiver post
        // the notification.
        alarms.fireAlarm(next);
        ShadowLooper.idleMainLooper();
        assertEquals(1, posted(a).size());
        Notification n = posted(a).get(0);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification must use the GamesInformation channel.
        assertEquals("GamesInformation", n.getChannelId());

        a.unscheduleAllNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void notificationWithoutDelayPostsAtOnceAndCodesRestartAfterCancel() {
        X3DGameActivity a = StartTest.start();
        // A zero delay posts the notification directly and schedules no alarm.
        a.scheduleNotification(1, 0, "Now", "At once", 0);
        assertTrue(alarms(a).getScheduledAlarms().isEmpty());
        assertEquals("Now", posted(a).get(0).extras.getString(Notification.EXTRA_TITLE));

        // after cancelling all, the stored counter starts again and new alarms stay cancellable
        a.scheduleNotification(1, 5, "A", "a", 0);
        a.unscheduleAllNotifications();
        a.scheduleNotification(2, 5, "B", "b", 0);
        // Only B is left scheduled, and unscheduling id 2 must still find it after the counter has
        // restarted.
        assertEquals(1, alarms(a).getScheduledAlarms().size());
        a.unscheduleNotification(2);
        assertTrue(alarms(a).getScheduledAlarms().isEmpty());
    }

    @Test
    public void browserShowsTheUrlAndOpenLinkViewsIt() {
        X3DGameActivity a = StartTest.start();
        String url = "https://example.invalid/page";
        a.OpenBowser(url);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewHelper.class.getName(), started.getComponent().getClassName());
        // The URL reaches WebViewHelper as the url extra of the started intent.
        assertEquals(url, started.getStringExtra("url"));

        // Starting WebViewHelper from the captured intent checks that it loads that URL into its
        // webview with JavaScript enabled. The view id is looked up by name through resources.
        WebViewHelper web = Robolectric.buildActivity(WebViewHelper.class, started).setup().get();
        WebView view = web.findViewById(web.getResources().getIdentifier("webview", "id", web.getPackageName()));
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        // openLink does not use the in-app browser. It hands the URL to an ACTION_VIEW intent.
        a.openLink(url);
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url, link.getDataString());
    }

    /** Plays the window manager's part: the shown keyboard covers the bottom of the window. */
    private static void keyboardCovers(View root, int height) {
        // Copies the window's current insets, adds a visible IME source covering the bottom height
        // pixels, and feeds the result to the controller as if the system had sent it.
        InsetsController controller = root.getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(controller.getState(), true);
        state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
                .setFrame(0, root.getHeight() - height, root.getWidth(), root.getHeight()).setVisible(true);
        controller.onStateChanged(state);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void softInputShowsKeepsTextReportsHeightAndCloses() {
        X3DGameActivity a = StartTest.start();
        // With these options the box is a single-line TYPE_CLASS_TEXT field showing the text abc
        // and the hint name.
        a.showSoftInput("abc", 10, true, false, false, false, "name", 0);
        ShadowLooper.idleMainLooper();
        EditText edit = input();
        assertEquals("abc", edit.getText().toString());
        assertEquals("name", edit.getHint().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        assertEquals(1, edit.getMaxLines());
        assertTrue(imeShown(a));
        assertTrue(a.qdkeyboardIsActive());
        // Robolectric's keyboard takes no room until the window is told it covers some
        assertEquals(0, a.qdKeyboardGetHeight());
        keyboardCovers(a.getWindow().getDecorView(), 200);
        // Once 200 pixels of IME inset reach the window, the reported height matches them exactly.
        assertEquals(200, a.qdKeyboardGetHeight());

        a.qdkeyboardSetText("hello");
        ShadowLooper.idleMainLooper();
        assertEquals("hello", a.qdkeyboardGetText());

        // Deactivating hides the keyboard and the reported height falls back to 0.
        a.qdkeyboardSetActive(false);
        ShadowLooper.idleMainLooper();
        assertFalse(a.qdkeyboardIsActive());
        assertFalse(imeShown(a));
        assertEquals(0, a.qdKeyboardGetHeight());
    }

    @Test
    public void softInputOptionsLimitAndReopen() {
        X3DGameActivity a = StartTest.start();
        // With these options the box is a numeric password field, and the limit of 4 cuts the set
        // text 123456 to 1234.
        a.showSoftInput("", 4, false, true, false, false, "", 4);
        ShadowLooper.idleMainLooper();
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, input().getInputType());
        a.qdkeyboardSetText("123456");
        ShadowLooper.idleMainLooper();
        assertEquals("1234", a.qdkeyboardGetText());

        // set inactive, then active again: the same box comes back with its text
        a.qdkeyboardSetActive(false);
        ShadowLooper.idleMainLooper();
        a.qdkeyboardSetActive(true);
        ShadowLooper.idleMainLooper();
        assertTrue(a.qdkeyboardIsActive());
        assertTrue(imeShown(a));
        assertEquals("1234", a.qdkeyboardGetText());

        // a new input replaces the old one; multi-line only when not single-line
        Dialog first = ShadowDialog.getLatestDialog();
        // A second showSoftInput dismisses the first dialog. This option set gives multi-line text
        // with sentence capitals.
        a.showSoftInput("x", 0, false, false, true, true, "", 0);
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                input().getInputType());
        assertEquals("x", a.qdkeyboardGetText());
    }

    @Test
    public void uncaughtExceptionIsRecordedThenPassedOn() throws Exception {
        // The test's own default handler stands in as the one the activity's handler should pass
        // on to. The previous handler is restored in finally.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            X3DGameActivity a = StartTest.start();
            // The assertions below then require exactly one pass-on and exactly one crash file,
            // despite two starts.
            StartTest.start(); // a re-created activity must not make the handler pass on to itself
            RuntimeException boom = new RuntimeException("boom");
            Thread worker = new Thread(() -> {
                throw boom;
            }, "worker");
            worker.start();
            worker.join();

            // The same throwable must be passed on exactly once.
            assertEquals(List.of(boom), passedOn);
            // The crash log is a single file in files/crash. It names the thread and the device
            // and holds the stack trace, which includes this test class.
            File[] files = new File(a.getFilesDir(), "crash").listFiles();
            assertEquals(1, files.length);
            String log = new String(Files.readAllBytes(files[0].toPath()));
            assertTrue(log, log.contains("thread: worker") && log.contains("device: ")
                    && log.contains("java.lang.RuntimeException: boom") && log.contains("NotifyBrowserKeyboardCrashTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
