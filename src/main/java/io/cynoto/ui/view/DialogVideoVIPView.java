/*
 * The Builder collects texts and listeners, and create builds a new dialog each time with a
 * vertical layout made in code. That layout holds the title, the message, then a row with
 * whichever buttons have text. Each button hands the click to its listener when one is set, and
 * otherwise just dismisses the dialog.
 */
package io.cynoto.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The offer shown when a program needs video VIP: a message with a positive (open VIP) and a
 * negative button, built like DialogADView.Builder.
 */
public class DialogVideoVIPView extends Dialog {

    public DialogVideoVIPView(Context context) {
        super(context);
    }

    /**
     * Title and message start with fixed default texts, so a builder that sets neither still shows
     * a prompt.
     */
    public static class Builder {
        private final Context context;
        private String title = "提示";
        private String message = "该节目为VIP会员专享";
        /**
         * A null text leaves its button out; a listener alone does not create a button.
         */
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Calling create twice gives two separate dialogs built from the same settings.
         */
        public DialogVideoVIPView create() {
            final DialogVideoVIPView dialog = new DialogVideoVIPView(context);
            // Must come before setContentView, since window features cannot be requested once
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            // Padding values are in raw pixels, so the gap looks smaller on denser screens.
            layout.setPadding(24, 24, 24, 24);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            // This size is in scaled pixels.
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, 24, 0, 24);
            layout.addView(messageView);
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // The negative button is added first, so it sits to the left of the positive one.
            if (negativeButtonText != null) {
                Button negative = new Button(context);
                negative.setText(negativeButtonText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With a listener the dialog stays open unless the listener dismisses it;
                        // the listener receives the dialog and BUTTON_NEGATIVE.
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // Width 0 with weight 1 splits the row evenly between the buttons that exist; a
                // single button fills the row.
                buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            if (positiveButtonText != null) {
                Button positive = new Button(context);
                positive.setText(positiveButtonText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            // Same rule as the negative button, with BUTTON_POSITIVE.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            // With no button texts set, this row is empty and the dialog has no button to close
            // it.
            layout.addView(buttons);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
