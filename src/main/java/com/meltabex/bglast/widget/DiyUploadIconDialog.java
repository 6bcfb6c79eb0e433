package com.meltabex.bglast.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.meltabex.bglast.R;

/**
 * Asks the user to upload a profile photo. It has only the upload button, which calls its
 * listener with this dialog; neither the back key nor a tap outside closes it.
 */
public class DiyUploadIconDialog extends Dialog {

    public DiyUploadIconDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public DiyUploadIconDialog create() {
            DiyUploadIconDialog dialog = new DiyUploadIconDialog(context, R.style.DiyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_upload_icon, null);
            Button positive = (Button) layout.findViewById(R.id.upload_icon_dialog_positive);
            DiySystemDialog.bindButton(dialog, positive, positive.getText().toString(),
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setContentView(layout);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
