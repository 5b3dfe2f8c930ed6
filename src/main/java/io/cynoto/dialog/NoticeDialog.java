/*
 * Wraps an AlertDialog that is created from its own builder as soon as the object is built.
 * Callers first set a width with setDimensions and a listener. setView then shows the dialog, asks
 * the listener to build a content view inside the dialog window, and centers that view at the
 * stored width. destroyDialog dismisses the dialog.
 */
package io.cynoto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class NoticeDialog {
	// 对话框实例
	AlertDialog alertDialog;
	private DialogListener onDialogListener;
	int width;
	int height;
	AlertDialog.Builder builder;

	public void setOnDialogListener(DialogListener dialogListener) {
		this.onDialogListener = dialogListener;
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	public NoticeDialog(Context context) {
		this.builder = new AlertDialog.Builder(context);
		this.alertDialog = builder.create();

	}

	/**
	 * The dialog is shown before the listener runs. The returned view must carry
	 * LinearLayout.LayoutParams, or the cast throws and the catch only prints the error. The width
	 * stays 0 unless setDimensions ran first.
	 */
	public void setView() {

		Window window = alertDialog.getWindow();

		try {
			alertDialog.show();

			if (onDialogListener != null) {

				View view = onDialogListener.setView(window);
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) view
						.getLayoutParams();
				linearParams.width = width;
				linearParams.gravity = Gravity.CENTER;
				view.setLayoutParams(linearParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The one-argument form records a height of 0.
	 */
	public void setDimensions(int width) {

		setDimensions(width, 0);
	}

	public void setDimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void destroyDialog() {
		try {

			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public interface DialogListener {

		public View setView(Window window);

	}

}
