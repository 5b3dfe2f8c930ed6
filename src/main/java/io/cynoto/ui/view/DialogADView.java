/*
 * Builds a centred, non-cancellable dialog from the view_dialog_ad layout with a title, up to
 * three buttons, an optional remote image, an optional checkbox and either a message or a
 * caller-supplied view. Builder setters only store values and return the builder, and create reads
 * them all at once, so every setter must be called before create; later changes do not reach a
 * dialog already built. Which buttons show follows from which texts are non-empty, and the button
 * backgrounds and divider lines are switched to match. The dialog itself only carries a caller tag
 * and one view slot that create fills.
 */
package io.cynoto.ui.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.SharedPreferencesUtils;

/**
 * 带图片的提示框 
 */
@SuppressLint("NewApi")
public class DialogADView extends Dialog {
	/**
	 * Caller-owned value; nothing in this class reads it.
	 */
	private Object tag;
	/**
	 * Filled by Builder.create with the message TextView when a plain or styled message is set,
	 * and left null otherwise.
	 */
	private View positiveButton;

	

	/**
	 * @return the tag
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * @param tag
	 *            the tag to set
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public DialogADView(Context context, int theme) {
		super(context, theme);
	}

	public DialogADView(Context context) {
		super(context);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);

	}

	/**
	 * @return the positiveButton
	 */
	public View getPositiveButton() {
		return positiveButton;
	}

	/**
	 * @param positiveButton
	 *            the positiveButton to set
	 */
	public void setPositiveButton(View positiveButton) {
		this.positiveButton = positiveButton;
	}

	/**
	 * Helper class for creating a custom dialog
	 * */
	public static class Builder {

		/**
		 * Used only when neither message form is set; it replaces all children of the layout's
		 * content area.
		 */
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private String middleButtonText;

		private Button positiveButton;
		private Button negativeButton;
		private String message;
		private String title;
		/**
		 * Styled message, used only when the plain message is null.
		 */
		private SpannableStringBuilder msg;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener middleButtonClickListener;
		private Context context;
		private String CheckBoxContent;
		private Button middleButton;
		/**
		 * Can only make the checkbox visible; false leaves whatever visibility the layout
		 * declares.
		 */
		private boolean isshow = false;
		/**
		 * Controls visibility of the middle button and its divider; the button's text and listener
		 * come separately from setMiddleButton.
		 */
		private boolean showMiddleButton = false;
		private String imageUrl;
		private ImageView imageView;
		private boolean isTitleShown = true;
		private boolean isGravityLeft = false;
		private CheckBox cb;

		/**
		 * Keeps the context for resource lookups and for the dialog and layout built in create.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		public boolean isGravityLeft() {
			return isGravityLeft;
		}

		public void setGravityLeft(boolean isGravityLeft) {
			this.isGravityLeft = isGravityLeft;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from SpannableStringBuilder
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(SpannableStringBuilder message) {
			this.msg = message;
			return this;
		}

		public boolean isTitleShown() {
			return isTitleShown;
		}

		public void setTitleShown(boolean isTitleShown) {
			this.isTitleShown = isTitleShown;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置提示框内选框的内容
		 * 
		 * @param content
		 * @return
		 */
		public Builder setCheckBoxContent(String content) {
			this.CheckBoxContent = content;
			return this;
		}

		public Builder setCheckBoxVisble(boolean isShow) {
			this.isshow = isShow;
			return this;
		}

		/**
		 * 设置中立的按钮是否可见
		 * 
		 * @param isShow
		 * @return
		 */
		public Builder setMiddleButtonVisble(boolean isShow) {
			this.showMiddleButton = isShow;
			return this;
		}

		/**
		 * 设置图片的URL
		 * 
		 * @param url
		 * @return
		 */
		public Builder setImageUrl(String url) {
			this.imageUrl = url;
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the middle button resource and it's listener
		 * 
		 * @param middleButtonText
		 * @param listener
		 * @return
		 */
		public Builder setMiddleButton(int middleButtonText,
				DialogInterface.OnClickListener listener) {
			this.middleButtonText = (String) context.getText(middleButtonText);
			this.middleButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the middle button text and it's listener
		 * 
		 * @param middleButtonText
		 * @param listener
		 * @return
		 */
		public Builder setMiddleButton(String middleButtonText,
				DialogInterface.OnClickListener listener) {
			this.middleButtonText = middleButtonText;
			this.middleButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public DialogADView create() {
			// Back presses and outside touches do not close the dialog, so a button listener or
			// the caller has to dismiss it.
			final DialogADView dialog = new DialogADView(context,
					R.style.MyDialogStyleBottom);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			View layout = View
					.inflate(context, R.layout.view_dialog_ad, null);

			// Fixed 230 dp content width with 65 dp side margins, converted with the display
			// density; at density 2.0 that is 460 px wide with 130 px margins.
			int widht = (int) ((230f) * context.getResources()
					.getDisplayMetrics().density);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widht,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) (65f * context.getResources()
					.getDisplayMetrics().density);
			params.rightMargin = (int) (65f * context.getResources()
					.getDisplayMetrics().density);
			dialog.addContentView(layout, params);
			// When the title is shown, a null title leaves the title view empty.
			if (isTitleShown()) {
				TextView title_textview = (TextView) layout.findViewById(R.id.title);
				// set the dialog title
				title_textview.setText(title);
			} else {
				layout.findViewById(R.id.title).setVisibility(View.GONE);
			}

			// set the positive button
			View splite_line = layout
					.findViewById(R.id.vertical_split_line);
			// The builder keeps the buttons it looks up, so each create call repoints these fields
			// to the newest dialog's views.
			positiveButton = (Button) layout
					.findViewById(R.id.positive_button);
			// 当positivebotton为空的时候，不显示该button
			if (positiveButtonText != null && !positiveButtonText.equals("")) {
				positiveButton.setText(positiveButtonText);

				if (positiveButtonClickListener != null) {

					((Button) layout.findViewById(R.id.positive_button))
							.setOnClickListener(new View.OnClickListener() {
								// Only forwards to the listener with BUTTON_POSITIVE; the dialog
								// stays open unless the listener dismisses it.
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);

								}
							});
				}

			} else {
				layout.findViewById(R.id.negative_button).setBackgroundResource(
						R.drawable.cancel_btn_select_bottom_radius);

				layout.findViewById(R.id.positive_button).setVisibility(
						View.GONE);
			}

			// set the negative button
			negativeButton = (Button) layout
					.findViewById(R.id.negative_button);
			// 当negabutton为空的时候，不显示该button
			if (negativeButtonText != null && !negativeButtonText.equals("")) {
				negativeButton.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout.findViewById(R.id.negative_button))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);

								}
							});
				}
			} else {
				layout.findViewById(R.id.positive_button).setBackgroundResource(
						R.drawable.confirm_btn_select_bottom_radius);
				layout.findViewById(R.id.negative_button).setVisibility(
						View.GONE);
			}

			// set the Midle button
			middleButton = (Button) layout
					.findViewById(R.id.middle_button);
			// Text and listener are applied here, but the middle button becomes visible only
			// further down, when showMiddleButton is set.
			if (!TextUtils.isEmpty(middleButtonText)) {
				middleButton.setText(middleButtonText);
				if (this.middleButtonClickListener != null) {
					middleButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							middleButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
			}

			// 只有左右两个按钮的时候，需要显示分割线，否则不显示
			if (negativeButtonText != null && !negativeButtonText.equals("")
					&& positiveButtonText != null
					&& !positiveButtonText.equals("")) {
				// Only the divider between positive and negative is decided here; the middle
				// button's divider is switched on with the middle button.
				splite_line.setVisibility(View.VISIBLE);
			} else {
				splite_line.setVisibility(View.GONE);
			}

			// 如果没有正面和反面按钮。则按钮布局隐藏
			if ((positiveButton.getVisibility() == View.GONE)
					&& (negativeButton.getVisibility() == View.GONE)) {
				((LinearLayout) layout.findViewById(R.id.horizontal_splitLine))
						.setVisibility(View.GONE);
				((LinearLayout) layout.findViewById(R.id.button_layout))
						.setVisibility(View.GONE);
				((LinearLayout) layout.findViewById(R.id.content))
						.setBackgroundResource(R.drawable.charge_background_corner);
			}

			// 选框勾选状态保存到 auto 配置
			cb = ((CheckBox) layout.findViewById(R.id.checkbox));
			// 选框内容
			if (!TextUtils.isEmpty(CheckBoxContent)) {
				cb.setText(CheckBoxContent);
			}

			// Every toggle writes the state under the "auto" key in shared preferences at once,
			// whether or not the dialog is later confirmed.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					SharedPreferencesUtils.setKeyValue("auto",isChecked);
				}
			});

			// 设定是否显示check box
			if (isshow) {
				cb.setVisibility(View.VISIBLE);
			}

			// 设定是否显示图片
			imageView = (ImageView) layout.findViewById(R.id.imageview);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A non-empty URL shows the image view and hands the loading to ImageUtils; the
			// listener only forwards completion to the default handler.
			if (!TextUtils.isEmpty(imageUrl)) {
				imageView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(imageUrl)) {
					ImageUtils.displayImage(imageUrl, imageView,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
								}
							});
				}
			}

			// 设定是否显示中立按钮
			if (showMiddleButton) {
				layout.findViewById(R.id.middle_button).setVisibility(
						View.VISIBLE);
				layout.findViewById(R.id.vertical_split_line_middle)
						.setVisibility(View.VISIBLE);
			}
			// Precedence: a plain message wins over a styled one, which wins over a custom content
			// view, and only the first one set is used. Left gravity applies to the plain message
			// only.
			if (message != null) {
				TextView messageView = (TextView) layout.findViewById(R.id.message);
				if (isGravityLeft()) {
					messageView.setGravity(Gravity.LEFT);
				}
				messageView.setText(message);
				// Stores the message view in the dialog's positiveButton slot, so
				// getPositiveButton returns this TextView.
				dialog.setPositiveButton(messageView);
			} else if (msg != null) {
				TextView messageView = (TextView) layout.findViewById(R.id.message);
				messageView.setText(msg);
				dialog.setPositiveButton(messageView);
			} else if (contentView != null) {
				((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
				ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				((LinearLayout) layout.findViewById(R.id.content))
						.addView(contentView, contentParams);

				// Makes the custom view focusable and focuses it, so it receives key input when
				// the dialog opens.
				contentView.setFocusable(true);
				contentView.setFocusableInTouchMode(true);
				contentView.requestFocus();
			}
			// Installs the layout as the window content with the same width and margins as the
			// earlier addContentView call.
			dialog.setContentView(layout, params);
			Window win = dialog.getWindow();
			// Centres the window and zeroes its horizontal offset, overriding any x position that
			// comes from the dialog style.
			win.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.x = 0;
			win.setAttributes(lp);
			return dialog;
		}

	
	

	}
}
