/*
 * Replays a text file of calls against X3DGameActivity under Robolectric and prints the outcome of
 * each call. play() first prepares the device state (settings, battery, storage, memory and a
 * package list) and builds the activity. It then reads each non-blank, non-# line and splits it
 * into words. hostWord handles host actions such as back, click, grant and answer; any other line
 * becomes a reflective call to a same-named activity method through call and convert. After every
 * line, report() idles the looper and prints new dialogs, tagged log lines, notifications, toasts
 * and started activities. Index counters and identity maps make sure each of these is printed only
 * once. Pending permission and for-result requests persist between lines, so later grant or answer
 * lines can reply to them.
 */
package com.obvifen.x3dgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * The host: starts X3DGameActivity under Robolectric and plays the game script's part from the
 * calls file given with -Dcalls (see README). Run with: mvn -q test -Dtest=Play -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.DevicePlayer.class)
public class Play {

    /** A device's player reads the video's size (here 1280x720) and reports it as preparation ends. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Robolectric injects the MediaPlayer that this shadow belongs to; it is needed to read
         * its listener field and to pass it to callbacks.
         */
        @RealObject
        private MediaPlayer player;

        @Implementation
        @Override
        protected int getVideoWidth() {
            return 1280;
        }

        @Implementation
        @Override
        protected int getVideoHeight() {
            return 720;
        }

        @Override
        public void invokePreparedListener() {
            // The listener is read by field name because MediaPlayer offers no getter for it.
            // Firing it before super means the size is known by the time the prepared listener
            // runs.
            MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
            if (size != null) {
                // Reports 1280x720 through the overridden getters.
                size.onVideoSizeChanged(player, getVideoWidth(), getVideoHeight());
            }
            super.invokePreparedListener();
        }
    }

    /**
     * Index 0 is always the game; activities launched later are appended, and the last entry
     * counts as the top.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Permission requests already replied to. Keys are compared by identity, so an unchanged last
     * request is not answered twice.
     */
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    /**
     * The activity that most recently started another for a result; an answer line replies to it
     * and then sets it back to null.
     */
    private Activity resultOwner;
    private Intent resultRequest;
    /**
     * The dialog printed most recently, so the same showing dialog is not printed again.
     */
    private Dialog lastDialog;
    /**
     * The number of toasts already reported.
     */
    private int toasts;
    /**
     * Position in ShadowLog's list of the next entry to check; it carries over between reports, so
     * each line is printed once.
     */
    private int logs;
    /**
     * Notifications already printed, keyed by identity.
     */
    private final Map<Object, Boolean> notified = new IdentityHashMap<>();
    /** The stand-ins' and the network helper's log tags, whose lines are printed too. */
    private static final List<String> TAGS = Arrays.asList("QCentroSDK", "CommonSdkFactory", "ComSDKPlatform", "DoNetRequest", "ScreenCapture");

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        // Without a calls file there is nothing to replay.
        if (calls == null || calls.isEmpty()) {
            throw new IllegalArgumentException("give the calls file with -Dcalls=FILE");
        }
        String obb = System.getProperty("obb");
        // An optional obb file replaces whatever sits at the path obbHelper returns for the
        // application.
        if (obb != null && !obb.isEmpty()) {
            Files.copy(new File(obb).toPath(), new File(obbHelper.GetObbPath(RuntimeEnvironment.getApplication())).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The device can play any media file: one second long, prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The device state is set before the activity is built, so the activity sees it during
        // setup.
        device();
        X3DGameActivity game = Robolectric.buildActivity(X3DGameActivity.class).setup().get();
        activities.add(game);
        // The first report shows what startup alone produced.
        report();
        for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            List<String> words = split(line.trim());
            try {
                String result = hostWord(game, words);
                // A non-null result from hostWord means the line was a host action; otherwise the
                // line is run as a game method and its return value is formatted.
                System.out.println(line.trim() + " -> " + (result != null ? result : format(call(game, words))));
            } catch (InvocationTargetException e) {
                // Unwraps the reflective wrapper, so the message shows the method's own exception.
                System.out.println(line.trim() + " -> exception: " + e.getCause());
            } catch (Exception e) {
                System.out.println(line.trim() + " -> exception: " + e);
            }
            // Reports run even after a failed line, because that line may still have shown or
            // posted something.
            report();
        }
    }

    /** What every device has: settings, a battery, mounted storage with free space, free memory, its package list. */
    private void device() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        // %016x pads the random long to 16 hex digits, and a new value is drawn on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
        battery(100);
        File storage = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // StatFs counts blocks of 4096 bytes, derived from the host disk; for example, 1 GiB free
        // gives 262144 free blocks.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096), (int) (storage.getFreeSpace() / 4096),
                (int) (storage.getUsableSpace() / 4096));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The memory figures come from the host machine through the JDK's OperatingSystemMXBean.
        OperatingSystemMXBean host = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        memory.totalMem = host.getTotalMemorySize();
        memory.availMem = host.getFreeMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        writePackages();
    }

    private static void battery(int percent) {
        // A sticky broadcast is delivered at once to receivers registered later; a level over a
        // scale of 100 reads as a percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** Writes the installed packages where the pm stand-in lists them from (DEVICE_PACKAGES, set by the pom). */
    private static void writePackages() throws Exception {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        // The DEVICE_PACKAGES environment variable must be set. The file is rewritten whole on
        // every call, so an install line shows up in it immediately.
        File list = new File(System.getenv("DEVICE_PACKAGES"));
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), names, StandardCharsets.UTF_8);
    }

    /** Does what Android or the player would; null when the line is a game call instead. */
    private String hostWord(X3DGameActivity game, List<String> words) throws Exception {
        // The argument is the empty string when the line has only one word.
        String arg = words.size() > 1 ? words.get(1) : "";
        switch (words.get(0)) {
            case "back":
                return String.valueOf(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            case "click":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
                    return "no dialog shown";
                }
                // Any argument other than "positive" selects the negative button.
                Button button = ((AlertDialog) dialog).getButton(arg.equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                // performClick returns false when the button has no click handling, which is then
                // reported as a missing button.
                return button != null && button.performClick() ? "clicked " + button.getText() : "no " + arg + " button";
            case "grant":
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(arg);
                // Searches from the newest activity down for an unanswered last request that
                // includes the permission. Each result comes from checkSelfPermission, so
                // permissions in the same request that are not yet granted are reported as denied.
                for (int i = activities.size() - 1; i >= 0; i--) {
                    Activity activity = activities.get(i);
                    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                    if (request != null && !answered.containsKey(request) && Arrays.asList(request.requestedPermissions).contains(arg)) {
                        answered.put(request, true);
                        int[] results = new int[request.requestedPermissions.length];
                        for (int j = 0; j < results.length; j++) {
                            results[j] = activity.checkSelfPermission(request.requestedPermissions[j]);
                        }
                        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                        return "granted, request " + request.requestCode + " answered";
                    }
                }
                // No matching request was waiting, so only the grant itself took effect.
                return "granted";
            case "answer":
                if (resultOwner == null) {
                    return "nothing asked for a result";
                }
                // "answer ok PATH" returns a file URI and needs the third word. Any other argument
                // cancels and sends no data.
                Intent data = arg.equals("ok") ? new Intent().setData(Uri.fromFile(new File(words.get(2)))) : null;
                shadowOf(resultOwner).receiveResult(resultRequest, arg.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                resultOwner = null;
                return "answered " + arg;
            case "alarm":
                ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
                ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
                if (alarm == null) {
                    return "no alarm set";
                }
                // Advances the looper by the time left until the alarm is due (never negative), so
                // delayed tasks run before the alarm fires.
                ShadowLooper.idleMainLooper(Math.max(0, alarm.triggerAtTime - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                alarms.fireAlarm(alarm);
                return "fired alarm due at " + alarm.triggerAtTime;
            case "wait":
                long ms = Long.parseLong(arg);
                // Sleeps for real time as well as advancing the looper, so code that reads the
                // system clock also sees the time pass.
                Thread.sleep(ms);
                ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
                return "waited " + arg + " ms";
            case "battery":
                battery(Integer.parseInt(arg));
                return "battery at " + arg + "%";
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = arg;
                shadowOf(game.getPackageManager()).installPackage(info);
                writePackages();
                return "installed " + arg;
            case "static":
                // The form is "static Class.FIELD value". The class is looked up first in the game
                // package and then in base_lib; getField finds only public fields.
                int dot = arg.lastIndexOf('.');
                String name = arg.substring(0, dot);
                Class<?> type;
                try {
                    type = Class.forName("com.obvifen.x3dgame." + name);
                } catch (ClassNotFoundException e) {
                    type = Class.forName("com.obvifen.base_lib." + name);
                }
                Field field = type.getField(arg.substring(dot + 1));
                field.set(null, convert(field.getType(), words.get(2), game));
                return arg + " = " + field.get(null);
            default:
                return null;
        }
    }

    /** Calls the X3DGameActivity method the line names, converting the arguments to its parameter types. */
    private Object call(X3DGameActivity game, List<String> words) throws Exception {
        // Takes the first non-private method whose name and argument count match. For overloads
        // with the same count, the choice follows getDeclaredMethods order, which is unspecified.
        for (Method method : X3DGameActivity.class.getDeclaredMethods()) {
            if (!method.getName().equals(words.get(0)) || method.getParameterCount() != words.size() - 1
                    || Modifier.isPrivate(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = convert(types[i], words.get(i + 1), game);
            }
            // Needed for protected and package-private methods.
            method.setAccessible(true);
            Object result = method.invoke(game, args);
            // "void" lets the printout tell a void method apart from one that returned null.
            return method.getReturnType() == void.class ? "void" : result;
        }
        throw new NoSuchMethodException(words.get(0) + " with " + (words.size() - 1) + " arguments");
    }

    /** Converts a word to an int, long, float, boolean, the game as Context, or keeps it as String. */
    private static Object convert(Class<?> type, String word, X3DGameActivity game) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == long.class) {
            return Long.parseLong(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        } else if (type == Context.class) {
            return game;
        }
        // Any other parameter type receives the word as a String.
        return word;
    }

    /** Runs the main looper until idle, then prints the new dialog, toast and started activities. */
    private void report() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that differs from the last one printed is reported.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("  dialog: " + describe(dialog));
            createSurfaces(dialog.getWindow().getDecorView());
            // Creating surfaces may post more work, so the looper is idled again.
            ShadowLooper.idleMainLooper();
        }
        List<ShadowLog.LogItem> items = ShadowLog.getLogs();
        for (; logs < items.size(); logs++) {
            if (TAGS.contains(items.get(logs).tag)) {
                System.out.println("  log: " + items.get(logs).tag + ": " + items.get(logs).msg);
            }
        }
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification notification : posted) {
            // put returns the previous value, so a non-null result means the notification was
            // printed before.
            if (notified.put(notification, true) != null) {
                continue;
            }
            Bundle extras = notification.extras;
            System.out.println("  notification: title=\"" + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" text=\"" + extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        // Only the latest toast's text is printed, even when several were shown since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The game at index 0 is kept even while it finishes; finished activities launched later
        // are dropped, so the top is always still alive.
        activities.subList(1, activities.size()).removeIf(Activity::isFinishing);
        Activity top = activities.get(activities.size() - 1);
        ShadowActivity.IntentForResult forResult;
        // Drains the for-result queue; when several are queued, the last one becomes the pending
        // request.
        while ((forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
            resultOwner = top;
            resultRequest = forResult.intent;
        }
        Intent started;
        boolean launched = false;
        // Drains the application's started-activity queue, printing each intent and creating the
        // ones launch accepts.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: " + describe(started));
            launched |= launch(started);
        }
        if (launched) {
            // A newly created activity may show or start things itself, so the report runs again
            // until no launch happens.
            report();
        }
    }

    /** Creates the project's own activities (but the game's) as Android would; true when one was. */
    private boolean launch(Intent intent) {
        // Implicit intents and the game itself are printed but never created.
        if (intent.getComponent() == null || intent.getComponent().getClassName().equals(X3DGameActivity.class.getName())) {
            return false;
        }
        try {
            // This throws NameNotFoundException for activities that are not declared, so only
            // declared classes are built.
            RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(type, intent).setup().get());
            return true;
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            return false;
        }
    }

    /** Android creates the surface of each SurfaceView shown; Robolectric does not. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            // Each registered callback receives surfaceCreated, as Android would do when the view
            // is shown; ViewGroups are searched recursively.
            for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(((SurfaceView) view).getHolder());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String describe(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) {
            return "title=\"" + shadowOf(dialog).getTitle() + "\"";
        }
        AlertDialog alert = (AlertDialog) dialog;
        List<String> buttons = new ArrayList<>();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = alert.getButton(which);
            // Buttons without text are left out of the list.
            if (button != null && button.getText().length() > 0) {
                buttons.add(button.getText().toString());
            }
        }
        return "title=\"" + shadowOf(alert).getTitle() + "\" message=\"" + shadowOf(alert).getMessage() + "\" buttons=" + buttons;
    }

    private static String describe(Intent intent) {
        // Shows the component class for explicit intents and the action otherwise.
        StringBuilder sb = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            sb.append(" data=").append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(" extras={");
            // Sorting the keys keeps the output stable; the trailing ", " is cut after the loop.
            for (String key : new TreeSet<>(extras.keySet())) {
                sb.append(key).append('=').append(format(extras.get(key))).append(", ");
            }
            sb.setLength(sb.length() - 2);
            sb.append('}');
        }
        return sb.toString();
    }

    private static String format(Object value) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // Byte arrays are shown with their length and their text decoded as UTF-8.
            return bytes.length + " bytes \"" + new String(bytes, StandardCharsets.UTF_8) + "\"";
        }
        if (value instanceof Object[]) {
            return Arrays.toString((Object[]) value);
        }
        return String.valueOf(value);
    }

    /**
     * Splits on spaces; a word opening with a double quote may hold spaces and loses its quotes ("" is
     * an empty word). Quotes inside a word are kept, and spaces between them stay in the word, as in JSON.
     */
    static List<String> split(String line) {
        // Trace for f "a b" {"k":"v w"}: the first quote opens a stripped word that ends at the
        // next quote, giving "a b". In the third word, the quotes are kept and toggle quoted, so
        // the space inside is kept too, giving {"k":"v w"}. An opening "" yields an empty word.
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        boolean opened = false;
        for (char c : line.toCharArray()) {
            if (c == '"' && word == null) {
                word = new StringBuilder();
                quoted = opened = true;
            } else if (c == '"' && opened) {
                quoted = opened = false;
            } else if (c == '"') {
                quoted = !quoted;
                word.append(c);
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                }
                word = null;
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
