/*
 * Lets the user enter a phone number, checks it, and asks them to confirm it in a dialog before
 * moving on to VerifyPhoneActivity. The continue button drives the check, and showDialog builds
 * the dialog. The positive button starts verification and closes this screen. The protocol note
 * opens the configured agreement URL in a WebviewActivity instead. The dialog field is shared
 * between showDialog and onDestroy so the dialog can be cleaned up when the screen is torn down.
 */
package io.cynoto.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.constants.VCodeCategory;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.loginregister.VerifyPhoneActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.L;

public class BindPhoneActivity extends CommonActivity implements View.OnClickListener{

	/**
	 * Holds the most recently shown confirmation dialog. It stays null until showDialog creates
	 * one, and onDestroy dismisses it.
	 */
	private DialogADView dialog;
	EditText mPhoneEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bind_phone);
		initTitle("绑定手机号码");
		mPhoneEdit = (EditText) findViewById(R.id.input_phone);
		findViewById(R.id.continue_btn).setOnClickListener(this);
		findViewById(R.id.cynoto_note).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continue_btn:
			// The input is trimmed, so input made only of spaces counts as empty and gets the
			// "cannot be empty" message rather than the format message.
			String phone = mPhoneEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(BindPhoneActivity.this, "手机号码不能为空!", Toast.LENGTH_LONG).show();
			} else if (FormatCheck.isMobile(phone)) {
			    showDialog(phone);
			} else {
				Toast.makeText(BindPhoneActivity.this,getResText(R.string.login_input_correct_phone),
						Toast.LENGTH_LONG).show();
			}
 			break;
		case R.id.cynoto_note:
			Intent intent = new Intent(BindPhoneActivity.this,WebviewActivity.class);
			L.e("url = " + Global.getAppConfig().getProtocolUrl());
			// WebviewActivity reads the page address from the "url" extra.
			intent.putExtra("url", Global.getAppConfig().getProtocolUrl());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a dialog that shows the number to confirm. Confirming forwards the number to
	 * verification, and cancelling only closes the dialog, so the user can edit the number and try
	 * again.
	 */
	private void showDialog(final String phone) {
	    DialogADView.Builder builder = new DialogADView.Builder(BindPhoneActivity.this);
	    builder.setTitle(getResText(R.string.check_phone));
	    View v = View.inflate(this, R.layout.dialog_tip_telphone, null);
	    TextView tips = (TextView) v.findViewById(R.id.content);
	    tips.setText(R.string.check_phone_tips);
	    TextView telView = (TextView) v.findViewById(R.id.telnum);
	    telView.setText(phone);
	    builder.setContentView(v);
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            Intent intent = new Intent(BindPhoneActivity.this,VerifyPhoneActivity.class);
	            intent.putExtra("phoneNum", phone);
	            // The verify screen receives the number, the isFromWxBind flag and the WxBind code
	            // category value, so it knows which verification-code flow to run.
	            intent.putExtra("isFromWxBind", true);
	            intent.putExtra("type", VCodeCategory.WxBind.getValue());
	            startActivity(intent);
	            dialog.dismiss();
	            // Finishing here takes this screen off the back stack, so going back from
	            // verification does not return to it.
	            finish();
	        }
	    });
	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss(); 
	        }
	    });
	    // Showing a dialog on an activity that is already finishing can fail on Android. In that
	    // case no dialog is created, and the field keeps its previous value.
	    if (!isFinishing()) {
		    dialog = builder.create();
		    dialog.show();
	    }
	}


	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so its window does not outlive the
		// activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
		super.onDestroy();
	}
}
