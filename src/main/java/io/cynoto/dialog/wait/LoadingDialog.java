package io.cynoto.dialog.wait;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog of the register wizard (RegisterStepTwo/Three/Four): a spinner with an optional
 * message; the wizard closes it when its call answers.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/** A dialog showing a spinner and msg (nothing when msg is empty); not yet shown. */
	public static LoadingDialog createLoadingDialog(Context context, String msg) {
		LoadingDialog dialog = new LoadingDialog(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		if (!TextUtils.isEmpty(msg)) {
			TextView text = new TextView(context);
			text.setText(msg);
			layout.addView(text);
		}
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		return dialog;
	}
}
