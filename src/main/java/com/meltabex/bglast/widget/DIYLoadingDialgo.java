package com.meltabex.bglast.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltabex.bglast.R;

/**
 * Builds the loading dialog of showProgress: a spinner above the message. It is not cancelable by
 * tapping outside; callers change that with setCanceledOnTouchOutside.
 */
public class DIYLoadingDialgo {

    public static Dialog createLoadingDialog(Context context, int msg) {
        return createLoadingDialog(context, context.getString(msg));
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        ((TextView) layout.findViewById(R.id.loading_dialog_text)).setText(msg);
        Dialog loadingDialog = new Dialog(context, R.style.DiyDialog);
        loadingDialog.setContentView(layout);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }
}
