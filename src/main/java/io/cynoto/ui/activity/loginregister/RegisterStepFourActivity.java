/*
 * Final sign-up screen that offers to log the new account in straight away. onNext takes the phone
 * and password from stored preferences, with the launch extras as defaults, and platformLogin
 * sends them to the platform login API while a loading dialog is shown. On return code "0" the
 * session and credentials are stored, the router is also logged in when the API type is 2, the app
 * is set up again and HomeActivity opens unless the app was started from another app. Closing or
 * pressing back instead asks whether to leave, since the account already exists.
 */
package io.cynoto.ui.activity.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import io.cynoto.constants.InitilizeType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.dialog.wait.LoadingDialog;
import io.cynoto.global.Global;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengStrutsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述: 注册第四步页面
 *
 */
public class RegisterStepFourActivity extends Activity {

	private String mUserName;
	private String mPassword;
	/**
	 * Created by waitDialogShow and closed by waitDialogClose; both touch it only on the UI
	 * thread.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step4);
		// These extras are passed as the default values of the preference lookups in onNext.
		mUserName = getIntent().getStringExtra("mUserName");
		mPassword = getIntent().getStringExtra("mPassword");
	}

	public void onNext(View v) {
		String userName = SharedPreferencesUtils
				.getValue(SharedPreferencesKeys.USER_PHONE.getValue(), mUserName);
		String passWord = SharedPreferencesUtils
				.getValue(SharedPreferencesKeys.USER_PWD.getValue(), mPassword);
		platformLogin(userName, passWord);
	}

	public void onClose(View v) {
		showDailog();
	}

	/**
	 * 平台登录
	 */
	private void platformLogin(final String userName, final String passWord) {
		// The dialog is posted to the UI thread and closed at the end of the login callback.
		waitDialogShow(this);
		PlatformApiMethodUtils.getInstance().login(userName, passWord,
				SharedPreferencesUtils.getValue("uuid", null), new SilentCallback<AutoAuth>() {

					@Override
					public void call(CallResult<AutoAuth> result) {
						// A null result or body and a return code other than "0" all end in the
						// same failure toast.
						if (result != null && result.getObj()!= null) {// 登录成功
							if ("0".equals(result.getObj().getReturnCode())) {
								L.s("RegisterStepFourActivity.platformLogin:" + result.getObj().getData().toString());
								AutoAuth.AutoAuthData datas = result.getObj().getData();
								L.s("data = " + datas);
								// 配置登录结果信息
								Global.setSessionId(String.valueOf(datas.getUserToken()));
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), passWord);
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_ID.getValue(), datas.getUserId());
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_TOKEN.getValue(), datas.getUserToken());
								// 同时登录路由器
								if (Global.getAppConfig().getApiType() == 2) {
									normalLogin(userName, passWord, null);
								}
								InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
								// Clears the initialised state before initApp runs with the
								// application context.
								Global.clearInited();
								Global.initApp(getApplicationContext());
								Global.startService(getApplicationContext(), true);
								// When the flow was started from another app the screen stays open
								// instead of moving to HomeActivity.
								if (!Global.isFromOtherApp()) {
									startActivity();
									finish();
								}
							} else {
								showToast("登陆失败");
							}
						} else {
							showToast("登陆失败");
						}
						// Reached on success and on both failure paths, so the loading dialog is
						// closed after every response.
						waitDialogClose();
					}
				});
	}

	/**
	 * 路由登录
	 */
	public void normalLogin(final String userName, String passWord, String vcode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uname", userName);
		params.put("pwd", passWord);
		// 跳过登陆接口的mac核对
		if (!Global.isApiNormal()) {
			params.put("no_check_mac", "1");
		}
		// The verification code is added only when non-empty; platformLogin passes null, so it is
		// left out there.
		if (!TextUtils.isEmpty(vcode)) {
			params.put("vcode", vcode);
		}
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_LOGIN, params, new UICallback<Void>() {
			@Override
			public void call(CallResult<Void> result) {
				if (result.isSuccess()) {// 登陆成功
					L.s("RegisterStepFourActivity.normalLogin " + String.valueOf(result.getObj()));
				}
			}
		});
	}

	/**
	 * @方法描述 吐司
	 */
	private void showToast(final String text) {
		// Posted to the UI thread because it is called from the login callback; besides the toast,
		// the text is also shown in the layout's toast_layout banner.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				LinearLayout layout = (LinearLayout) findViewById(R.id.toast_layout);
				layout.setVisibility(View.VISIBLE);
				TextView toast = (TextView) findViewById(R.id.toast);
				toast.setText(text);
			}
		});
	}

	/**
	 * 启动HomeActivity
	 */
	private void startActivity() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Applies the right-in/left-out slide animation to the switch.
		overridePendingTransition(R.anim.rightin, R.anim.leftout);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; it asks first, like the close button.
		showDailog();
	}

	/**
	 * 跳过提示
	 */
	private void showDailog() {
		// OK records the skip event and finishes the screen; Cancel only closes the dialog.
		new DialogADView.Builder(this).setTitle("提示").setMessage("账户已经注册成功，可直接登陆").setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				UMengStrutsUtils.register("第四步放弃");
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * 显示LoadingDialog的正式方法
	 */
	public void waitDialogShow(Context context) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any failure to build or show the dialog is only logged, and loadingDialog keeps
				// whatever value it had.
				try {
					loadingDialog = LoadingDialog.createLoadingDialog(context, null);
					loadingDialog.show();
				} catch (Exception e) {
					L.s("CommonActivity waitDialogShow e = " + e.toString());
				}
			}
		});
	}

	/**
	 * 关闭LoadingDialog的正式方法
	 */
	public void waitDialogClose() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Skips closing when no dialog was created or it is already hidden.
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
