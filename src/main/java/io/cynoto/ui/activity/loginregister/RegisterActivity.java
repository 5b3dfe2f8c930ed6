/*
 * Screen that collects a phone number, and for new sign-ups a password, checks that the number may
 * be registered, and then hands both to VerifyPhoneActivity. onCreate reads the launch extras and
 * picks sign-up mode or change-phone mode, and initView builds the form for that mode. The next
 * button goes through onRegisterNextClick, which validates the input and throttles repeats before
 * verifyNumber queries the server. Depending on the configured API type, verifyNumber uses either
 * the ApiGlobal call or the platform isCanRegister call; on success both show a confirmation
 * dialog whose OK button starts verification.
 */
package io.cynoto.ui.activity.loginregister;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.VCodeCategory;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述: 注册页面页面
 */
public class RegisterActivity extends TitleActivity {

	/**
	 * 更换手机
	 */
	protected static final int CHANGEPHONE = 0;

	/**
	 * 注册
	 */
	protected static final int REGISTER = 1;
	/**
	 * 页面类型
	 */
	private int type = CHANGEPHONE;
	int color;
	/**
	 * 电话号码输入框
	 */
	private EditText etPhoneNum;
	/**
	 * 密码输入框
	 */
	private EditText etPwd;
	/**
	 * 下一步按钮
	 */
	private Button btRegiserNext;
	/**
	 * 手机号
	 */
	private String phoneNum;
	/**
	 * 密码
	 */
	private String passWord;
	String title;
	/**
	 * False while the password is masked; each tap on the eye icon flips it.
	 */
	private boolean pwdDisplayFlag = false;
	private ImageView pwdDisplay;

	private RelativeLayout mPwdLayout;
	private TextView mSetPwdText;
	/**
	 * Set in onCreate when the launch extras ask for the change-phone flow; it hides the password
	 * row and makes the password come from stored preferences instead of the form.
	 */
	private boolean isChangeNewPhone = false;
	/**
	 * Token from the launch extras, forwarded to VerifyPhoneActivity only by the platform-API
	 * branch and only when binding a new phone.
	 */
	private String smsToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent prev = getIntent();
		Bundle data = prev.getExtras();
		// getInt yields 0 when the extra is absent, which equals CHANGEPHONE; the value is later
		// compared with VCodeCategory.BindNewPhone to choose the verification type.
		this.type = data.getInt("type");
		String uname = null;
		if (data.containsKey("uname")) {
			uname = data.getString("uname");
		}
		if (data.containsKey("smsToken")) {
			smsToken = data.getString("smsToken");
		}
		String changePhoneNewTips = getIntent().getExtras().getString("changePhoneNewTips");
		// Only the exact value "change_phone_new" selects change-phone mode; any other value, or
		// no extra at all, gives the sign-up title and flow.
		if (changePhoneNewTips != null && changePhoneNewTips.equals("change_phone_new")) {
			title = getResText(R.string.activity_updatephone_title_text);
			isChangeNewPhone = true;
		} else {
			title = getResText(R.string.register_free);
		}
		setTitle(title);
		initView(uname);
	}

	/**
	 * 初始化视图
	 */
	private void initView(String uname) {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.activity_register, null);
		addViewToBody(v);
		mPwdLayout = (RelativeLayout) v.findViewById(R.id.pwd_layout);
		mSetPwdText = (TextView) v.findViewById(R.id.set_new_pwd);
		etPhoneNum = (EditText) v.findViewById(R.id.etPhoneNum);
		etPwd = (EditText) v.findViewById(R.id.etPasswod);
		if (isChangeNewPhone) {
			mSetPwdText.setVisibility(View.VISIBLE);
			mPwdLayout.setVisibility(View.GONE);
			etPhoneNum.setHint("请输入手机号码");
		}
		// A passed-in user name is prefilled only if it is a valid mobile number; anything else
		// leaves the phone field empty.
		if (!TextUtils.isEmpty(uname) && FormatCheck.isMobile(uname)) {
			etPhoneNum.setText(uname);
			// Moves the password cursor to the end of its current text.
			etPwd.setSelection(etPwd.getText().toString().trim().length());
		}
		// The password starts masked, matching pwdDisplayFlag being false.
		etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pwdDisplay = (ImageView) v.findViewById(R.id.pwd_display_flag);
		pwdDisplay.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				if (!pwdDisplayFlag) {
					view.setBackgroundResource(R.drawable.ic_password_open_black);
					etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					view.setBackgroundResource(R.drawable.ic_password_close_black);
				}
				// Keeps the cursor at the end of the text after the display mode switches.
				etPwd.setSelection(etPwd.getText().toString().trim().length());
				pwdDisplayFlag = !pwdDisplayFlag;
				etPwd.postInvalidate();
			}
		});
		btRegiserNext = (Button) v.findViewById(R.id.btRegiserNext);
		btRegiserNext.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				onRegisterNextClick();
			}
		});
	}

	/**
	 * Time of the last click that passed validation and sent a request; it starts at 0, so the
	 * first click is never throttled.
	 */
	private long clickTime;

	/**
	 * 下一步按钮的点击事件
	 */
	private void onRegisterNextClick() {
		// Clicks within 5000 ms of the last accepted one are ignored. Example: accepted at
		// t=10000, a click at 13000 gives 3000, not above 5000, so nothing happens; at 15001 it
		// proceeds. clickTime is set only right before verifyNumber, so rejected input can be
		// corrected and resubmitted at once.
		if (System.currentTimeMillis() - clickTime > 5000) {
			phoneNum = etPhoneNum.getText().toString().trim();
			if (isChangeNewPhone) {
				// In change-phone mode the password row is hidden, so the stored password is
				// reused for the request and for the extras passed on.
				passWord = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue());
				if (TextUtils.isEmpty(phoneNum)) {
					Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (FormatCheck.isMobile(phoneNum)) {
					clickTime = System.currentTimeMillis();
					verifyNumber();
				} else {
					Toast.makeText(this, getResText(R.string.login_input_correct_phone), Toast.LENGTH_SHORT).show();
				}
			} else {
				passWord = etPwd.getText().toString().trim();
				if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(passWord)) {
					if (FormatCheck.isMobile(phoneNum)) {
						// The password must pass FormatCheck with the bounds 6 and 20 before
						// anything is sent.
						if (FormatCheck.verifyPasswdFormat(passWord, 6, 20)) {
							clickTime = System.currentTimeMillis();
							verifyNumber();
						} else {
							Toast.makeText(this, getResText(R.string.login_msg_password_format_not_correct), Toast.LENGTH_SHORT).show();
						}
					} else{
						Toast.makeText(this, getResText(R.string.login_input_correct_phone), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getResText(R.string.login_user_passwd_null), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	ListView hiPointRecordLv;
	/**
	 * Last confirmation dialog shown; kept so onDestroy can close it.
	 */
	private DialogADView dialog;// 对话框

	/**
	 * 验证手机号是否被注册
	 */
	private void verifyNumber() {
		// 判断使用API
		Map<String, Object> params = new HashMap<String, Object>();
		// phoneNum and passWord are the fields set by onRegisterNextClick just before this call,
		// and the dialog buttons read them again later.
		params.put("phone", phoneNum);
		params.put("passWord", passWord);
		// API type 0 uses the ApiGlobal endpoint with this params map; any other value uses the
		// platform isCanRegister call with the stored uuid, and the map is not used there.
		if (Global.getAppConfig().getApiType() == 0) {
			// 正常请求
			ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VERIFY_PHONE, params, new UICallback<Void>() {
				@Override
				public void call(CallResult<Void> result) {
					// Success here means the number may be registered, so the user is asked to
					// confirm it.
					if (result.isSuccess()) {
						// 提示未注册过显示dialog
						final DialogADView.Builder builder = new DialogADView.Builder(RegisterActivity.this);
						builder.setTitle(getResText(R.string.check_phone));
						View v = View.inflate(RegisterActivity.this, R.layout.dialog_tip_telphone, null);
						TextView contentTv = (TextView) v.findViewById(R.id.content);
						contentTv.setText(R.string.check_phone_tips);
						TextView telView = (TextView) v.findViewById(R.id.telnum);
						telView.setText(phoneNum);
						builder.setContentView(v);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								Intent intent = new Intent(RegisterActivity.this, VerifyPhoneActivity.class);
								intent.putExtra("phoneNum", phoneNum);
								intent.putExtra("passWord", passWord);
								// The type forwarded is BindNewPhone only when the launch type
								// equals it; every other launch type is sent as Register.
								if (type == VCodeCategory.BindNewPhone.getValue()) {
									intent.putExtra("type", VCodeCategory.BindNewPhone.getValue());
									startActivity(intent);
									dialog.dismiss();
								} else {
									intent.putExtra("type", VCodeCategory.Register.getValue());
									startActivity(intent);
									dialog.dismiss();
								}
							}
						});
						builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// The response can arrive after the activity has started finishing, and
						// showing a dialog on a finishing activity would fail, so it is skipped.
						if (!isFinishing()) {
							dialog = builder.create();
							dialog.show();
						}

					} else {
						// 请求失败
						String errorMsg = result.getErrorMsg();
						Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			PlatformApiMethodUtils.getInstance().isCanRegister(phoneNum, SharedPreferencesUtils.getValue("uuid"), new UICallback<AutoAuth>() {
				@Override
				public void call(CallResult<AutoAuth> result) {
					// A null body is treated as a network failure and shows the gateway no-network
					// message.
					if (result.getObj() == null) {
						sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
					} else {
						Log.e("md5String", "isCanRegister + result  = " + result.getObj().toString());
						// Return code "0" means the number can be registered; any other code shows
						// the server's return message as a toast.
						if ("0".equals(result.getObj().getReturnCode())) {
							Log.e("md5String", "in");
							UMengUtils.onChirenClick("验证手机号成功");
							// 提示未注册过显示dialog
							final DialogADView.Builder builder = new DialogADView.Builder(RegisterActivity.this);
							builder.setTitle(getResText(R.string.check_phone));
							View v = View.inflate(RegisterActivity.this, R.layout.dialog_tip_telphone, null);
							TextView contentTv = (TextView) v.findViewById(R.id.content);
							contentTv.setText(R.string.check_phone_tips);
							TextView telView = (TextView) v.findViewById(R.id.telnum);
							telView.setText(phoneNum);
							builder.setContentView(v);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									Intent intent = new Intent(RegisterActivity.this, VerifyPhoneActivity.class);
									intent.putExtra("phoneNum", phoneNum);
									intent.putExtra("passWord", passWord);
									// Unlike the ApiGlobal branch, this one also sends the value
									// from DeviceUtils.getMac() and, for binding, the smsToken
									// from the launch extras.
									intent.putExtra("client_hard_id", DeviceUtils.getMac());
									if (type == VCodeCategory.BindNewPhone.getValue()) {
										intent.putExtra("type", VCodeCategory.BindNewPhone.getValue());
										intent.putExtra("smsToken", smsToken);
										startActivity(intent);
										dialog.dismiss();
									} else {
										intent.putExtra("type", VCodeCategory.Register.getValue());
										startActivity(intent);
										dialog.dismiss();
									}
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							Log.e("md5String", "RegisterActivity.this.isFinishing = " + isFinishing());
							if (!isFinishing()) {
								dialog = builder.create();
								dialog.show();
							}

						} else {
							UMengUtils.onChirenClick("验证手机号失败");
							// 请求失败
							String errorMsg = result.getObj().getReturnMessage();
							Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}

					}

				}

			});

		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still on screen so it does not outlive the activity window.
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
		super.onDestroy();
	}

}
