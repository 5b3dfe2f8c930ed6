/*
 * Shows the login form and fills it from saved preferences. It checks that both fields are
 * non-empty and then hands them to the inherited login. The register link carries the typed phone
 * number along so the next screen can start with it.
 */
package io.cynoto.ui.activity.loginregister;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.VCodeCategory;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.SharedPreferencesUtils;

/**
 * 类描述: 登录页面
 * Phone and password; the login itself (the back end AppConfig's api type selects, then
 * HomeActivity) is CommonActivity.login. Opens registration and password recovery.
 */
public class LoginActivity extends CommonActivity {

	/**
	 * 电话号码输入框
	 */
	private EditText etPhoneNum;
	/**
	 * 密码输入框
	 */
	private EditText etPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		etPhoneNum = (EditText) findViewById(R.id.login_phone);
		etPwd = (EditText) findViewById(R.id.login_password);
		Button btLogin = (Button) findViewById(R.id.login_button);
		TextView tvRegister = (TextView) findViewById(R.id.login_register);
		TextView tvFindPwd = (TextView) findViewById(R.id.login_find_pwd);

		// 找回密码或注册后保存的账号
		String phone = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue());
		// The saved password is restored only when a saved phone number exists; a stored password
		// alone is ignored.
		if (!TextUtils.isEmpty(phone)) {
			etPhoneNum.setText(phone);
			String pwd = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue());
			if (!TextUtils.isEmpty(pwd)) {
				etPwd.setText(pwd);
			}
		}

		btLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLoginClick();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// type tells RegisterActivity which verification code flow to use, here the
				// registration one.
				bundle.putInt("type", VCodeCategory.Register.getValue());
				String phone = etPhoneNum.getText().toString().trim();
				// uname is added only when the trimmed field is non-empty, so an empty box sends
				// no key at all.
				if (!TextUtils.isEmpty(phone)) {
					bundle.putString("uname", phone);
				}
				openActivity(RegisterActivity.class, bundle);
			}
		});
		tvFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(FindPwdActivity.class);
			}
		});
	}

	/**
	 * 登录按钮的点击事件
	 */
	private void onLoginClick() {
		// Both values are trimmed first. A password made only of spaces counts as empty, and a
		// password with spaces at its ends is sent without them.
		String phoneNum = etPhoneNum.getText().toString().trim();
		String passWord = etPwd.getText().toString().trim();
		// If either field is empty, the toast shows and the method stops, so login is never called
		// with a blank value.
		if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(passWord)) {
			showToast(getResText(R.string.login_user_passwd_null));
			return;
		}
		login(phoneNum, passWord, null);
	}
}
