/*
 * Measures the display cutout and reports its size through
 * NotchSupportCallback.cutoutLengthAndroidP, after switching the window to fullscreen. On API 28
 * and above it sets the window's cutout mode and fullscreen flags. It then posts a task to the
 * decor view that reads the first cutout bounding rect through invokeMethod and reports that
 * rect's height. Below 28 it picks a probe from Build.BRAND: hasNotchInScreenEMUI with
 * getNotchSizeEMUI, getNotchMIUI with a dimen resource, a package feature, or hasNotchAtVivo with
 * dp2px. It then reports synchronously, with 0 when nothing matches. The reflective helpers turn
 * lookup and invocation failures into a default value.
 */
package com.obvifen.base_lib;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class NotchSupport {

    private static final String TAG = "[Base]NotchSupport";

    /**
     * Returns the one shared instance; the holder class is initialised, and the instance built, on
     * the first call.
     */
    public static NotchSupport getInstance() {
        return NotchSupportHolder.instance;
    }

    private static class NotchSupportHolder {
        private static NotchSupport instance = new NotchSupport();
    }

    /**
     * On API 28 and above the callback runs later, from a task posted to the decor view, and only
     * when at least one cutout rect is reported. Below 28 it runs once, before this method
     * returns.
     */
    public void notchsupport(final Context context, Window window, NotchSupportCallback notchSupportCallback) {

        // Stays 0 unless a brand branch below detects a notch; the API 28 path never reads it.
        float cutoutLength = 0.0F;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            QLog.Log(TAG, "build version >= 28");
            try {
                // The cutout field is looked up and written by reflection. A missing class or
                // field lands in the catches below, which also skips the system UI flags.
                Class clazz = Class.forName("android.view.WindowManager$LayoutParams");
                Field layoutInDisplayCutoutModeField = clazz.getField("layoutInDisplayCutoutMode");
                Object layoutParams = window.getAttributes();
                //LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES允许内容延伸到刘海区域（短边）。
                layoutInDisplayCutoutModeField.set(layoutParams, 1);// LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // Writing the field only changes the params object returned by getAttributes;
                // setAttributes is what applies it to the window.
                window.setAttributes((WindowManager.LayoutParams) layoutParams);
                View decorView = window.getDecorView();
                // Hides both the navigation bar and the status bar, and lays content out as if
                // neither were present.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            //全屏显示
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //半透明导航栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Measurement starts only after the fullscreen and cutout settings are in place. The
            // return keeps the brand probes below from also reporting.
            getCutoutLengthAndroidP(context, window, notchSupportCallback);
            return;
        }

        QLog.Log(TAG, "build version < 28");
        // Lowercasing makes the brand match case-insensitive. Any brand not listed keeps brandIndex at -1
        // and reports 0.
        String brand = Build.BRAND.toLowerCase();
        int brandIndex = -1;
        switch (brand) {
            case "huawei":
                brandIndex = 0;
                break;
            case "xiaomi":
                brandIndex = 1;
                break;
            case "oppo":
                brandIndex = 2;
                break;
            case "vivo":
                brandIndex = 3;
                break;
            default:
                break;
        }
        // Reports the first element of the size array, which stays 0 if the size lookup fails.
        if (brandIndex == 0) {
            if (hasNotchInScreenEMUI(context)) {
                cutoutLength = getNotchSizeEMUI(context)[0];
            }

        } else if (brandIndex == 1) {
            // Only a property value of exactly 1 counts as a notch; an unset property yields the
            // default 0. The length then comes from a framework dimen resource and stays 0 when
            // getIdentifier finds no such id and returns 0.
            if (getNotchMIUI("ro.miui.notch", 0) == 1) {
                int notchWidthId = context.getResources().getIdentifier("notch_width", "dimen", "android");
                if (notchWidthId > 0) {
                    cutoutLength = context.getResources().getDimensionPixelSize(notchWidthId);
                }
            }

        } else if (brandIndex == 2) {
            // A device that advertises this package feature gets the fixed value 324 rather than a
            // measured size.
            if (context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                cutoutLength = 324.0F;
            }

        } else if (brandIndex == 3 && hasNotchAtVivo(context)) {
            // The fixed 100 dp is converted with the current screen density, as traced in dp2px.
            cutoutLength = dp2px(context, 100.0F);
        }

        // Pre-28 devices get exactly one callback, carrying 0 for unlisted brands or when the
        // probe finds no notch.
        notchSupportCallback.cutoutLengthAndroidP(cutoutLength);
    }

    /**
     * Looks up a public method by name and parameter types, calls it on object, and returns its
     * result. It returns null when the class or method is missing, access fails, the arguments do
     * not fit or the method throws. A null values array is accepted for methods without
     * parameters.
     */
    public Object invokeMethod(String className, String methodName, Object object, Class[] classes, Object[] values) {
        Object result = null;
        try {
            Method method = Class.forName(className).getMethod(methodName, classes);
            result = method.invoke(object, values);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 是否刘海屏显示
     */
    public boolean hasNotchInScreenEMUI(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object is passed as receiver, which Method.invoke ignores for a static
            // method. Because finally returns, any throwable, including a failed cast, ends with
            // the default false.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            QLog.Log(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            QLog.Log(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            QLog.Log(TAG, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度
     * int[1]值为刘海高度
     */
    public int[] getNotchSizeEMUI(Context context) {
        // Starts as zeros, so a failed lookup or call gives the caller width 0.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            QLog.Log(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            QLog.Log(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            QLog.Log(TAG, "getNotchSize Exception");
        } finally {
            return ret;
        }
    }


    /**
     * Reads an integer system property through SystemProperties.getInt by reflection. It returns
     * def when the property is unset or when the reflection throws.
     */
    public int getNotchMIUI(String key, int def) {
        int ret = def;
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("getInt", String.class, int.class);
            ret = (int) method.invoke(null, key, def);
        } catch (Exception e) {
            QLog.Log(TAG, "Platform error: " + e.toString());
        }
        return ret;
    }


    public boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // The flag 0x00000020 is passed to isFeatureSupport as given. As in the other probes,
            // any failure leaves false.
            ret = (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (ClassNotFoundException e) {
            QLog.Log(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            QLog.Log(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            QLog.Log(TAG, "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }


    /**
     * dp转px
     */
    private int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel instead of
        // truncating: 100 dp at density 2.625 gives 262.5 + 0.5 = 263.0, so 263 px.
        return (int)
                (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dpVal, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 安卓P以上通过反射调用getBoundingRects()获取刘海高度
     */

    private void getCutoutLengthAndroidP(final Context context, Window window, final NotchSupportCallback notchSupportCallback) {

        final View decorView = window.getDecorView();
        // Posting defers the work until the decor view's queue runs it, by which time the view is
        // normally attached. getRootWindowInsets returns null before attachment, and a null at any
        // step ends the task without a callback.
        decorView.post(new Runnable() {
            @Override
            public void run() {

                Object windowInsets = invokeMethod("android.view.View", "getRootWindowInsets", decorView, new Class[0], null);
                if (windowInsets != null) {
                    Object displayCutout = invokeMethod("android.view.WindowInsets", "getDisplayCutout", windowInsets, new Class[0], null);
                    if (displayCutout != null) {
                        List rects = (List) invokeMethod("android.view.DisplayCutout", "getBoundingRects", displayCutout, new Class[0], null);
                        if (rects != null) {
                            if (rects.size() > 0) {
                                QLog.Log(TAG, "notchoffcialdc" + rects);
                                Iterator iterator = rects.iterator();
                                if (iterator.hasNext()) {
                                    // Only the first rect's height is reported; any further rects
                                    // are ignored.
                                    notchSupportCallback.cutoutLengthAndroidP(((Rect) iterator.next()).height());
                                }
                            }
                        }
                    }
                }
            }
        });
    }

}
