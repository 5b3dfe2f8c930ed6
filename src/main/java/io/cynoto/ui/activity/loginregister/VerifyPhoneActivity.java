/*
 * Drives the screen where a user types an SMS verification code for one of several flows:
 * registration, changing a phone number (old number, then new number), binding a phone to a WeChat
 * login, or verifying a MAC-linked login. The intent's type extra selects the flow, and the app
 * config's API type selects the backend: 0 uses the ApiGlobal endpoints, and any other value uses
 * the PlatformApiMethodUtils calls. A one-second Timer task and the main-thread handler share the
 * count and flag fields under the activity's lock to run the resend button's 60-second countdown.
 * Network callbacks either finish the flow directly or post what codes to the handler, which opens
 * the next screen.
 */
package io.cynoto.ui.activity.loginregister;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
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
import io.cynoto.bean.WxPhoneBind;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.InitilizeType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.VCodeCategory;
import io.cynoto.global.Global;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.network.normalconnector.UserInfoSaverThread;
import io.cynoto.service.CynoToService;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号页面
 */
@SuppressLint("HandlerLeak")
public class VerifyPhoneActivity extends TitleActivity {

    /**
     * Countdown state for the resend button: values 0 to 59 mean a code was just requested and the
     * button is locked, and 60 or more means it is enabled. Starting at 100 keeps the button
     * enabled until a send resets it to 0.
     */
    int count = 100;
    /**
     * Set to 1 by sendVCode and consumed by the timer task, which then restarts the countdown from
     * 0 on its next tick.
     */
    protected int flag = 0;
    private Button btVerify;
    private Button btVerifyNext;
    private EditText etVerifyNum;
    private String userName;
    private String password;
    /**
     * Flow selector read from the TYPE extra and compared against VCodeCategory values. A missing
     * extra leaves it at 0.
     */
    int type = 0;
    private DialogADView dialog;
    private TextView tvVerifyTips;
    /**
     * Lets onResume tell the first resume after creation, which starts the timer, from a later
     * return to the screen.
     */
    private boolean isFirstIn = true;

    /**
     * Created on the first onResume and cancelled in onDestroy. It is null before the first resume
     * and after destruction.
     */
    private Timer updateTimer;

    /**
     * Message what codes for the handler. They sit at 99 to 102 so they never clash with the
     * countdown's what values 1 and 2.
     */
    public static final int FLAG_CHANGE_PHONE_OLD = 100;
    public static final int FLAG_CHANGE_PHONE_NEW = 101;
    public static final int FLAG_VERIFY_MAC_SUCCESS = 102;
    public static final int FLAG_SHOW_VCODE_GUIDE = 99;
    /**
     * Refreshed on creation, on input focus changes and on each button tap.
     */
    private long loginTime;
    /**
     * Time of the last accepted tap on either button. Its initial 0 lets the first tap through the
     * 5000 ms gap check.
     */
    private long clickTime;
    long tempTime;
    /**
     * Value sent under the changePhoneNewTips key when this screen opens the new-phone entry
     * screen.
     */
    public static final String CHANGE_PHONE_NEW = "change_phone_new";
    public static final String PHONE_NUM = "phoneNum";
    public static final String SMS_TOKEN = "smsToken";
    public static final String IS_FROM_WXBIND = "isFromWxBind";
    private boolean isFromWxBind = false; /*输入验证码页面的来源是否是微信登录*/
    public static final String TYPE = "type";
    public static final String PASS_WORD = "passWord";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doSaveUserInfo();
        // Without extras every field keeps its default, so type stays 0 and userName stays null
        // until initView re-reads the phone extra.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromWxBind = bundle.getBoolean(IS_FROM_WXBIND);
            type = bundle.getInt(TYPE);
            userName = bundle.getString(PHONE_NUM);
            // The containsKey checks keep password and smsToken null when the launching screen did
            // not pass them.
            if (bundle.containsKey(PASS_WORD))
                password = bundle.getString(PASS_WORD);
            if (bundle.containsKey(SMS_TOKEN))
                smsToken = bundle.getString(SMS_TOKEN);
        }
        L.e("type = " + type);

        // tempTime starts as a copy of the same creation timestamp.
        loginTime = System.currentTimeMillis();
        tempTime = loginTime;

        /*init title*/
        this.setTitle(getResText(R.string.verify_phone_num));
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume builds the timer and schedules the tick task, so returning to the
        // screen never stacks a second task.
        if (isFirstIn) {
            isFirstIn = false;
            updateTimer = new Timer();
            updateBtVerifyTimer();
        } else {
            // 表明需要重新发送验证码
            synchronized (this) {
                // On a later resume the countdown is forced to 100, so the next tick re-enables
                // the button for a fresh request.
                count = 100;
            }
        }
    }

    String title;

    int color;

    private void doSaveUserInfo() {
        // Starts a UserInfoSaverThread with the configured heart URL. It runs here on creation and
        // again after a successful MAC verification.
        new UserInfoSaverThread(null, Global.getAppConfig().getHeartUrl(), null, 1).start();
    }

    private void initView() {
        // Builds the body from layout_verify_phone, wires the hotline link and both buttons, and
        // for most flows fires the first code request immediately.
        LinearLayout verifynumLayout = (LinearLayout) View.inflate(this,
                R.layout.layout_verify_phone, null);
        this.addViewToBody(verifynumLayout);
        tvVerifyTips = (TextView) verifynumLayout.findViewById(R.id.tvVerifyTips);
        etVerifyNum = (EditText) verifynumLayout.findViewById(R.id.etVerifyNum);
        // Any focus change on the code field counts as activity and updates loginTime.
        etVerifyNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginTime = System.currentTimeMillis();
            }
        });
        btVerify = (Button) verifynumLayout.findViewById(R.id.btVerify);
        btVerifyNext = (Button) verifynumLayout.findViewById(R.id.btVerifyNext);
        TextView telTextView = (TextView) verifynumLayout.findViewById(R.id.tel_text);
        SpannableString sp = null;
        // The whole hotline label is wrapped in one URLSpan whose target is the matching hotline
        // resource string. AppUtils.isZentaria picks which pair of strings is used.
        if (AppUtils.isZentaria()) {
            sp = new SpannableString(getResText(R.string.register_zentaria_hotline_phone_number));
            sp.setSpan(new URLSpan(getResText(R.string.zentaria_hotline_phone_number)), 0, sp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp = new SpannableString(getResText(R.string.register_cynoto_hotline_phone_number));
            sp.setSpan(new URLSpan(getResText(R.string.cynoto_hotline_phone_number)), 0, sp.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        telTextView.setTextColor(this.getResources().getColor(R.color.black));
        telTextView.setText(sp);

        // ACTION_DIAL opens the dialer with the number filled in and places no call itself. The
        // URI is parsed from the same resource string that the span uses.
        telTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = null;
                if (AppUtils.isZentaria()) {
                    uri = Uri.parse(getResText(R.string.zentaria_hotline_phone_number));
                } else {
                    uri = Uri.parse(getResText(R.string.cynoto_hotline_phone_number));
                }
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
        // In the new-phone step the next button reads OK, because a successful check ends the
        // change flow.
        if (type == VCodeCategory.BindNewPhone.getValue()) {
            btVerifyNext.setText(getResText(R.string.ok));
        }

        if (type == VCodeCategory.ChangeOldPhone.getValue()) {
            findViewById(R.id.verify_note).setVisibility(View.VISIBLE);
        }

        btVerify.setOnClickListener(mBaseListener);
        // Every flow except the old-phone check requests a code as soon as the screen opens. This
        // click also sets clickTime, so taps on either button are ignored for the next 5000 ms.
        if (type != VCodeCategory.ChangeOldPhone.getValue()) {
            btVerify.performClick();
        }
        btVerifyNext.setOnClickListener(mBaseListener);

        // Re-reads the same PHONE_NUM extra that onCreate read, after the automatic send above has
        // already used the onCreate value.
        userName = getIntent().getStringExtra(PHONE_NUM);

        // Only registration names the target number in the hint. Every other flow shows the
        // generic get-code text.
        if (type == VCodeCategory.Register.getValue()) {//register not login
            String verifyTips = getResText(R.string.already_to) + userName + getResText(R.string.send_verify_number);

            tvVerifyTips.setText(verifyTips);
        } else {
            tvVerifyTips.setText(getResText(R.string.get_vcode));
        }

    }


    private void updateBtVerifyTimer() {
        // Runs once a second on the Timer's thread. It holds the activity lock while it reads and
        // updates count and flag, so the reset paths that take the same lock cannot interleave
        // with a tick.
        TimerTask updateTask = new TimerTask() {

            @Override
            public void run() {
                synchronized (VerifyPhoneActivity.this) {
                    // A pending send request restarts the countdown at 0 and clears the flag, so
                    // one request starts exactly one countdown.
                    if (flag == 1) {
                        count = 0;
                        flag = 0;
                    }

                    // Ticks while count is 0 to 59 lock the button, and the first tick at 60 or
                    // more unlocks it. For example, a send at count 100 gives about 60 lock
                    // messages before the button unlocks.
                    if (0 <= count && count < 60) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else if (count >= 60) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    // Once idle, count keeps rising past 60. Wrapping it back to 100 after 10000
                    // keeps it bounded and still inside the idle range.
                    count++;
                    if (count > 10000) {
                        count = 100;
                    }
                }
            }
        };
        // Period 1000 ms with no initial delay, so the first tick runs at once and sets the button
        // state at startup.
        updateTimer.schedule(updateTask, 0L, 1000L);
    }


    /**
     * Handles timer ticks and the flow-completion messages on the main thread. It is the only
     * place the countdown touches the button views.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // count is read when the message is handled, not when it was sent, and the task has
            // already incremented it by then. The label is therefore 60 minus the current count,
            // for example 55s when count is 5.
            if (msg.what == 1) {
                //按钮不可操作
                btVerify.setText((60 - count) + "s");
                btVerify.setClickable(false);
                btVerify.setBackgroundResource(R.drawable.white_button_normal_radius);
            } else if (msg.what == 2) {
                btVerify.setText(getResText(R.string.get_verification_code));
                btVerify.setClickable(true);
                btVerify.setBackgroundResource(R.drawable.common_btn_bg);
            } else if (msg.what == FLAG_CHANGE_PHONE_OLD) {
                // The old phone has been verified, so the same registration screen opens in
                // BindNewPhone mode. The smsToken returned by the platform check travels with it
                // and is used by the next step's send and verify calls.
                Bundle bundle = new Bundle();
                bundle.putInt(TYPE, VCodeCategory.BindNewPhone.getValue());
                bundle.putString("changePhoneNewTips", CHANGE_PHONE_NEW);
                bundle.putString(SMS_TOKEN, smsToken);
                openActivity(RegisterActivity.class, bundle);

            } else if (msg.what == FLAG_CHANGE_PHONE_NEW) {
                // Stores the new number as the saved phone before leaving.
                showToast("修改手机号成功！");
                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);
                Intent intent = new Intent();
                intent.setClass(VerifyPhoneActivity.this, SettingActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to a SettingActivity already in the back stack
                // and removes the change-phone screens above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            } else if (msg.what == FLAG_SHOW_VCODE_GUIDE) {
                // 不做处理
            } else if (msg.what == FLAG_VERIFY_MAC_SUCCESS) {
                // Marks the user as logged in and then rebuilds app state in order: the
                // connected-network initializer, clearing and re-running Global init, starting the
                // service, and saving user info.
                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
                InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
                Global.clearInited();
                Global.initApp(getApplicationContext());
                Global.startService(getApplicationContext(), true);
                doSaveUserInfo();
                // When Global reports the app was launched from another app, this screen stays
                // open instead of opening HomeActivity.
                if (!Global.isFromOtherApp()) {
                    openActivity(HomeActivity.class);
                    finish();
                }
            }
        }
    };

    //两次点击按钮之间的间隔不能少于5000毫秒
    private static final int MIN_CLICK_DELAY_TIME = 5000;

    /**
     * Both buttons share one clickTime, so an accepted tap on either one blocks taps on both for
     * 5000 ms. Each tap still updates loginTime, even when it is throttled.
     */
    BaseListener mBaseListener = new BaseListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.btVerify:
                    loginTime = System.currentTimeMillis();
                    //两次点击按钮之间的点击事件不能少于5000毫秒
                    if ((System.currentTimeMillis() - clickTime) > MIN_CLICK_DELAY_TIME) {
                        // The timestamp is taken only when a tap passes the check, so repeated
                        // rejected taps do not extend the wait.
                        clickTime = System.currentTimeMillis();
                        sendVCode(userName);
                    }
                    break;
                case R.id.btVerifyNext:
                    loginTime = System.currentTimeMillis();
                    //两次点击按钮之间的点击事件不能少于5000毫秒
                    if ((System.currentTimeMillis() - clickTime) > MIN_CLICK_DELAY_TIME) {
                        clickTime = System.currentTimeMillis();
                        // With no connection the tap still uses up the 5000 ms window, and only a
                        // toast is shown.
                        if (!NetWorkUtil.isConnected()) {
                            showToast(R.string.netcheck_no_net);
                        } else {
                            clickNext();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dismisses the rebind dialog if one was created, so it is not left attached to a
        // destroyed window.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }
        // Cancelling the timer stops the tick task from posting countdown messages to the handler
        // after the views are gone.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
        super.onDestroy();
    }

    /**
     * userId and userToken are reloaded from shared preferences at the start of sendVCode and
     * clickNext. uuid is reloaded only in sendVCode.
     */
    String userId = null;
    String userToken = null;
    String uuid = null;

    /**
     * 走普通流程注册
     *
     * @param verifyNum 验证码
     */
    private void setNormalRegister(String verifyNum) {
        // Registration request for API type 0: the phone number as uname, the password from the
        // intent, the typed code as key, and the gateway and MAC ids from Global.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("uname", userName);
        params.put("pwd", password);
        params.put("verified", 0);
        params.put("key", verifyNum);
        params.put("gw_id", Global.getGwId());
        params.put("mac", Global.getMacId());

        waitDialogShow("正在注册...", true);

        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_REGISTER, params, new UICallback<String>() {
            @Override
            public void call(CallResult<String> result) {
                waitDialogClose();
                // On success it saves phone, password, the login flag and a flag asking for
                // profile completion. It then reinitialises Global before opening
                // CompleteProfileActivity.
                if (result.isSuccess()) {
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);

                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), password);
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
                    SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(), true);

                    // clearInited must come before initApp so that initialisation runs again for
                    // the newly registered account.
                    Global.clearInited();
                    Global.initApp(VerifyPhoneActivity.this);
                    Global.triggerGetPushMessage();
                    ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_LOGIN, null, null);
                    InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
                    openActivity(CompleteProfileActivity.class);
                    finish();

                } else {
                    String errorMsg = result.getErrorMsg();
                    Toast.makeText(VerifyPhoneActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 通过平台接口注册
     *
     * @param verifyNum 验证码
     */
    public void setPlatformRegister(String verifyNum) {
        waitDialogShow("正在注册...", true);
        // Registration through the platform API. The callback checks both the transport result and
        // the returnCode inside the AutoAuth object.
        PlatformApiMethodUtils.getInstance().getVerifyRegisterSms(userName, verifyNum, new SilentCallback<AutoAuth>() {
            @Override
            public void call(final CallResult<AutoAuth> result) {
                waitDialogClose();
                Log.e("md5String", "verifyRegisterSms + result = " + String.valueOf(result.getObj()));
                if (result.isSuccess() && result.getObj() != null) {
                    // A returnCode of "0" is the platform's success value. Any other code is
                    // treated as a rejected registration, and its returnMessage is shown.
                    if ("0".equals(result.getObj().getReturnCode())) {
                        // With API type 2 the app also logs in with the new credentials, and the
                        // result of that login is not awaited.
                        if (Global.getAppConfig().getApiType() == 2) {
                            normalLogin(userName, password, null);//不需要成功回调
                        }
                        UMengUtils.onGrandsonClick("注册成功");

                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), password);
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(), true);

                        // The platform response's data block carries the user id and token, which
                        // are saved for later platform calls.
                        saveUserId(result.getObj().getData().getUserId());
                        saveUserToken(result.getObj().getData().getUserToken());

                        Global.clearInited();
                        Global.initApp(VerifyPhoneActivity.this);
                        Global.triggerGetPushMessage();
                        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_LOGIN, null, null);
                        InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
                        openActivity(CompleteProfileActivity.class);

                        finish();
                    } else {
                        // The failure toast and the failure statistic run on the UI thread through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UMengUtils.onGrandsonClick("注册失败");
                                String errorMsg = result.getObj().getReturnMessage();
                                Toast.makeText(VerifyPhoneActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // A failed call or a missing AutoAuth object gets the generic no-network
                    // message.
                    sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
                }
            }
        });
    }

    /**
     * 提示是否换绑
     */
    private void showReBindDialog() {
        // Asks whether to move the WeChat binding to this phone account. OK starts the rebind
        // request, and Cancel closes the screen.
        DialogADView.Builder customBuilder = new DialogADView.Builder(this);
        View tipTelPhoneView = View.inflate(this, R.layout.dialog_tip_telphone, null);
        TextView contentView = (TextView) tipTelPhoneView.findViewById(R.id.content);
        tipTelPhoneView.findViewById(R.id.telnum).setVisibility(View.GONE);
        contentView.setText("账号已经绑定其它微信号，\n必须先解除绑定原有账号，\n才能绑定新账号");
        customBuilder.setContentView(tipTelPhoneView);
        customBuilder.setTitle("提示");
        customBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setReBindPhone();
            }
        });
        customBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        // The dialog is built only while the activity is not finishing, and it is kept in the
        // dialog field so onDestroy can dismiss it.
        if (!this.isFinishing()) {
            dialog = customBuilder.create();
            dialog.show();
        }
    }

    /**
     * 重新绑定手机号
     */
    private void setReBindPhone() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the WeChat profile previously saved in shared preferences together with the phone
        // number to move the binding.
        String openId = SharedPreferencesUtils.getValue("wx_open_id");
        String unionId = SharedPreferencesUtils.getValue("wx_union_id");
        String nickName = SharedPreferencesUtils.getValue("wx_nick_name");
        String headImgUrl = SharedPreferencesUtils.getValue("wx_icon_url");
        int sex = SharedPreferencesUtils.getValueInt("wx_sex");
        params.put("phone", userName);
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nick_name", nickName);
        params.put("head_image_url", headImgUrl);
        params.put("sex", sex);
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_WX_REBIND, params, new UICallback<String>() {
            @Override
            public void call(final CallResult<String> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only success does anything. A failed rebind leaves the screen open and
                        // shows no message.
                        if (result.isSuccess()) {
                            L.e("result = " + String.valueOf(result));
                            try {
                                JSONObject obj = new JSONObject(result.getObj());
                                // The session id is read from the seid key of the JSON response.
                                // If that parse fails, the remaining steps in the try block are
                                // skipped, including opening HomeActivity.
                                String seid = obj.getString("seid");
                                Global.setSessionId(seid);
                                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
                                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);
                                InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
                                Intent serviceIntent = new Intent();
                                serviceIntent.setClass(VerifyPhoneActivity.this, CynoToService.class);
                                startService(serviceIntent);
                                Global.clearInited();
                                Global.initApp(getApplicationContext());
                                Global.startService(getApplicationContext(), true);

                                openActivity(HomeActivity.class);
                            } catch (JSONException e) {
                                L.e("VerifyPhoneActivity setReBindPhone e = " + e.toString());
                            }
                            // Runs after the try block, so a successful response closes the screen
                            // whether or not the JSON parse succeeded.
                            finish();
                        }
                    }
                });
            }
        });
    }
    private void setWxPhoneBind() {
        // Checks the phone against the saved WeChat profile. The response decides between asking
        // to rebind and completing a new registration.
        waitDialogShow();
        String openId = SharedPreferencesUtils.getValue("wx_open_id");
        String unionId = SharedPreferencesUtils.getValue("wx_union_id");
        String nickName = SharedPreferencesUtils.getValue("wx_nick_name");
        String headImgUrl = SharedPreferencesUtils.getValue("wx_icon_url");
        int sex = SharedPreferencesUtils.getValueInt("wx_sex");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", userName);
        params.put("open_id", openId);
        params.put("union_id", unionId);
        params.put("nick_name", nickName);
        params.put("head_image_url", headImgUrl);
        params.put("sex", sex);
        L.f("phone = " + userName + ", open_id = " + openId + ", union_id = " + unionId + ", nick_name =" + nickName + ", sex = " + sex);
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_WX_PHONE_BIND_CHECK, params, new UICallback<WxPhoneBind>() {
            @Override
            public void call(final CallResult<WxPhoneBind> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialogClose();
                        if (result.isSuccess()) {
                            WxPhoneBind wxPhoneBind = result.getObj();
                            // A phone that is both registered and already bound to WeChat (both
                            // fields equal 1) goes to the rebind prompt. Every other combination
                            // is treated as a new registration.
                            if (wxPhoneBind.getIsBindWx() == 1 && wxPhoneBind.getRegistered() == 1) {
                                showReBindDialog();
                            } else {
                                //注册成功进入完善资料页
                                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);
                                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
                                // The server response, not this screen, supplies the stored
                                // password and the session id for this path.
                                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), wxPhoneBind.getPwd());
                                SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(), true);
                                Global.setSessionId(wxPhoneBind.getSeid());
                                Global.clearInited();
                                Global.initApp(VerifyPhoneActivity.this);
                                Global.triggerGetPushMessage();
                                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_DAILY_LOGIN, null, null);
                                InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
                                Intent intent = new Intent(VerifyPhoneActivity.this, CompleteProfileActivity.class);
                                // Tells CompleteProfileActivity whether the flow came from a
                                // WeChat login.
                                intent.putExtra(IS_FROM_WXBIND, isFromWxBind);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // The server's error text is shown as a long toast, and the screen
                            // stays open so the user can try again.
                            String errorMsg = result.getErrorMsg();
                            Toast.makeText(VerifyPhoneActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
    /**
     * Token from the old-phone step. It arrives as an extra in the new-phone step or is set by the
     * platform old-phone check, and it is sent to bindSms and verifyBindSms.
     */
    String smsToken = null;

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    /**
     * 对验证码以及输入信息进行处理
     */
    private void clickNext() {
        // Handles the next button: checks the typed code with the backend and the flow that type
        // and API type select. Results go to the handler, to sendDefineMsg, or to the register and
        // bind helpers.
        String verifyNum = etVerifyNum.getText().toString().trim();
        userId = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
        userToken = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
        // An empty or whitespace-only code stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(verifyNum)) {
            //验证码不能为空
            Toast.makeText(this, getResText(R.string.key_not_null), Toast.LENGTH_LONG).show();
        } else {

            // API type 0 uses the ApiGlobal endpoints. Any other value uses the platform
            // endpoints, whose results carry a returnCode string.
            if (Global.getAppConfig().getApiType() == 0) {
                if (type == VCodeCategory.Register.getValue()) {
                    setNormalRegister(verifyNum);
                } else if (type == VCodeCategory.ChangeOldPhone.getValue()) {
                    final Map<String, Object> vcodeParams = new HashMap<String, Object>();
                    vcodeParams.put("vcode", verifyNum);
                    // Old-phone check on API type 0. Success posts FLAG_CHANGE_PHONE_OLD to the
                    // handler, and a failure shows the server message only if one was returned.
                    ApiGlobal.executeApiForUI(ApiType.TYPE_POST_CERTIFY_OLDPHONE, vcodeParams, new UICallback<Void>() {
                        @Override
                        public void call(CallResult<Void> result) {
                            if (result.isSuccess()) {
                                handler.sendEmptyMessage(FLAG_CHANGE_PHONE_OLD);
                            } else {
                                if (result.getErrorMsg() != null)
                                    sendDefineMsg(result.getErrorMsg());
                            }
                        }
                    });
                } else if (type == VCodeCategory.BindNewPhone.getValue()) {
                    final Map<String, Object> vcodeParams = new HashMap<String, Object>();
                    vcodeParams.put("vcode", verifyNum);
                    vcodeParams.put("phone", userName);

                    // The new-phone check sends both the code and the new number, and success
                    // finishes the change flow through the handler.
                    ApiGlobal.executeApiForUI(ApiType.TYPE_POST_CERTIFY_NEWPHONE, vcodeParams, new UICallback<Void>() {
                        @Override
                        public void call(CallResult<Void> result) {
                            if (result.isSuccess()) {
                                handler.sendEmptyMessage(FLAG_CHANGE_PHONE_NEW);
                            } else {
                                if (result.getErrorMsg() != null)
                                    sendDefineMsg(result.getErrorMsg());
                            }
                        }
                    });
                } else if (type == VCodeCategory.WxBind.getValue()) {
                    // The WeChat bind flow checks the code the same way on both backends, through
                    // validateCode.
                    validateCode(verifyNum);
                } else if (type == VCodeCategory.MacVerify.getValue()) {
                    // 验证mac地址时带上验证码登录
                    login(userName, password, etVerifyNum.getText().toString().trim());
                }
            } else {
                if (type == VCodeCategory.Register.getValue()) {//平台接口注册
                    setPlatformRegister(verifyNum);
                } else if (type == VCodeCategory.ChangeOldPhone.getValue()) { /** 验证旧手机号  */
                    // Old-phone check on the platform API. A null AutoAuth counts as a network
                    // error, and returnCode "0" counts as success.
                    PlatformApiMethodUtils.getInstance().verifyValidatePhoneSms(userId, userToken, verifyNum, new SilentCallback<AutoAuth>() {
                        @Override
                        public void call(CallResult<AutoAuth> result) {
                            if (result.getObj() == null) {
                                sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
                            } else if ("0".equals(result.getObj().getReturnCode())) {
                                if (result.getObj().getData() != null) {
                                    // The smsToken is kept only when the response has a data
                                    // block. The handler message is sent either way, and it passes
                                    // on whatever smsToken holds.
                                    smsToken = result.getObj().getData().getSmsToken();
                                }
                                handler.sendEmptyMessage(FLAG_CHANGE_PHONE_OLD);
                            } else {
                                if (result.getObj().getReturnMessage() != null)
                                    sendDefineMsg(result.getObj().getReturnMessage());
                            }
                        }
                    });
                } else if (type == VCodeCategory.BindNewPhone.getValue()) {/** 更换手机号 */
                    // New-phone check. On success the handler message is queued first, then the
                    // refreshed user token from the response is saved when present.
                    PlatformApiMethodUtils.getInstance().verifyBindSms(userName, userId, userToken, smsToken, verifyNum, new SilentCallback<AutoAuth>() {
                        @Override
                        public void call(CallResult<AutoAuth> result) {
                            if (result.getObj() == null) {
                                sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
                            } else if ("0".equals(result.getObj().getReturnCode())) {
                                handler.sendEmptyMessage(FLAG_CHANGE_PHONE_NEW);
                                if (result.getObj().getData() != null)
                                    saveUserToken(result.getObj().getData().getUserToken());
                            } else {
                                if (result.getObj().getReturnMessage() != null)
                                    sendDefineMsg(result.getObj().getReturnMessage());
                            }
                        }
                    });
                } else if (type == VCodeCategory.WxBind.getValue()) {
                    validateCode(verifyNum);
                } else if (type == VCodeCategory.MacVerify.getValue()) {
                    /** 验证手机号是否匹配， */
                    waitDialogShow();
                    // MAC verification on the platform API. The wait dialog stays up until the
                    // callback arrives.
                    PlatformApiMethodUtils.getInstance().verifyValidatePhoneSms(userId, userToken, verifyNum, new SilentCallback<AutoAuth>() {
                        @Override
                        public void call(CallResult<AutoAuth> result) {
                            waitDialogClose();
                            if (result.getObj() == null) {
                                sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
                            } else if ("0".equals(result.getObj().getReturnCode())) {
                                // 验证通过后直接登录
                                handler.sendEmptyMessage(FLAG_VERIFY_MAC_SUCCESS);
                                // After a passed check it posts the login-success message and also
                                // calls login without a code.
                                login(userName, password, null);
                            } else {
                                if (result.getObj().getReturnMessage() != null)
                                    sendDefineMsg(result.getObj().getReturnMessage());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private void sendVCode(String phoneNum) {
        // Requests an SMS code for the current flow. The countdown starts on the next timer tick
        // whatever the request's outcome, and a failure resets it through the result handlers.
        L.e("sendVcode");
        // Setting flag here, not in a callback, locks the button at once and blocks repeat
        // requests while the request is in flight.
        flag = 1;
        final Map<String, Object> vcodeParams = new HashMap<String, Object>();
        vcodeParams.put("phone", phoneNum);

        // Reloads the credentials from shared preferences on every send so the platform calls use
        // the latest saved values.
        userId = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
        userToken = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
        uuid = SharedPreferencesUtils.getValue("uuid", null);

        if (Global.getAppConfig().getApiType() == 0) {
            // The change-phone endpoint takes the flow under the category key, and the general
            // code endpoint takes it under type.
            if (type == VCodeCategory.ChangeOldPhone.getValue() || type == VCodeCategory.BindNewPhone.getValue()) { /** 发送更换手机号验证码  */
                vcodeParams.put("category", type);
                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_CHANGEPGHONE_VCODE, vcodeParams, new UICallback<Void>() {
                    @Override
                    public void call(CallResult<Void> result) {
                        handlerNormalGetVCodeResult(result);
                    }
                });
            } else {
                vcodeParams.put("type", type);
                ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VCODE, vcodeParams, new UICallback<Void>() {
                    @Override
                    public void call(CallResult<Void> result) {
                        handlerNormalGetVCodeResult(result);
                    }
                });
            }
        } else { // 平台api获取验证码
            if (type == VCodeCategory.ChangeOldPhone.getValue()) { /** 发送验证旧手机号验证码  */
                PlatformApiMethodUtils.getInstance().validatePhoneSms(userId, userToken, new SilentCallback<AutoAuth>() {
                    @Override
                    public void call(CallResult<AutoAuth> result) {
                        handlePlatformGetVCodeResult(result);
                    }
                });
            } else if (type == VCodeCategory.BindNewPhone.getValue()) { /** 发送绑定新手机验证码  */
                L.s("userName = " + userName);
                L.s("userId = " + userId);
                // Sending the new-phone code includes the smsToken from the old-phone step
                // together with the saved uuid.
                PlatformApiMethodUtils.getInstance().bindSms(userName, userId, userToken, smsToken, uuid, new SilentCallback<AutoAuth>() {
                    @Override
                    public void call(CallResult<AutoAuth> result) {
                        handlePlatformGetVCodeResult(result);
                    }
                });
            } else if (type == VCodeCategory.Register.getValue()) { /** 发送注册验证码  */
                PlatformApiMethodUtils.getInstance().getRegisterSms(userName, password, uuid, new SilentCallback<AutoAuth>() {
                    @Override
                    public void call(CallResult<AutoAuth> result) {
                        handlePlatformGetVCodeResult(result);
                    }
                });
            } else if (type == VCodeCategory.MacVerify.getValue()) { //平台发送mac验证码
                PlatformApiMethodUtils.getInstance().validatePhoneSms(userId, userToken, new SilentCallback<AutoAuth>() {
                    @Override
                    public void call(CallResult<AutoAuth> result) {
                        handlePlatformGetVCodeResult(result);
                    }
                });
            }
        }
    }

    /**
     * Synchronized on the activity, the same lock the timer task uses. Success reports that the
     * code was sent, and failure sets count to 100 so the next tick re-enables the button, showing
     * the server message if there is one.
     */
    public synchronized void handlerNormalGetVCodeResult(CallResult<Void> result) {
        if (result.isSuccess()) {
            sendDefineMsg(getResText(R.string.activity_certifyoldphone_sendkeycode_successmsg));
        } else {
            // 获取验证码失败 ， 发送获取验证码按钮
            count = 100;
            if (result.getErrorMsg() != null)
                sendDefineMsg(result.getErrorMsg());
        }
    }

    /**
     * Also synchronized with the timer task. A null AutoAuth shows the network error and leaves
     * the countdown running, while a non-"0" returnCode sets count to 100 so the button unlocks on
     * the next tick.
     */
    public synchronized void handlePlatformGetVCodeResult(CallResult<AutoAuth> result) {
        if (result.getObj() == null) {
            sendDefineMsg(getResText(R.string.service_error_msg_gate_nonet));
        } else {
            if (!"0".equals(result.getObj().getReturnCode())) {
                // 获取验证码失败 ， 发送获取验证码按钮
                count = 100;
            }
            // The result message from the data block is shown for both success and failure codes,
            // and only when it is present.
            if (result.getObj().getData() != null && result.getObj().getData().getResultMsg() != null)
                sendDefineMsg(result.getObj().getData().getResultMsg());
        }
    }

    /**
     * Checks a WeChat-bind code with category WxBind. Success moves on to the phone-bind check.
     */
    public void validateCode(String vcode) {
        final Map<String, Object> vcodeParams = new HashMap<String, Object>();
        vcodeParams.put("uname", userName);
        vcodeParams.put("key", vcode);
        vcodeParams.put("category", VCodeCategory.WxBind.getValue());
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_VALIDATE_VCODE, vcodeParams, new UICallback<Void>() {
            @Override
            public void call(CallResult<Void> result) {
                if (result.isSuccess()) {
                    // Only a code accepted by the server reaches the bind check and its later
                    // registration or rebind steps.
                    setWxPhoneBind();
                } else {
                    // 获取验证码失败 ， 发送获取验证码按钮
                    synchronized (VerifyPhoneActivity.this) {
                        // Taken under the same lock as the timer task. Setting count to 100
                        // unlocks the resend button so the user can request a new code after a
                        // rejected one.
                        count = 100;
                    }
                    if (result.getErrorMsg() != null)
                        sendDefineMsg(result.getErrorMsg());
                }
            }
        });
    }

}
