/*
 * Shows a full-screen dialog that steps through up to five splash images and stays open until the
 * image sequence has ended and the host has allowed it to close. onCreate and onCreateView resolve
 * the style and layout by name in the package passed as the "packname" argument. startSplash then
 * loads the images and runs a Timer whose ticks either set the next image on the UI thread or mark
 * the sequence finished. The two flags meet in closeIfAllowed, and both close paths clear the
 * static instance so the next getInstance call builds a new dialog.
 */
package com.obvifen.x3dgame;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BackDialog extends DialogFragment {

    static final String TAG = BackDialog.class.getSimpleName();
    /**
     * Number of names loadAllSplashDrawable tries: "splash", then "splash1" through "splash4".
     */
    static final int MAX_SPLASH_SIZE = 5;
    /**
     * Timer period in milliseconds for each image: 1500 when there is one image, 3000 when there
     * are several.
     */
    static final int SINGLE_SPLASH_SHOW_TIME = 1500;
    static final int MULTI_SPLASH_SHOW_TIME = 1500 * 2;
    /**
     * Returned by every getInstance call until closeIfAllowed or forceClose sets it back to null.
     */
    private static BackDialog instance = null;
    /**
     * Index of the next image; it is read and advanced on the timer thread.
     */
    private int splashIndex = 0;
    private int showTime = SINGLE_SPLASH_SHOW_TIME;
    private Timer splashTimer = null;
    private TimerTask splashTask = null;
    private List<Drawable>splashDrawableList = null;

    // splash complete if allowCloseFlag and splashFinishedFlag are both true

    private Boolean allowCloseFlag = false;
    private Boolean splashFinishedFlag = false;
    /**
     * True when the layout has no qd_iv_splash view. In that case no timer runs,
     * splashFinishedFlag stays false, and only setAllowCloseFlag(true) closes the dialog, through
     * forceClose.
     */
    private boolean isAloneSplash = false;

    private BackDialog(){
        // private constructor
    }

    /**
     * Creates the dialog lazily without locking and returns the same object until a close resets
     * the field.
     */
    public static BackDialog getInstance(){
        if(instance == null){
            instance = new BackDialog();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: arguments holding a "packname" string must be set before the dialog is
        // shown. getIdentifier returns 0 when that package has no MyDialogStyle, and setStyle then
        // picks its default theme.
        String packageName = getArguments().getString("packname");
        int resourceStyle = getResources().getIdentifier("MyDialogStyle", "style", packageName);
        setStyle(DialogFragment.STYLE_NORMAL,
                resourceStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On Android 9 and later the window goes full screen and extends into the display cutout.
        // The decor view's existing system UI flags are ORed in so none of them are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getDialog().getWindow()
                    .getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(lp);
            flag |= getDialog().getWindow().getDecorView()
                    .getSystemUiVisibility();
            getDialog().getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        // The layout is looked up in the argument's package, while qd_iv_splash and the splash
        // drawables are looked up in the context's own package.
        String packageName = getArguments().getString("packname");
        int resourceLayout = getResources().getIdentifier("backgrounddialog", "layout", packageName);
        View view =  inflater.inflate(resourceLayout,null);
        // if splash control image is not in layout, show dialog window only
        try {
            // If findViewById finds no matching view it returns null, and that selects the
            // alone-splash path.
            ImageView splashControlView = view.findViewById(getViewId(getContext(), "qd_iv_splash"));
            if(splashControlView != null) {
                isAloneSplash = false;
                startSplash(getContext(), splashControlView);
            } else {
                isAloneSplash = true;
                // Inflates the same layout a second time and replaces the first view; no timer is
                // started on this path.
                view = onCreateViewForAloneSplash(inflater, container, savedInstanceState);
            }
        } catch (Exception e) {
            Log.e(TAG, "Show splash image error:" + e.getMessage());
            e.printStackTrace();
            // Any failure while starting the splash dismisses the dialog at once.
            forceClose();
        }
        return view;
    }

    /**
     * Repeats the window setup of onCreateView and inflates backgrounddialog without looking for
     * the splash view.
     */
    public View onCreateViewForAloneSplash(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int flag = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getDialog().getWindow()
                    .getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getDialog().getWindow().setAttributes(lp);
            flag |= getDialog().getWindow().getDecorView()
                    .getSystemUiVisibility();
            getDialog().getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        String packageName = getArguments().getString("packname");
        int resourceLayout = getResources().getIdentifier("backgrounddialog","layout", packageName);
        View view =  inflater.inflate(resourceLayout,null);
        return view;
    }


    private void startSplash(Context context, ImageView splashControlView)
    {
        Log.i(TAG, "Start show splash");
        loadAllSplashDrawable();
        // If no splash drawable is found, the dialog closes immediately and no timer is created.
        if(splashDrawableList.isEmpty())
        {
            Log.i(TAG, "SplashDrawableList is empty");
            forceClose();
            return;
        }

        // Resets the progress and both flags so a new run starts from the first image, neither
        // finished nor allowed to close.
        splashIndex = 0;
        allowCloseFlag = false;
        splashFinishedFlag = false;

        if(splashDrawableList.size() == 1) {
            showTime = SINGLE_SPLASH_SHOW_TIME;
        } else {
            showTime = MULTI_SPLASH_SHOW_TIME;
        }

        Log.i(TAG,"Splash showTime: " + showTime);

        splashTimer = new Timer();
        splashTask = new TimerTask(){
            @Override
            public void run() {
                updateSplashImageOrFinish(splashControlView);
            }
        };
        // The first tick runs at once and shows image 0, and each later tick comes showTime ms
        // after the previous one. Example: with two images the period is 3000 ms, so image 0
        // appears at 0 ms, image 1 at 3000 ms, and at 6000 ms the index equals the size and the
        // splash finishes.
        splashTimer.schedule(splashTask, 0, showTime);
    }

    // load all splash drawables at once
    private void loadAllSplashDrawable(){
        splashDrawableList = new ArrayList<>();
        for (int i = 0; i < MAX_SPLASH_SIZE; i++){
            String suffix = i == 0 ? "" : String.valueOf(i);
            int drawableId = getDrawableId(getContext(), "splash" + suffix);
            // getIdentifier returns 0 for a name that has no drawable, so gaps are skipped. With
            // only splash and splash3 present, the list holds those two images in that order.
            if (drawableId != 0) {
                // getDrawable(int, Theme) requires api 21
                Drawable imageDrawable = getResources().getDrawable(drawableId,null);
                splashDrawableList.add(imageDrawable);
            }
        }
        Log.i(TAG,"SplashDrawableList size: " + splashDrawableList.size());
    }

    private void updateSplashImageOrFinish(ImageView splashControlView){
        try {
            if (splashIndex < splashDrawableList.size()) {
                Log.i(TAG, "Prepare to show splash index: " + splashIndex);
                Drawable drawable = splashDrawableList.get(splashIndex);
                ++splashIndex;
                // Ticks run on the timer's own thread, so the image is set on the UI thread. The
                // Runnable uses the drawable fetched beforehand, because splashIndex has already
                // moved on by the time it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        splashControlView.setBackground(drawable);
                    }
                });
            } else { // no more splash image, close dialog
                // Reached on the tick after the last image, so the last image stays up for one
                // full period.
                onSplashFinished();
            }
        } catch (Exception e) {  // just close dialog if error happen
            // Any exception here, such as getActivity() returning null after the fragment has
            // detached, ends the splash through forceClose.
            Log.e(TAG, "UpdateSplashImageOrFinish error: " + e.getMessage());
            e.printStackTrace();
            forceClose();
        }
    }

    /**
     * Stops the timer so no further ticks arrive and records that the sequence has ended. The
     * dialog closes here only if closing was allowed earlier.
     */
    private synchronized void onSplashFinished(){
        Log.i(TAG, "OnSplashFinished");
        if(splashTask != null) {
            splashTimer.cancel();
        }
        splashTimer = null;
        splashTask = null;
        splashFinishedFlag = true;
        closeIfAllowed();
    }

    /**
     * Either call order works: whichever of this call and the end of the splash comes second
     * performs the dismissal. Both hold the dialog's lock, so the timer thread and the UI thread
     * see each other's flag.
     */
    public synchronized void setAllowCloseFlag(Boolean inputFlag) {
        // In alone-splash mode splashFinishedFlag never becomes true, so closeIfAllowed could
        // never dismiss the dialog. Passing false only stores the flag.
        if(isAloneSplash && inputFlag) {
            // is alone splash can close directly
            forceClose();
        } else {
            allowCloseFlag = inputFlag;
            Log.i(TAG, "Set allowCloseFlag: " + allowCloseFlag);
            closeIfAllowed();
        }
    }

    /**
     * Dismisses only when both flags are true. The state-loss variant still dismisses after the
     * activity has saved its state.
     */
    private void closeIfAllowed(){
        if(allowCloseFlag && splashFinishedFlag){
            dismissAllowingStateLoss();
            instance = null;
            Log.i(TAG,"Splash closed");
        }
    }

    /**
     * Ignores the flags: it stops any timer, sets both flags as a normal close would, dismisses
     * the dialog and clears the shared instance.
     */
    private void forceClose(){
        if(splashTask != null) {
            splashTimer.cancel();
        }
        splashTimer = null;
        splashTask = null;
        splashFinishedFlag = true;
        allowCloseFlag = true;
        dismissAllowingStateLoss();
        instance = null;
        Log.i(TAG, "Force close");
    }

    /**
     * Resolves an id by name in the context's package; the result is 0 when no such id exists.
     */
    private int getViewId(Context context, String name){
        return context.getResources().getIdentifier(name,"id",context.getPackageName());
    }

    private int getDrawableId(Context context, String name){
        return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
    }
}
