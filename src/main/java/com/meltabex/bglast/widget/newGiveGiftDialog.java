/*
 * Builds a dialog for sending a gift: the Builder's setters collect the price, image address,
 * listener and button callbacks, and create inflates the layout, fills it and wires the counter
 * and the two buttons. The count is kept on the Builder, and both buttons and create itself go
 * through showTimes, which redraws count and total and reports both to the listener.
 */
package com.meltabex.bglast.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltabex.bglast.R;

/**
 * Confirms sending a gift: its image, its price, how many to send (one or more, changed with the
 * minus and plus buttons) and the total. Every change of the count, and the first count of one, is
 * reported through GiftDataListener: sendGiftTimes with the count, sendGiftData with the total.
 */
public class newGiveGiftDialog extends Dialog {

    public newGiveGiftDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The setters return the Builder so calls chain; setGiftPrice must come before create, because
     * create computes the first total at once.
     */
    public static class Builder {
        private Context context;
        private GiftDataListener giftDataListener;
        private String giftPrice;
        private String imageUrl;
        /**
         * The count to send never drops below 1, since minus only lowers it from 2 or more. It
         * lives on the Builder, so a second create from the same Builder starts at the count the
         * first dialog left.
         */
        private int times = 1;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public interface GiftDataListener {
            void sendGiftData(String giftData);

            void sendGiftTimes(int timesNumber);
        }

        /**
         * giftDataListener is called during create, so it must not be null.
         */
        public Builder(Context context, GiftDataListener giftDataListener) {
            this.context = context;
            this.giftDataListener = giftDataListener;
        }

        /** Price of one gift in gold, a whole number as text. */
        public Builder setGiftPrice(String giftPrice) {
            this.giftPrice = giftPrice;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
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

        public newGiveGiftDialog create() {
            newGiveGiftDialog dialog = new newGiveGiftDialog(context, R.style.DiyDialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_give_gift, null);
            Glide.with(context).load(imageUrl).into((ImageView) layout.findViewById(R.id.give_gift_image));
            ((TextView) layout.findViewById(R.id.give_gift_price))
                    .setText(context.getString(R.string.widget_gift_price, giftPrice));
            // These are final so the click listeners below can redraw them.
            final TextView timesText = (TextView) layout.findViewById(R.id.give_gift_times);
            final TextView totalText = (TextView) layout.findViewById(R.id.give_gift_total);
            layout.findViewById(R.id.give_gift_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (times > 1) {
                        times--;
                        showTimes(timesText, totalText);
                    }
                }
            });
            layout.findViewById(R.id.give_gift_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    times++;
                    showTimes(timesText, totalText);
                }
            });
            // Shows and reports the starting count, so the listener has a count and a total before
            // any button is pressed.
            showTimes(timesText, totalText);
            Button positive = (Button) layout.findViewById(R.id.give_gift_positive);
            // The button labels are taken from the text the layout already gives them.
            DiySystemDialog.bindButton(dialog, positive, positive.getText().toString(),
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            Button negative = (Button) layout.findViewById(R.id.give_gift_negative);
            DiySystemDialog.bindButton(dialog, negative, negative.getText().toString(),
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * The total is the price times the count as a long: a price of "20" with times 3 gives
         * "60". Long.parseLong throws NumberFormatException when the price is null or not a whole
         * number, so create fails without a valid price.
         */
        private void showTimes(TextView timesText, TextView totalText) {
            String total = String.valueOf(Long.parseLong(giftPrice) * times);
            timesText.setText(String.valueOf(times));
            totalText.setText(context.getString(R.string.widget_gift_total, total));
            giftDataListener.sendGiftTimes(times);
            giftDataListener.sendGiftData(total);
        }
    }
}
