/*
 * Shows an update dialog with confirm, cancel and browser-download buttons, a progress bar and a
 * message. init inflates the layout and routes all three buttons through one shared click
 * listener. That listener dispatches by view ID to the ClickListener set by the caller, so clicks
 * before setClickListener do nothing. The other methods let the caller update the progress, the
 * text and which buttons are shown.
 */
package io.cynoto.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zentaria.hi.wifi.R;

public class UpdateDialog extends Dialog {

	private Context mContext;
	private Button mConfirm;
	private Button mCancel;
	private Button mBrowerDownload;
	private TextProgressBar mProgressBar;
	private TextView mContent;

	public UpdateDialog(Context context) {
		this(context, R.style.dialog);
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	private ClickListener mListener;

	public interface ClickListener {
		public void doConfirm();

		public void doCancel();

		public void doBrowser();
	}

	public void setClickListener(ClickListener listener) {
		mListener = listener;
	}

	private void init() {
		View view = View.inflate(mContext, R.layout.layout_update, null);
		setContentView(view);
		// Neither an outside touch nor the back key closes the dialog, so it stays open until code
		// dismisses it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mConfirm = (Button) view.findViewById(R.id.confirm);
		mCancel = (Button) view.findViewById(R.id.cancel);
		mBrowerDownload =  (Button) view.findViewById(R.id.browse_download);
		mProgressBar = (TextProgressBar) view.findViewById(R.id.progress);
		mContent = (TextView) view.findViewById(R.id.update_content);
		// mClickListener is assigned by a field initializer, which runs before the constructor
		// body calls init, so it is not null here.
		mConfirm.setOnClickListener(mClickListener);
		mCancel.setOnClickListener(mClickListener);
		mBrowerDownload.setOnClickListener(mClickListener);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm:
				if (mListener != null) {
					mListener.doConfirm();
				}
				break;
			case R.id.cancel:
				if (mListener != null) {
					mListener.doCancel();
				}
				break;
			case R.id.browse_download:
				if(mListener != null){
					mListener.doBrowser();
				}
				break;
			default:
				break;
			}
		}
	};
	public void hideProgressBar(){
		mProgressBar.setVisibility(View.GONE);
	}
	public void setComfirmBtnBg(int resid){
		mConfirm.setBackgroundResource(resid);
	}
	/**
	 * The value reaches TextProgressBar as a percent, so 0 to 100 spans the bar.
	 */
	public void setProgress(int progress) {
		mProgressBar.setProgress(progress);
	}

	/**
	 * Swaps the cancel button for the browser-download button in the same dialog.
	 */
	public void hideCancel() {
		mCancel.setVisibility(View.GONE);
		mBrowerDownload.setVisibility(View.VISIBLE);
	}

	public void setContent(String content) {
		// Null or empty content keeps the text already in the layout.
		if (!TextUtils.isEmpty(content)) {
			mContent.setText(content);
		}
	}
}
