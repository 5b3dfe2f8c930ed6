/*
 * Collects a new password and submits it, reusing the certify screen's layout with an extra notice
 * and tip made visible. On each click the input is trimmed and must be non-empty, pass FormatCheck
 * with bounds 6 and 20, and differ from the stored password. Clicks are then throttled to one
 * request per five seconds. API type 0 sends the stored old password and the new one through
 * ApiGlobal. Other types send the passToken that CertifyOldPasswdActivity put in the "pass_token"
 * extra to the platform's modifyPass. On success the new password is stored and the user is
 * returned to SettingActivity.
 */
package io.cynoto.ui.activity.updatepasswd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.SilentCallback;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswdActivity extends TitleActivity
{

	EditText passwdEditText;
	/**
	 * Time of the last accepted submit in milliseconds. It starts at 0, so the first click always
	 * passes the five-second check.
	 */
	long clickTime;
	
	/**
	 * This stays null when the intent carries no "pass_token" extra, which is what happens when
	 * the certify screen runs in API mode 0.
	 */
	private String passToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getResText(R.string.certifyoldpasswd_input_new_pwd));
		initView();
		Intent intent = getIntent();
		// Reading the extra after initView is fine, because passToken is only read later when Next
		// is clicked.
		passToken = intent.getStringExtra("pass_token");
	}

	public void initView()
	{

		LinearLayout containerLayout = (LinearLayout) View.inflate(
				UpdatePasswdActivity.this,
				R.layout.activity_certify_old_passwd_layout, null);

		addViewToBody(containerLayout);
		
		TextView noticeTextView = (TextView) containerLayout.findViewById(R.id.certify_notice);
		
		TextView noticeTip = (TextView) containerLayout.findViewById(R.id.update_info);
		// The tip view stays hidden on the certify screen, which uses the same layout, so it is
		// shown here explicitly.
		noticeTip.setVisibility(View.VISIBLE);
		
		noticeTextView.setText(getResText(R.string.activity_updatepasswd_notice));

		passwdEditText = (EditText) containerLayout
				.findViewById(R.id.oldpasswd_edittext);

		TextView netxButton = (TextView) containerLayout
				.findViewById(R.id.certify_oldpasswd_Next);
		netxButton.setTag("设置新密码_下一步");
		netxButton.setOnClickListener(new BaseListener()
		{

			@Override
			public void onClick(View v)
			{
				super.onClick(v);
				String passwd = passwdEditText.getText().toString().trim();

				if (TextUtils.isEmpty(passwd))
				{
					Toast.makeText(
							UpdatePasswdActivity.this,
							R.string.set_password,
							Toast.LENGTH_LONG).show();
				}
				else if (!FormatCheck.verifyPasswdFormat(passwd, 6, 20))
				{
					Toast.makeText(
							UpdatePasswdActivity.this,
							R.string.login_msg_password_format_not_correct,
							Toast.LENGTH_LONG).show();
				}
				else
				{
					
					final String currentPwd = SharedPreferencesUtils
							.getValue(SharedPreferencesKeys.USER_PWD.getValue());
					// Rejects a new password that equals the one stored in preferences. This only
					// shows a message and does not finish the screen.
					if (!TextUtils.isEmpty(passwd) && passwd.equals(currentPwd))
					{
						sendDefineMsg(getResText(R.string.activity_updatepasswd_fail_samepasswd));
					}
					else
					{
						// Example: a click at t is accepted and sets clickTime to t, and a click
						// at t+3000 is then ignored silently. Because clickTime is set before the
						// request starts, a failed request still blocks retries for five seconds.
						if(System.currentTimeMillis()-clickTime>5000){
							clickTime = System.currentTimeMillis();
							if (Global.getAppConfig().getApiType() == 0)
							{
								Map<String, Object> params = new HashMap<String, Object>();
								// The old password comes from preferences, not from anything typed
								// on this screen.
								params.put("old_pwd", currentPwd);
								params.put("new_pwd", passwd);
								waitDialogShow("", true);
								ApiGlobal.executeApiForUI(ApiType.TYPE_GET_CHANGE_PASSWD, params,
										new UICallback<Void>(){

											@Override
											public void call(CallResult<Void> result){
												waitDialogClose();
												if (result.isSuccess())
												{
													SharedPreferencesUtils.setKeyValue(
															SharedPreferencesKeys.USER_PWD.getValue(),
															passwd);
													sendDefineMsg(getResText(R.string.activity_updateprofile_update_success));
													Intent intent = new Intent(UpdatePasswdActivity.this,SettingActivity.class);
													// CLEAR_TOP closes the activities above an existing
													// SettingActivity in the task, so the password
													// screens are not left on the back stack.
													intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(intent);
													finish();
												}
												else
												{
													sendDefineMsg(result.getErrorMsg());
													// On failure the server's error message is shown and
													// this screen closes as well, so the user has to
													// start the change again.
													finish();
												}
											}
								});
							} else {
								String user_id = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
								String user_token = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
								waitDialogShow("", true);
								PlatformApiMethodUtils.getInstance().modifyPass(user_id, user_token, passToken, passwd, new SilentCallback<AutoAuth>(){

									@Override
									public void call(
											CallResult<AutoAuth> result) {
										waitDialogClose();
										// Success is judged only by return code "0". Any other
										// code shows the server's return message and closes the
										// screen.
										if ("0".equals(result.getObj().getReturnCode())){
											// The platform sends back a new user id and token, and
											// these are saved together with the new password.
											saveUserId(result.getObj().getData().getUserId());
											saveUserToken(result.getObj().getData().getUserToken());
											SharedPreferencesUtils.setKeyValue(
													SharedPreferencesKeys.USER_PWD.getValue(),
													passwd);
											sendDefineMsg(getResText(R.string.activity_updateprofile_update_success));
											Intent intent = new Intent(UpdatePasswdActivity.this,SettingActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										} else {
											sendDefineMsg(result.getObj().getReturnMessage());
											finish();
										}
									}
									
								});
							}
						}
						
					}
				}

			}
		});

	}
}
