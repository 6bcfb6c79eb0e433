package com.meltabex.bglast.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltabex.bglast.R;

/**
 * Confirm dialog with a title, a message and two buttons. A button calls its listener with this
 * dialog, so the listener decides when to dismiss it; a button without text stays hidden.
 */
public class DiySystemDialog extends Dialog {

    public DiySystemDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        // Both true unless the caller turns them off: a tap outside and the back key close it.
        private boolean isCancle = true;
        private boolean onKeyCancle = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Whether a tap outside the dialog cancels it. */
        public Builder setIsCancle(boolean isCancle) {
            this.isCancle = isCancle;
            return this;
        }

        /** Whether the back key cancels the dialog. */
        public Builder setOnKeyCancle(boolean onKeyCancle) {
            this.onKeyCancle = onKeyCancle;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(positiveButtonText), listener);
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(negativeButtonText), listener);
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public DiySystemDialog create() {
            final DiySystemDialog dialog = new DiySystemDialog(context, R.style.DiyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_diy_system, null);
            ((TextView) layout.findViewById(R.id.diy_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.diy_dialog_message)).setText(message);
            bindButton(dialog, (Button) layout.findViewById(R.id.diy_dialog_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.diy_dialog_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so the back-key rule
            // is applied after it.
            dialog.setCanceledOnTouchOutside(isCancle);
            dialog.setCancelable(onKeyCancle);
            return dialog;
        }
    }

    /**
     * Shows the button with its text and hands clicks to the listener, or hides it when it has no
     * text. Shared with the other dialogs of this package.
     */
    static void bindButton(final Dialog dialog, Button button, String text,
            final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }
}
