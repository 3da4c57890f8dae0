/*
 * Installs a process-wide uncaught-exception handler that writes a crash report file and then
 * passes the exception on. init must run before any crash. It stores the application context,
 * which uncaughtException needs for getFilesDir, and it keeps the handler that was the default
 * before. The singleton is created eagerly, so getInstance never returns null.
 */
package com.obvifen.base_lib.log.logcat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records an uncaught exception (time, device, stack trace) to crash/crash-<time>.log in the
 * app's files folder, then hands it to the handler that was there before.
 */
public class QdLogcatCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "QdLogcatCrashHandler";
    private static final QdLogcatCrashHandler sInstance = new QdLogcatCrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static QdLogcatCrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init: without this check the handler would store itself as the
        // previous one, and on a crash it would call itself over and over.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The timestamp has one-second resolution, so two crashes in the same second share a file
        // name, and the later FileWriter, which does not append, overwrites the earlier report.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File dir = new File(mContext.getFilesDir(), "crash");
        dir.mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")))) {
            writer.println("time: " + time);
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            // A failed write is only logged, so the previous handler still receives the exception.
            Log.e(TAG, "write crash file failed: " + e);
        }
        // When no handler was set before init, nothing runs after the file is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
