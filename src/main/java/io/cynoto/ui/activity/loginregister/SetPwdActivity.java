/*
 * Runs the final step of password recovery: it reads the phone number, verification values and a
 * category from the launching intent, and shows a password field with a show/hide toggle. Tapping
 * OK trims and checks the entered text. For the forgot-password category it sends one of two reset
 * requests, chosen by the configured API type. On success it saves the phone and new password,
 * opens the login screen and closes itself.
 */
package io.cynoto.ui.activity.loginregister;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.VCodeCategory;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class SetPwdActivity extends TitleActivity {

	private String settedPwd;
	private Button btSetPwdOK;
	private String phoneNum;
	private EditText etSetPassword;
	private String verifyNum;// 验证码标号
	private String smsToken;
	/**
	 * 此参数用于标识是注册密码的设置还是忘记密码的设置
	 */
	int type = 0;
	SharedPreferences.Editor editor;
	private ImageView pwdDisplay;
	/**
	 * True while the password is shown as plain text; each tap on the eye icon flips it.
	 */
	protected boolean pwdDisplayFlag = false;
	String title;
	int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getResText(R.string.title_set_password);
		color = getResources().getColor(R.color.white_pure);
		setTitle(title);
		// The intent must carry extras, because the bundle is used without a null check; a missing
		// "type" key reads as 0.
		Bundle bundle = getIntent().getExtras();
		phoneNum = bundle.getString("phoneNum");
		verifyNum = bundle.getString("verifyNum");
		smsToken = bundle.getString("smsToken");
		type = bundle.getInt("type");
		initView();
	}

	private void initView() {
		LinearLayout setPwdLayout = (LinearLayout) View.inflate(this,
				 R.layout.activity_register_set_password, null);
		addViewToBody(setPwdLayout);
		etSetPassword = (EditText) setPwdLayout.findViewById(R.id.etSetPassword);
		pwdDisplay = (ImageView) setPwdLayout.findViewById(R.id.pwd_display_flag);
		// 密码明暗显示
		pwdDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the flag is false, the text is revealed and the icon switches to the open
				// state; otherwise it is masked again.
				if (!pwdDisplayFlag) {
					v.setBackgroundResource(R.drawable.ic_password_open);
					etSetPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					etSetPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					v.setBackgroundResource(R.drawable.ic_password_close);
				}
				// Resetting the transformation can move the cursor, so it is placed at the trimmed
				// length. That is the end of the text unless there are trailing spaces.
				etSetPassword.setSelection(etSetPassword.getText().toString()
						.trim().length());
				pwdDisplayFlag = !pwdDisplayFlag;
				etSetPassword.postInvalidate();
			}
		});
		btSetPwdOK = (Button) setPwdLayout.findViewById(R.id.btSetPwdOK);
		btSetPwdOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Surrounding spaces are dropped, so input that is only spaces counts as empty and
				// shows the set-password prompt.
				settedPwd = etSetPassword.getText().toString().trim();
				if (!TextUtils.isEmpty(settedPwd)) {
					// The check is given the bounds 6 and 20; text that fails it gets a
					// format-error toast.
					boolean boo = FormatCheck.verifyPasswdFormat(settedPwd, 6,
							20);
					if (boo) {
						if (type == VCodeCategory.ForgetPass.getValue()) {
							setPwdForForgetPwd();
						}
					} else {
						Toast.makeText(SetPwdActivity.this,
								R.string.login_msg_password_format_not_correct,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(SetPwdActivity.this,
							R.string.set_password, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 忘记密码页面 设置密码
	 */
	protected void setPwdForForgetPwd() {
		// The text is read and checked again here, so the method does not rely on the click
		// handler's earlier check.
		settedPwd = etSetPassword.getText().toString().trim();
		if(!TextUtils.isEmpty(settedPwd)){
			if(FormatCheck.verifyPasswdFormat(settedPwd, 6, 20)){
				// API type 0 posts the user name, the verification key and the new password. Any
				// other type sends a platform reset that uses the stored user id, the stored token
				// and the SMS token.
				if (Global.getAppConfig().getApiType()==0) {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uname", phoneNum);
					params.put("key", verifyNum);
					params.put("pwd", settedPwd); 
					
					// The wait dialog is closed first in each callback, before the result is
					// checked, so it is dismissed on both success and failure.
					waitDialogShow();
					ApiGlobal.executeApiForUI(ApiType.TYPE_POST_FORGOT_PASSWORD, params, new UICallback<Void>() {
						@Override
						public void call(CallResult<Void> result) {
							waitDialogClose();
							if(result.isSuccess()){
								// The phone and the new password are saved before the login screen
								// opens.
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), phoneNum);
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), settedPwd);
								Global.triggerGetPushMessage();
								openActivity(LoginActivity.class);
								Toast.makeText(SetPwdActivity.this, getResText(R.string.modify_pwd_success), Toast.LENGTH_LONG).show();
								finish();
							} else {
								String errorMsg = result.getErrorMsg();
								Toast.makeText(SetPwdActivity.this, errorMsg, Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					// Both values come from shared preferences rather than from the intent extras.
					String userId = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
					String userToken = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
					waitDialogShow();
					PlatformApiMethodUtils.getInstance().resetPass(userId, userToken, smsToken, settedPwd, new UICallback<AutoAuth>() {
						@Override
						public void call(CallResult<AutoAuth> result) {
							waitDialogClose();
							// A null result or a null payload is treated as a connection failure
							// and shows the generic server error.
							if(result ==null || result.getObj()==null){
								Toast.makeText(SetPwdActivity.this, R.string.service_error_msg_connect_server, Toast.LENGTH_LONG).show();
							} else {
								// Only the return code "0" counts as success; for example, "1"
								// falls to the else branch.
								if("0".equals(result.getObj().getReturnCode())){
									SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), phoneNum);
									SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), settedPwd);
									Global.triggerGetPushMessage();
									openActivity(LoginActivity.class);
									Toast.makeText(SetPwdActivity.this, getResText(R.string.modify_pwd_success), Toast.LENGTH_LONG).show();
									finish();
								}else{
									// A failing code with an empty message shows no toast, so the
									// screen stays unchanged.
									if(!TextUtils.isEmpty(result.getObj().getReturnMessage())){
										Toast.makeText(SetPwdActivity.this, result.getObj().getReturnMessage(), Toast.LENGTH_LONG).show();
									}
								}
							}
							
						}
					});
				}
			}
		}else{
			Toast.makeText(SetPwdActivity.this, getResText(R.string.set_password), Toast.LENGTH_LONG).show();
		}
	}
}
