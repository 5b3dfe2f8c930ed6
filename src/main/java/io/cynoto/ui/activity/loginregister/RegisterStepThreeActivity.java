/*
 * Collects the new account password as the third registration step, after the phone number has
 * been verified. onNext validates the text, then setPassWord sends it to the server's resetPass
 * call. That call also sends the user id and token that RegisterStepTwoActivity saved to
 * preferences, plus the smsToken it passed in. On return code "0" the password is saved locally
 * and the flow moves on to RegisterStepFourActivity. The back key and the close button both go
 * through a confirmation dialog, and the loading dialog brackets the network call.
 */
package io.cynoto.ui.activity.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.dialog.wait.LoadingDialog;
import io.cynoto.global.Global;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengStrutsUtils;

// 注册
public class RegisterStepThreeActivity extends Activity {
	private LoadingDialog loadingDialog;
	private EditText passwordText;

	private Button display;
	/**
	 * True means the password is currently shown as plain text, which matches the
	 * HideReturnsTransformationMethod set in onCreate.
	 */
	protected boolean pwdDisplayFlag = true;

	private String mUserName;
	private String smsToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step3);
		// Both extras are put by RegisterStepTwoActivity.startActivity under these same keys, so
		// the key strings must stay in step.
		smsToken = getIntent().getStringExtra("smsToken");
		mUserName = getIntent().getStringExtra("mUserName");
		passwordText = (EditText) findViewById(R.id.password);
		passwordText
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		passwordText.postInvalidate();
		initFilter(passwordText);
		display = (Button) findViewById(R.id.displayPassword);
	}

	public void onNext(View view) {
		String password = passwordText.getText().toString();
		// Checks locally before any network call; 6 and 20 are the bounds handed to FormatCheck.
		if (TextUtils.isEmpty(password) || !FormatCheck.verifyPasswdFormat(password,6,20)) {
			showToast("密码格式错误");
			return;
		}
		else
		{
			setPassWord(password);
		}
	}
		
	private void setPassWord(final String password) {
		waitDialogShow(RegisterStepThreeActivity.this);
		// The id and token were written by RegisterStepTwoActivity after code verification, so
		// this step depends on that write having happened first.
		String uid = SharedPreferencesUtils.getValue(
				SharedPreferencesKeys.USER_ID.getValue());
		String userToken = SharedPreferencesUtils.getValue(
				SharedPreferencesKeys.USER_TOKEN.getValue());
		PlatformApiMethodUtils.getInstance().resetPass(uid, userToken, smsToken,password, new UICallback<AutoAuth>() {
			@Override
			public void call(
					final CallResult<AutoAuth> result) {
				// Every dereference is guarded, so a null result or null body skips logging rather
				// than throwing.
				if (result != null && result.getObj() != null && result.getObj().getData() != null) {
					L.s("RegisterStepThreeActivity.setPassWord:"+result.getObj().getData().toString());
				}
				// Only return code "0" counts as success. The password is stored before
				// navigating, and step four also receives it as an extra.
				if (result != null && result.getObj() != null && "0".equals(result.getObj().getReturnCode())) {
					UMengStrutsUtils.register("注册成功");
					SharedPreferencesUtils.setKeyValue(
							SharedPreferencesKeys.USER_PWD.getValue(),
							password);
					Global.triggerGetPushMessage();
					startActivity(mUserName,password);
				} else {
					// A failure with an empty return message shows nothing to the user; the dialog
					// is still closed below.
					if(result != null && result.getObj() != null && !TextUtils.isEmpty(result.getObj().getReturnMessage())) {
						UMengStrutsUtils.register("注册失败");
						showToast(result.getObj().getReturnMessage());
					}
				}
				// Runs after both branches, so the loading dialog is dismissed whether or not the
				// call succeeded.
				waitDialogClose();
			}

		});

	}
	
	private void initFilter(EditText etext) {
		// Returning "" drops the inserted text and returning null keeps it unchanged. Only an
		// insertion equal to a space or a newline as a whole is compared, so longer inserted text
		// passes through as is.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				// 包含空格 和 换行则返回“”，不允许输入
				if (source.equals(" ") || source.toString().contentEquals("\n")) {
					return "";
				}
				return null;
			}
		};
		// setFilters replaces the whole filter array, so any filters set on this field elsewhere
		// no longer apply.
		etext.setFilters(new InputFilter[] { filter });
	}

	/**
	 * Toggles between plain and masked text and flips the flag. When the flag is true, the text is
	 * masked and the button is labelled to show it again.
	 */
	public void onDisplay(View view) {
		if (!pwdDisplayFlag) {
			// 文字显示
			display.setText("隐藏");
			passwordText
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
		} else {
			// 密码显示
			display.setText("显示");
			passwordText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		// Puts the cursor back at the end after the transformation changes; for example, an
		// 8-character password gets selection 8.
		passwordText.setSelection(passwordText.getText().toString().length());
		pwdDisplayFlag = !pwdDisplayFlag;
		passwordText.postInvalidate();
	}

	/**
	 * finish() removes this step from the back stack once step four starts.
	 */
	private void startActivity(String userName,String password) {
		Intent intend = new Intent(RegisterStepThreeActivity.this,RegisterStepFourActivity.class);
		intend.putExtra("mUserName",userName);
		intend.putExtra("mPassword",password);
		startActivity(intend);
		overridePendingTransition(R.anim.rightin, R.anim.leftout);
		finish();
	}

	private void showToast(final String text) {
		// Posted to the UI thread so it can be called from the network callback; it shows a system
		// toast and also reveals the in-layout toast_layout with the same text.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text,
						Toast.LENGTH_SHORT).show();
				LinearLayout toast = (LinearLayout) findViewById(R.id.toast_layout);
				toast.setVisibility(View.VISIBLE);
				TextView toastText = (TextView) findViewById(R.id.toast);
				toastText.setText(text);
			}
		});
	}

	private void showDailog() {
		new DialogADView.Builder(this)
				.setTitle("警告")
				.setMessage("确认放弃注册？")
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UMengStrutsUtils.register("第三步放弃注册");
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	public void onBackPressed() {
		showDailog();
	}

	public void onClose(View view) {
		showDailog();
	}

	
	/**
	 * Each call creates a new LoadingDialog and overwrites the field; waitDialogClose only
	 * dismisses the one the field currently holds. Creation errors are logged and otherwise
	 * ignored.
	 */
	public void waitDialogShow(final Context context) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadingDialog = LoadingDialog.createLoadingDialog(context,
							null);
					loadingDialog.show();
				} catch (Exception e) {
					L.s("CommonActivity waitDialogShow e = " + e.toString());
				}
			}
		});
	}

	public void waitDialogClose() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
				} catch (Exception e) {
					L.s("CommonActivity waitDialogClose e = " + e.toString());
				}
			}
		});
	}

}
