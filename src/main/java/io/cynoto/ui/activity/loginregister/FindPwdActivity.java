/*
 * Runs the forgot-password screen. The user enters a phone number, asks for an SMS code, types the
 * code and moves on to SetPwdActivity. A one-second Timer on a background thread drives the
 * get-code button through the shared count and flag fields. It posts messages to a main-thread
 * Handler, which updates the button. Code requests pick one of two backends by the configured API
 * type and first check that the number is registered, and verification either skips the server
 * (type 0) or calls verifyResetPassSms and stores the returned tokens.
 */
package io.cynoto.ui.activity.loginregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import io.cynoto.constants.VCodeCategory;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.NewGuiderUtils;
import io.cynoto.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * HandlerLeak is suppressed because handleMsg builds the Handler as an anonymous inner class that
 * holds the activity.
 */
@SuppressLint("HandlerLeak")
public class FindPwdActivity extends TitleActivity {

	private EditText etPhoneToFindPwd;
	private EditText etVerifyCode;
	private Timer updateTimer;
	private Button btGetCode;
	/**
	 * Tick counter shared by the timer thread and the request callbacks, which both lock on the
	 * activity. Values of 60 and above mean idle with the button enabled, so starting at 100 makes
	 * the first ticks show the send text.
	 */
	protected int count = 100;
	private Handler handler;
	/**
	 * Message codes for the handler: 1 shows the countdown, 2 restores the send button, 99 shows a
	 * one-time guide over the button.
	 */
	public static final int FLAG_SHOW_LEFT_SECONDS = 1;
	public static final int FLAG_SHOW_SEND_TEXT = 2;
	public static final int FLAG_SHOW_VCODE_GUIDE = 99;
	private Button btFindNext;
	String title;
	private boolean isFirstIn = true;
	/**
	 * Time of the last accepted click, shared by both buttons for a 5-second debounce.
	 */
	private long clickTime = 0;
	/**
	 * Captured at click time and forwarded to SetPwdActivity.
	 */
	private String phoneNum;
	private String verifyNum;
	int color;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getResText(R.string.find_password);
		color=getResources().getColor(R.color.white_pure);
		setTitle(title);
		// The handler must exist before initView starts the timer, whose first tick runs at once
		// and sends to it.
		handleMsg();
		initView();
	}
	
	private void initView() {
		LinearLayout findLayout = (LinearLayout) View.inflate(this, R.layout.activity_find_pwd, null);
		addViewToBody(findLayout);
		etPhoneToFindPwd = (EditText) findLayout.findViewById(R.id.etPhoneToFindPwd);
		etVerifyCode = (EditText) findLayout.findViewById(R.id.etVerifyCode);
		btGetCode = (Button) findLayout.findViewById(R.id.btGetCode);
		btFindNext = (Button) findLayout.findViewById(R.id.btFindNext);
		TextView telTextView =  (TextView) findLayout.findViewById(R.id.tel_text);
		SpannableString sp;
		// Both branches build the same underlined link; only the hotline string resources differ,
		// chosen by AppUtils.isZentaria.
		if (AppUtils.isZentaria()){
			sp = new SpannableString(getResText(R.string.register_zentaria_hotline_phone_number));
			sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
			sp.setSpan(new URLSpan(getResText(R.string.zentaria_hotline_phone_number)), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			sp = new SpannableString(getResText(R.string.register_cynoto_hotline_phone_number));
			sp.setSpan(new UnderlineSpan(), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
			sp.setSpan(new URLSpan(getResText(R.string.cynoto_hotline_phone_number)), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		telTextView.setText(sp);
		// Opens the dialer with the hotline URI already filled in instead of placing the call,
		// since ACTION_DIAL needs no call permission.
		telTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = null;
				if (AppUtils.isZentaria()){
					uri = Uri.parse(getResText(R.string.zentaria_hotline_phone_number));
				}else{
					uri = Uri.parse(getResText(R.string.cynoto_hotline_phone_number));
				}
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		// One listener serves both buttons and dispatches on view id.
		btGetCode.setOnClickListener(mBaseListener);
		btFindNext.setOnClickListener(mBaseListener);
		// Cancelled in onDestroy.
		updateTimer = new Timer();
		updateBtVerifyTimer();
	}

	private void handleMsg() {
		// Built on the main thread from onCreate, so the no-argument Handler binds to the main
		// looper and may touch views although the messages come from the Timer thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case FLAG_SHOW_LEFT_SECONDS:
					// The label is 60 minus count as read when the message is handled, e.g. count
					// 10 shows "50s".
					btGetCode.setText((60 - count) + "s");
					btGetCode.setClickable(false);
					btGetCode.setBackgroundResource(R.drawable.white_button_normal_radius);
					break;
				case FLAG_SHOW_SEND_TEXT:
					btGetCode.setText(getResText(R.string.get_verification_code));
					btGetCode.setClickable(true);
					btGetCode.setBackgroundResource(R.drawable.common_btn_bg);
					break;
				case FLAG_SHOW_VCODE_GUIDE:
					if(btGetCode != null){
						// The preference is set right after the first display, so the guide
						// appears at most once.
						boolean isVcodeGuideShow = SharedPreferencesUtils.getValueBoolean("isVcodeGuideShow");
						if(!isVcodeGuideShow){
							NewGuiderUtils.getInstance().init(FindPwdActivity.this, btGetCode, "点击获取验证码", 0.2f, 0.2f);
							SharedPreferencesUtils.setKeyValue("isVcodeGuideShow", true);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	};

	private void updateBtVerifyTimer() {
		TimerTask updateTask = new TimerTask() {

			@Override
			public void run() {
				// Same lock the callbacks take when they reset count to 100, so a reset and a tick
				// never interleave.
				synchronized (FindPwdActivity.this) {
					 // sendVCode sets flag to 1 just before a code request; the next tick consumes
					 // it and restarts the countdown from 0.
					 if (flag == 1)
					 {
					     count = 0;
					     flag = 0;
					 }
					// Trace from 0: the post-increment leaves count 1, which is below 60, so the
					// countdown message goes out, and the increment below makes it 2. Each tick
					// adds two until count reaches 60 and the send text returns. At 100, after a
					// failed request, ticks send FLAG_SHOW_SEND_TEXT.
					if ((count++) >= 0 && count < 60) {
						handler.sendEmptyMessage(FLAG_SHOW_LEFT_SECONDS);
					} else if (count >= 60) {
						handler.sendEmptyMessage(FLAG_SHOW_SEND_TEXT);
					}
					count++;
				    // Keeps the idle count from growing without bound; 100 is still in the idle
				    // range.
				    if (count > 10000)
				    {
				        count = 100;
				    }
				}
			}
		};
		// Runs at once, then every 1000 ms.
		updateTimer.schedule(updateTask, 0, 1000);
	}

	BaseListener mBaseListener = new BaseListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btGetCode:
				// Both cases share clickTime, so pressing Next within 5 seconds of Get code, or
				// the reverse, is ignored. Rejected clicks leave clickTime unchanged.
				if (System.currentTimeMillis() - clickTime > 5000) {
					phoneNum = etPhoneToFindPwd.getText().toString().trim();
					clickTime= System.currentTimeMillis();
					sendVCode(phoneNum);
				}
				break;
			case R.id.btFindNext:
				if (System.currentTimeMillis() - clickTime > 5000) {
					clickTime= System.currentTimeMillis();
					verifyByPhone();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * verifyToken goes out with the verification request; smsToken is set by a successful
	 * verification and forwarded to SetPwdActivity.
	 */
	String verifyToken = null;
	String smsToken = null;
	
    /**
     * Passes phone, code, SMS token and the ForgetPass category on, and finishes this screen so
     * Back does not return here.
     */
    private void startSetPwd()
    {
    	Intent intent = new Intent(this, SetPwdActivity.class);
		intent.putExtra("phoneNum", phoneNum);
		intent.putExtra("verifyNum", verifyNum);
		intent.putExtra("smsToken", smsToken);
		int type = VCodeCategory.ForgetPass.getValue();
		intent.putExtra("type", type);
		startActivity(intent);
		finish();
    }
    
	/**
	 * Checks in order for a non-empty phone, a mobile format and a non-empty code, each failure
	 * with its own toast.
	 */
	private void verifyByPhone() {
		phoneNum = etPhoneToFindPwd.getText().toString().trim();
		verifyNum = etVerifyCode.getText().toString().trim();
		if (!TextUtils.isEmpty(phoneNum)) {
			if (FormatCheck.isMobile(phoneNum)) {
				if(!TextUtils.isEmpty(verifyNum)){
					// API type 0 does no server check here; the code is handed straight to
					// SetPwdActivity.
					if (Global.getAppConfig().getApiType() == 0) {
						startSetPwd();
					}else{
						waitDialogShow();
						PlatformApiMethodUtils.getInstance().verifyResetPassSms(phoneNum, verifyNum, verifyToken, new SilentCallback<AutoAuth>() {
							
							@Override
							public void call(CallResult<AutoAuth> result) {
								waitDialogClose();
								if (result.isSuccess()) {
									if (result.getObj() != null) {
										// Return code "0" means accepted, and SetPwdActivity
										// starts even when data is null, leaving smsToken as it
										// was. Other codes show the return message only when it is
										// non-empty.
										if("0".equals(result.getObj().getReturnCode())){
											if(result.getObj().getData() != null){
												String userId = result.getObj().getData().getUserId();
												String userToken = result.getObj().getData().getUserToken();
												saveUserId(userId);
												saveUserToken(userToken);
												smsToken = result.getObj().getData().getSmsToken();
												saveUserToken(result.getObj().getData().getUserToken());
											}
											startSetPwd();
										}else if(!TextUtils.isEmpty(result.getObj().getReturnMessage())){
											sendDefineMsg(result.getObj().getReturnMessage());
										}
									}
								} else {
									Toast.makeText(FindPwdActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}else{
					Toast.makeText(this, getResText(R.string.key_not_null), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getResText(R.string.login_input_correct_phone), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getResText(R.string.phone_num_not_null), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for a reset code only for numbers found to be registered; in both branches an answer
	 * that the number is free is shown as "phone not used".
	 */
	private void sendVCode(String phoneNum) {
		if (!TextUtils.isEmpty(phoneNum)) {
			// Used only by the type-0 existence check; the code request builds its own map with
			// the category.
			Map<String, Object> param = new HashMap<String, Object>();			
			param.put("phone", phoneNum);
			if (FormatCheck.isMobile(phoneNum)) {
				if (Global.getAppConfig().getApiType() == 0) {
					//check phone number exist or not
					ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VERIFY_PHONE,param, new UICallback<Void>() {
						public void call(CallResult<Void> result) {
						    //Already exists and can not register
							if (!result.isSuccess()) {
								Map<String, Object> param = new HashMap<String, Object>();			
								param.put("phone", phoneNum);
								param.put("type", VCodeCategory.ForgetPass.getValue());
								// Set before the request so the countdown starts on the next tick;
								// on failure, count = 100 ends it again.
								flag = 1;
								ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VCODE,param, new UICallback<Void>() {
								public void call(CallResult<Void> result) {
									if (result.isSuccess()) {
										sendDefineMsg(getResText(R.string.activity_certifyoldphone_sendkeycode_successmsg));
									} else {
									    synchronized (FindPwdActivity.this) {
									        count = 100;
									    }
										if (result.getErrorMsg() != null) {
											sendDefineMsg(result.getErrorMsg());
										}
									}
								}
							  });
							} else {
								Toast.makeText(FindPwdActivity.this,getResText(R.string.login_msg_phone_notuse), Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					// Other API types call isCanRegister with the stored uuid; any return code
					// other than "0" is read as registered.
					PlatformApiMethodUtils.getInstance().isCanRegister(phoneNum, SharedPreferencesUtils.getValue("uuid"), new UICallback<AutoAuth>() {
						@Override
						public void call(CallResult<AutoAuth> result) {
							// A missing result object is reported as a network error.
							if (result.getObj() == null) {
								sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
							} else if (result.getObj() != null) {
								Log.e("md5String", "isCanRegister + result  = " + result.getObj().toString());
								if (!"0".equals(result.getObj().getReturnCode())) {
									Log.e("md5String", "in");
									flag = 1;
									PlatformApiMethodUtils.getInstance().resetPassSms(phoneNum, SharedPreferencesUtils.getValue("uuid", null), new SilentCallback<AutoAuth>() {
										
										@Override
										public void call(CallResult<AutoAuth> result) {
											if (result.getObj() == null) {
												sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
											} else if (result.getObj() != null) {
												Log.e("resetPassSms", "result.getObj().getData()" + result.getObj().getData());
												// A non-"0" reset result stops the countdown, and
												// the result message is shown whether or not the
												// request succeeded.
												if (!"0".equals(result.getObj().getReturnCode())) {
													synchronized (FindPwdActivity.this) {
														count = 100;
													}
												}
												if(result.getObj().getData() != null && result.getObj().getData().getResultMsg() != null){
													sendDefineMsg(result.getObj().getData().getResultMsg());
												}
											}
										}
									});

								} else {
									Toast.makeText(FindPwdActivity.this, getResText(R.string.login_msg_phone_notuse), Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				}
			} else {
				Toast.makeText(this, getResText(R.string.login_wrong_format_phone), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getResText(R.string.phone_num_not_null), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Handshake written by the sendVCode callbacks and read and cleared by the timer task under
	 * the lock.
	 */
	private int flag = 0;

	@Override
	protected void onDestroy() {
		// Stops the ticks before teardown so no more messages reach the handler after the activity
		// is destroyed.
		updateTimer.cancel();
		super.onDestroy();
	}
}
