package com.meltabex.bglast.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Progress dialog shown while a network request runs.
 */
public class NetDialog {

    public static ProgressDialog getNetDialog(Activity activity, String msg) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
