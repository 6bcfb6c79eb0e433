/*
 * Wraps a promotion message in a themed dialog that the nested Builder assembles. The Builder only
 * stores a title, three message parts and two click listeners. create() then inflates the layout,
 * fills the texts and wires both buttons through DiySystemDialog.bindButton. No cancel rules are
 * set here, so the back key and outside taps keep the Dialog defaults.
 */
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
 * Promotion dialog: a title, a message in three parts (the middle one stands out), a join button
 * and a cancel button. Both buttons call their listener with this dialog.
 */
public class DiyActivityDialog extends Dialog {

    public DiyActivityDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message1;
        private String message2;
        private String message3;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The resource id is resolved through the Builder's context at once; if setTitle is never
         * called, title stays null when create() fills the view.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * All three parts go to separate TextViews, so the caller splits the sentence around the
         * part that should stand out.
         */
        public Builder setMessage(String message1, String message2, String message3) {
            this.message1 = message1;
            this.message2 = message2;
            this.message3 = message3;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public DiyActivityDialog create() {
            DiyActivityDialog dialog = new DiyActivityDialog(context, R.style.DiyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_diy_activity, null);
            ((TextView) layout.findViewById(R.id.activity_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.activity_dialog_message1)).setText(message1);
            ((TextView) layout.findViewById(R.id.activity_dialog_message2)).setText(message2);
            ((TextView) layout.findViewById(R.id.activity_dialog_message3)).setText(message3);
            // The button text is read from the inflated layout, and getText().toString() is never
            // null, so bindButton always shows both buttons; with no listener set, a tap does
            // nothing and the dialog stays open.
            Button positive = (Button) layout.findViewById(R.id.activity_dialog_positive);
            DiySystemDialog.bindButton(dialog, positive, positive.getText().toString(),
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            Button negative = (Button) layout.findViewById(R.id.activity_dialog_negative);
            DiySystemDialog.bindButton(dialog, negative, negative.getText().toString(),
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            // Buttons are bound before setContentView, but the listeners only see the dialog on a
            // later click, by which time its content is set.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
