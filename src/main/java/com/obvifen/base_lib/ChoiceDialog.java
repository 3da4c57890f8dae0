package com.obvifen.base_lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Offers a choice, e.g. going to the app's settings page. ok and no name string resources; null
 * takes the plain sure/cancel texts.
 */
public class ChoiceDialog {

    /**
     * Set when the player confirmed, so the activity re-checks permissions when it resumes.
     */
    public static boolean resumeFromChoiceDialog = false;

    public static void start(Context context, final X3DListener listener, String title, String desc,
                             String ok, String no, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(desc)
                .setCancelable(cancelable)
                .setPositiveButton(context.getString(ResUtil.getString(context, ok != null ? ok : "x3dgameactivity_sure")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resumeFromChoiceDialog = true;
                        listener.x3dCallback();
                    }
                })
                .setNegativeButton(context.getString(ResUtil.getString(context, no != null ? no : "x3dgameactivity_cancel")), null)
                .create().show();
    }
}
