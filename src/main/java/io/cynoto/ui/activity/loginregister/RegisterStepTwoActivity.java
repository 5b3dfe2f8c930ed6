/*
 * Handles the second registration step: the user types a 4-digit SMS code into four
 * single-character boxes. TextWatchers pass focusability forward one box at a time, and touching
 * any box or pressing delete clears all four and returns focus to the first. A Timer counts the
 * shared time field down once a second and passes each value to mHandler, which updates the resend
 * label; when it reaches 0, isSend lets sendSMS request a new code. onNext joins the digits and
 * sends them to getVerifyRegisterSms. On success it stores the phone, user id and token,
 * re-initializes Global, and opens RegisterStepThreeActivity with the returned smsToken.
 */
package io.cynoto.ui.activity.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import io.cynoto.bean.AutoAuth;
import io.cynoto.constants.InitilizeType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.dialog.wait.LoadingDialog;
import io.cynoto.global.Global;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengStrutsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 注册
public class RegisterStepTwoActivity extends Activity {
	private LoadingDialog loadingDialog;
	private EditText vcodeOne;
	private EditText vcodeTwo;
	private EditText vcodeThree;
	private EditText vcodeFour;
	/**
	 * The phone number from the previous step's "number" extra; it is used for the title, for
	 * resending and for verification.
	 */
	private String number;

	private TextView sendSms;

	private TextView title;

	/**
	 * Becomes true only when the countdown task sees time at 0, and sendSMS does nothing until
	 * then.
	 */
	private boolean isSend = false;
	/**
	 * Seconds left before a resend is allowed. The timer thread writes it and the handler can
	 * reset it.
	 */
	private int time = 60;
	private Handler mHandler;
	private Timer updateTimer;
	
	private TextWatcher watcherOne; //验证码框监测 1234位置的文字修改
	private TextWatcher watcherTwo;
	private TextWatcher watcherThree;
	private TextWatcher watcherFour;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step2);
		number = getIntent().getStringExtra("number");
		initWatcher();
		vcodeOne = (EditText) findViewById(R.id.vcodeOne);
		vcodeOne.addTextChangedListener(watcherOne);
		vcodeTwo = (EditText) findViewById(R.id.vcodeTwo);
		vcodeTwo.addTextChangedListener(watcherTwo);
		vcodeThree = (EditText) findViewById(R.id.vcodeThree);
		vcodeThree.addTextChangedListener(watcherThree);
		vcodeFour = (EditText) findViewById(R.id.vcodeFour);
		vcodeFour.addTextChangedListener(watcherFour);
		initOnclick();
		sendSms = (TextView) findViewById(R.id.sendSms);
		title = (TextView) findViewById(R.id.title);
		title.setText("我们向 "
				+ number + " 发送了一个4位验证码。请在此输入消息中的验证码。");
		
		// Receives the remaining seconds as msg.what from the timer task. A count outside 0..60
		// resets time to 60. A count of 0 shows the resend label and cancels the timer that
		// updateTimer currently holds.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int count = msg.what;
				if (count > 60 || count < 0) {
					time = 60;
				}
				if (count == 0) {
					sendSms.setText("重发验证码");
					updateTimer.cancel();
				} else {
					sendSms.setText(count + "秒后可重发验证码");
				}
			}
		};

	}
	public void initOnclick()
	{
		// Touching any box wipes the whole code and restarts entry at box one; returning false
		// lets the normal touch handling and focus change go ahead.
		vcodeOne.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearAll();
				return false;
			}
		});
		vcodeTwo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearAll();
				return false;
			}
		});
		vcodeThree.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearAll();
				return false;
			}
		});
		vcodeFour.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Box four is made non-focusable before clearing, so focus goes to box one instead
				// of staying here.
				vcodeFour.setFocusable(false);
				clearAll();
				return false;
			}
		});
		
		
		vcodeOne.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the delete key clears, so one key press clears once
                // rather than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { 
                    clearAll();
                }
                return false;
            }
        });
		
		vcodeTwo.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { 
                    clearAll();                  
                }
                return false;
            }
        });
		vcodeThree.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { 
                    clearAll();
                }
                return false;
            }
        });
		
		vcodeFour.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) { 
                    clearAll();
                }
                return false;
            }
		});
	}
	
	/**
	 * Resets the four boxes and makes box one focusable again. Clearing gives each watcher a
	 * length of 0, which none of them act on, so clearing does not move focus forward.
	 */
	private void clearAll() {
		vcodeOne.setText("");
		vcodeTwo.setText("");
		vcodeThree.setText("");
		vcodeFour.setText("");
		vcodeOne.setFocusable(true);
		vcodeOne.setFocusableInTouchMode(true);
		vcodeOne.requestFocus();
		vcodeOne.requestFocusFromTouch();

	}
	
	/**
	 * Each watcher acts only when its box holds exactly one character. It makes the next box
	 * focusable and its own box non-focusable, moving entry along one box per digit. Box four has
	 * no next box, so its watcher does nothing.
	 */
	public void initWatcher(){

		watcherOne = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					vcodeTwo.setFocusable(true);
					vcodeOne.setFocusable(false);
				}
			}
		};

		watcherTwo = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					vcodeThree.setFocusable(true);
					vcodeTwo.setFocusable(false);

				}
			}
		};

		watcherThree = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 1) {
					vcodeFour.setFocusable(true);
					vcodeThree.setFocusable(false);

				}
			}
		};

		watcherFour = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts the 60-second countdown and blocks resending until it ends again.
		time = 60;
		isSend = false;
		updateBtVerifyTimer();
	}

	public void onNext(View view) {
		String one = vcodeOne.getText().toString();
		String two = vcodeTwo.getText().toString();
		String three = vcodeThree.getText().toString();
		String four = vcodeFour.getText().toString();
		// The boxes are emptied before the check, so a missing digit also forces the whole code to
		// be typed again.
		clearAll();
		if (TextUtils.isEmpty(one) || TextUtils.isEmpty(two)
				|| TextUtils.isEmpty(three) || TextUtils.isEmpty(four)) {
			showToast("请输入完整验证码");
			return;
		}
		// Digits are joined in box order; for example, boxes "1","2","3","4" give "1234".
		String vcode = one + two + three + four;
		setPlatformRegister(vcode);
	}

	public void sendSMS(View view) {
		// Ignored while the countdown is running; afterwards it records the analytics event, asks
		// for a new code and restarts the 60-second countdown.
		if (isSend) {
			List<String> list = new ArrayList<String>();
			list.add("register");
			list.add("重发验证码");
			UMengStrutsUtils.add(list);
			sendVCode(this.number);
			time = 60;
			isSend = false;
			updateBtVerifyTimer();

		}
	}

	private void sendVCode(String number) {
		waitDialogShow(this);
		// The uuid is read with a null default, so a missing value is sent as null.
		String uuid = SharedPreferencesUtils.getValue(
				"uuid", null);
		L.s("sendVCode.uuid:"+uuid);
		PlatformApiMethodUtils.getInstance().getRegisterSms(number, null,uuid, new SilentCallback<AutoAuth>() {
			@Override
			public void call(CallResult<AutoAuth> result) {
				if (result.getObj() != null && result.getObj().getData() != null) {
					L.s("sendVCode.result:"+result.getObj().getData().toString());
				}
				// A null body is reported with the no-network message; otherwise the analytics
				// outcome depends on return code "0" and the server's resultMsg is shown if
				// present. The dialog is closed in both branches.
				if (result.getObj() == null) {
					showToast(getResources().getString(
							R.string.service_error_msg_gate_nonet));
					waitDialogClose();
				} else {
					if ("0".equals(result.getObj().getReturnCode())) {
						UMengStrutsUtils.register("重发验证码发送成功");
					}else{
						UMengStrutsUtils.register("重发验证码发送失败");
					}
					if(result.getObj().getData()!=null && result.getObj().getData().getResultMsg()!=null){
						showToast(result.getObj().getData().getResultMsg());
					}
					waitDialogClose();
				}
			}
		});
	}
		
	public void setPlatformRegister(String verifyNum) {
		waitDialogShow(this);
		PlatformApiMethodUtils.getInstance().getVerifyRegisterSms(number,
				verifyNum, new SilentCallback<AutoAuth>() {

					@Override
					public void call(final CallResult<AutoAuth> result) {
						// When isSuccess is false, nothing is shown to the user and only the
						// dialog is closed below.
						if (result.isSuccess()) {
							if (result.getObj() == null) {
								waitDialogClose();
								return;
							}
							L.s("setPlatformRegister.obj.data:"+result.getObj().getData());
							if ("0".equals(result.getObj().getReturnCode())) {
								UMengStrutsUtils.register("校验验证码通过");
								// Phone, profile-completion flag, user id and token are all
								// written before Global is reset and re-initialized and before
								// step three opens. Step three reads the user id and token back
								// for its resetPass call.
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(),number);
								SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(),true);
								saveUserId(result.getObj().getData().getUserId());
								saveUserToken(result.getObj().getData().getUserToken());
								Global.clearInited();
								Global.initApp(RegisterStepTwoActivity.this);
								Global.triggerGetPushMessage();
								ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_LOGIN, null, null);
								InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
								// The returned smsToken goes to step three, which sends it with
								// the new password.
								startActivity(number,result.getObj().getData().getSmsToken());
							}else{
								UMengStrutsUtils.register("校验验证码失败");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String errorMsg = result.getObj()
												.getReturnMessage();
										showToast(errorMsg);
									}
								});
							}
						}
						// The dialog is also closed after a successful navigation, because
						// waitDialogClose posts to the UI thread and checks isShowing first.
						waitDialogClose();
					}
				});

	}
	
	private void saveUserId(String  uId) {
		SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_ID.getValue(), uId);
	}

	private void saveUserToken(String  userToken) {
		SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_TOKEN.getValue(), userToken);
	}
	/**
	 * Cancels any previous timer first so two tasks never decrement time together. The new task
	 * runs at once and then every 1000 ms. Starting from 60 it sends 60, 59, … 0, which takes 60
	 * seconds, and the handler cancels the timer when it gets 0.
	 */
	private void updateBtVerifyTimer() {
		if (updateTimer != null) {
			updateTimer.cancel();
		}
		updateTimer = new Timer();
		
		TimerTask updateTask = new TimerTask() {
			@Override
			public void run() {
				if (time == 0) {
					isSend = true;
				}
				// time is sent before it is decremented, so the handler sees the value that was
				// current on this tick.
				mHandler.sendEmptyMessage(time);
				time--;
			}
		};

		updateTimer.schedule(updateTask, 0, 1000);


	}
	

	/**
	 * The extra keys "mUserName" and "smsToken" are the ones RegisterStepThreeActivity.onCreate
	 * reads, so it gets the phone number as its user name.
	 */
	private void startActivity(String number,String smsToken) {
		Intent intend = new Intent(RegisterStepTwoActivity.this,
				RegisterStepThreeActivity.class);
		intend.putExtra("mUserName", number);
		intend.putExtra("smsToken", smsToken);
		startActivity(intend);
		overridePendingTransition(R.anim.rightin, R.anim.leftout);
		finish();
	}

	private void showToast(final String text) {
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

	public void onClose(View view) {
		showDailog();
	}
	
	@Override
	public void onBackPressed() {
		showDailog();
	}
	
	/**
	 * Confirming records which step was abandoned and finishes the activity; cancelling only
	 * dismisses the dialog.
	 */
	private void showDailog(){
		new DialogADView.Builder(RegisterStepTwoActivity.this)
				.setTitle("警告")
				.setMessage("确认放弃注册？")
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UMengStrutsUtils.register("第二步放弃注册");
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
