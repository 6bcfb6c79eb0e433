/*
 * Builds a bottom action sheet from texts and listeners gathered on the Builder. The int overloads
 * resolve string resources through the Builder's context at once. create inflates dialog_bottom
 * and hands each of the four buttons to DiySystemDialog.bindButton with its text, listener and
 * button constant. It then applies the outside-tap rule and fixes the window to the bottom at full
 * width. Each create call returns a new dialog that has not been shown yet.
 */
package com.meltabex.bglast.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.meltabex.bglast.R;

/**
 * Action sheet at the bottom of the screen: up to three actions and a cancel button. Each button
 * calls its listener with this dialog; actions that were not set are hidden.
 */
public class BottomDialog extends Dialog {

    /**
     * The theme is chosen by create, which passes R.style.DiyDialog.
     */
    public BottomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String buttonOneText;
        private String buttonTwoText;
        private String buttonThreeText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener buttonOneListener;
        private DialogInterface.OnClickListener buttonTwoListener;
        private DialogInterface.OnClickListener buttonThreeListener;
        private DialogInterface.OnClickListener negativeButtonListener;
        /**
         * True unless setIsCancle(false) is called before create.
         */
        private boolean isCancle = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether a tap outside the sheet cancels it. */
        public Builder setIsCancle(boolean isCancle) {
            this.isCancle = isCancle;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.buttonOneText = text;
            this.buttonOneListener = listener;
            return this;
        }

        public Builder setPositiveButtonTwo(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButtonTwo(context.getString(text), listener);
        }

        public Builder setPositiveButtonTwo(String text, DialogInterface.OnClickListener listener) {
            this.buttonTwoText = text;
            this.buttonTwoListener = listener;
            return this;
        }

        /**
         * Only resource ids are accepted here and in setNegativeButton; the String is looked up
         * immediately, so a missing id fails at this call.
         */
        public Builder setPositiveButtonThree(int text, DialogInterface.OnClickListener listener) {
            this.buttonThreeText = context.getString(text);
            this.buttonThreeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getString(text);
            this.negativeButtonListener = listener;
            return this;
        }

        /**
         * Uses the field values at the time of the call; later setter calls affect only dialogs
         * created afterwards.
         */
        public BottomDialog create() {
            BottomDialog dialog = new BottomDialog(context, R.style.DiyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
            // The three action buttons are all bound with BUTTON_POSITIVE and cancel with
            // BUTTON_NEGATIVE; each action has its own listener field.
            DiySystemDialog.bindButton(dialog, (Button) layout.findViewById(R.id.bottom_dialog_one), buttonOneText,
                    buttonOneListener, DialogInterface.BUTTON_POSITIVE);
            DiySystemDialog.bindButton(dialog, (Button) layout.findViewById(R.id.bottom_dialog_two), buttonTwoText,
                    buttonTwoListener, DialogInterface.BUTTON_POSITIVE);
            DiySystemDialog.bindButton(dialog, (Button) layout.findViewById(R.id.bottom_dialog_three), buttonThreeText,
                    buttonThreeListener, DialogInterface.BUTTON_POSITIVE);
            DiySystemDialog.bindButton(dialog, (Button) layout.findViewById(R.id.bottom_dialog_cancel),
                    negativeButtonText, negativeButtonListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // With isCancle false, a tap outside the sheet leaves it open; this call sets only
            // that rule.
            dialog.setCanceledOnTouchOutside(isCancle);
            // Full width, pinned to the bottom edge.
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            // MATCH_PARENT width and WRAP_CONTENT height let the sheet span the screen while its
            // height follows the visible buttons.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
