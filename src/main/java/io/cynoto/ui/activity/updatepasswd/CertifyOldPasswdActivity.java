/*
 * Shows a screen that checks the user's current password before the password can be changed. The
 * Next handler compares the typed text with the password kept in shared preferences. When the app
 * config's API type is 0, a match opens UpdatePasswdActivity straight away. Otherwise the
 * platform's validatePass call also has to succeed, and the pass token it returns is passed on in
 * a bundle under "pass_token". Every failed step shows a toast.
 */
package io.cynoto.ui.activity.updatepasswd;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.utils.SharedPreferencesUtils;

public class CertifyOldPasswdActivity extends TitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_certifyoldpasswd_title_text);
		initView();
	}
	
	public void initView(){
		
		// The layout is inflated with no parent and then placed in the title activity's body, so
		// views are looked up on containerLayout rather than on the activity.
		LinearLayout containerLayout = (LinearLayout) View.inflate(CertifyOldPasswdActivity.this, R.layout.activity_certify_old_passwd_layout, null);
		addViewToBody(containerLayout);
		
		final EditText passwdEditText =(EditText) containerLayout.findViewById(R.id.oldpasswd_edittext);
		
		TextView netxButton = (TextView) containerLayout.findViewById(R.id.certify_oldpasswd_Next);
		netxButton.setTag("验证原密码_下一步");
		netxButton.setOnClickListener(new BaseListener(){
			@Override
			public void onClick(View v)
			{
				// BaseListener's own click handling runs first, before any of the checks below.
				super.onClick(v);
				// The input is not trimmed here, so spaces count when it is compared with the
				// stored password.
				String oldPwd = passwdEditText.getText().toString();
				if(!TextUtils.isEmpty(oldPwd)){
					String pwd = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue());
					// If no password is stored, a format message is shown instead of the
					// certify-failed message.
					if(!TextUtils.isEmpty(pwd)){
						if(oldPwd.equals(pwd)){
							// In API mode 0 no server check happens and no bundle is sent, so
							// UpdatePasswdActivity's passToken stays null.
							if (Global.getAppConfig().getApiType() == 0){
							    openActivity(UpdatePasswdActivity.class);
							} else {
								String user_id = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
								String user_token = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
								waitDialogShow();
								PlatformApiMethodUtils.getInstance().validatePass(user_id, user_token, oldPwd, new UICallback<AutoAuth>(){

									@Override
									public void call(CallResult<AutoAuth> result) {
										// The wait dialog is closed first so that it is dismissed
										// on every outcome of the call.
										waitDialogClose();
										if (result.isSuccess() && result.getObj() != null){
											Log.e("md5String", "validatePass + result = " + result.getObj().getReturnCode());
											// Only return code "0" opens the next screen. Any
											// other code, or a failed call, shows the same
											// certify-failed toast.
											if ("0".equals(result.getObj().getReturnCode())){
												Bundle bundle = new Bundle();
												bundle.putString("pass_token", result.getObj().getData().getPassToken());
												openActivity(UpdatePasswdActivity.class, bundle);
											} else {
												showToast(R.string.activity_certifyoldpasswd_certifyfaild);
											}
										} else {
											showToast(R.string.activity_certifyoldpasswd_certifyfaild);
										}
									}
									
								});
							}
						}else{
							showToast(R.string.activity_certifyoldpasswd_certifyfaild);
						}
					}else{
						showToast(R.string.login_msg_password_format_not_correct);
					}
				}else{
					showToast(R.string.pwd_not_null);
				}
				
			}
		});
		
	}
}
