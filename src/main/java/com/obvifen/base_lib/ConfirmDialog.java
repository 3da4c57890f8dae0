/*
 * Shows a modal confirm dialog whose button texts are localized string resources found through
 * ResUtil; only the positive button runs the listener, and it closes the dialog first.
 */
package com.obvifen.base_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Explains a request before it is made; confirming runs the listener.
 */
public class ConfirmDialog {

    /**
     * Because the dialog is not cancelable, back or an outside tap can't close it; the player must
     * press one of the two buttons.
     */
    public static void start(Context context, final X3DListener listener, String title, String desc) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(desc)
                .setCancelable(false)
                .setPositiveButton(context.getString(ResUtil.getString(context, "x3dgameactivity_sure")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.x3dCallback();
                    }
                })
                .setNegativeButton(context.getString(ResUtil.getString(context, "x3dgameactivity_cancel")), null)
                .create().show();
    }
}
