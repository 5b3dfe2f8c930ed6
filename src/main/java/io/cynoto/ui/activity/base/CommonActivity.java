/*
 * Gives the app's screens shared behaviour on top of BaseActivity: the title bar and its
 * right-hand slot, one reused wait dialog, the charge and pay web pages, version checks, the login
 * flow, picture picking and WeChat binding. Login chooses its back end from Global: the router
 * endpoint alone, or the platform endpoint, which in the mixed setting also logs into the router.
 * Both paths end in afterLogin, which stores the credentials, reinitializes Global and opens
 * HomeActivity. Picture picking keeps its target file in mPicturePath between showChoosePictureWay
 * and onActivityResult. Several empty methods are hooks for subclasses to fill in.
 */
package io.cynoto.ui.activity.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import zentaria.hi.wifi.R;

import io.cynoto.UpdateManager;
import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.Mobile;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.SilentCallback;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AppVersion;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.HomeAd;
import io.cynoto.bean.PushMessage;
import io.cynoto.bean.WxUser;
import io.cynoto.constants.InitilizeType;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's screens: title bar helpers, wait dialog, login, picture picking, WeChat
 * binding and the common web pages.
 */
public class CommonActivity extends BaseActivity {

    /** 客服机器人页面 (mobile 站点下) */
    public final String ROBOT = "/robot";
    /** 购买上网时间页面 (mobile 站点下) */
    public final String CHARGE_TIME = "/charge/time";

    /** 拍照 */
    protected static final int REQUEST_CODE_CAMERA = 100;
    /** 相册 */
    protected static final int REQUEST_CODE_GALLERY = 101;

    /**
     * Right-hand slot of the title bar, found by initTitle or replaced through setNextButton; each
     * method that fills the slot returns without doing anything while this is null.
     */
    protected LinearLayout nextLayout;
    protected TextView titleTextView;
    /**
     * Set only by initWx and null until that runs.
     */
    protected IWXAPI api;
    /** 退出时是否结束进程 */
    protected boolean isNeedKillProcess = false;
    /** 是否点击了"使用微信头像" */
    protected boolean isChooseWxIconClicked = false;

    /**
     * Created on the first waitDialogShow and reused afterwards, so every show and close call acts
     * on the same dialog.
     */
    private ProgressDialog mWaitDialog;
    /**
     * Absolute path of the file for the current picture; null until the user picks a source, and
     * onActivityResult skips the camera and gallery handling while it is null.
     */
    private String mPicturePath;

    // ---------------- 标题栏 ----------------

    public void initTitle(String title) {
        // Looks views up by id, so it must run after the layout is set; ids missing from the
        // layout leave these fields null, which setTitle and the slot methods tolerate.
        titleTextView = (TextView) findViewById(R.id.header_title);
        nextLayout = (LinearLayout) findViewById(R.id.layout_title_right);
        View back = findViewById(R.id.header_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Resolves to the String overload below, which writes into the header TextView rather than
        // the window title.
        setTitle(title);
    }

    protected void setTitle(String title) {
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public void setNextButton(LinearLayout layout) {
        nextLayout = layout;
    }

    /** The title bar's right-hand action as a text, e.g. the task pack's "套餐说明". */
    public void initOverFlowTextView(String text) {
        if (nextLayout == null) {
            return;
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        // Padding is given in pixels.
        textView.setPadding(12, 0, 12, 0);
        // Clearing first keeps one action in the slot; each call replaces the previous one.
        nextLayout.removeAllViews();
        nextLayout.addView(textView);
        nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏右侧的图标按钮; resId 是图片资源 id 的十进制文字
     */
    public void initOverFlowButton(String resId) {
        if (nextLayout == null) {
            return;
        }
        ImageView imageView = new ImageView(this);
        try {
            // The text is parsed as a decimal int, e.g. "123" becomes 123; text that is not a
            // number is logged and the image stays empty, but the view is still added and shown.
            imageView.setImageResource(Integer.parseInt(resId));
        } catch (Exception e) {
            logException(e);
        }
        nextLayout.removeAllViews();
        nextLayout.addView(imageView);
        nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏右侧的文字按钮 (提交); 之后由 resetNextButton 绑定点击
     */
    public void initForumSubmitButton(String text, int color, Integer backgroundRes, View.OnClickListener listener) {
        if (nextLayout == null) {
            return;
        }
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(color);
        // Without a background resource the button is transparent, so only its text shows.
        if (backgroundRes != null) {
            button.setBackgroundResource(backgroundRes);
        } else {
            button.setBackgroundColor(Color.TRANSPARENT);
        }
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        // Wraps the button in the app's own LinearLayout class, not android.widget.LinearLayout;
        // the pair is handed to resetNextButton.
        io.cynoto.ui.view.LinearLayout wrapper = new io.cynoto.ui.view.LinearLayout(this);
        wrapper.addView(button);
        nextLayout.removeAllViews();
        nextLayout.addView(wrapper);
        nextLayout.setVisibility(View.VISIBLE);
        // Runs after the button is in the slot and visible, so subclasses can rebind its click;
        // the base version does nothing.
        resetNextButton(button, wrapper);
    }

    public void resetNextButton(Button button, io.cynoto.ui.view.LinearLayout layout) {
    }

    public void hideNavigationBar(View view) {
        // The hide-navigation flag exists from API 14, so older devices skip the call.
        if (view != null && Build.VERSION.SDK_INT >= 14) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public WebView initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUserAgentString(Global.getUserAgent());
        // Each link the page follows is loaded in this same WebView; returning true tells WebView
        // the load has been handled.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        return webView;
    }

    // ---------------- 对话框 ----------------

    public void waitDialogShow() {
        // Defaults to the loading string from resources and a dialog that can be cancelled.
        waitDialogShow(null, true);
    }

    public void waitDialogShow(final String msg, final boolean cancelable) {
        // Posting to the UI thread lets background callbacks call this; a finishing activity is
        // skipped because showing a dialog on it can fail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (mWaitDialog == null) {
                    mWaitDialog = new ProgressDialog(CommonActivity.this);
                }
                // The message is set on every show, so a custom text from an earlier call does not
                // carry over to a default call.
                mWaitDialog.setMessage(msg == null ? getResText(R.string.loading) : msg);
                mWaitDialog.setCancelable(cancelable);
                mWaitDialog.show();
            }
        });
    }

    public void waitDialogClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when the dialog was never created or is already hidden.
                if (mWaitDialog != null && mWaitDialog.isShowing()) {
                    mWaitDialog.dismiss();
                }
            }
        });
    }

    /**
     * 推送/系统消息对话框: 标题, 内容, 每个按钮点击后关闭
     */
    public void showMsgDialog(PushMessage message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(message.getTitle());
        builder.setMessage(message.getDetail());
        DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        // Only the first two buttons are used, as positive and negative; any further ones are
        // ignored, and each one just dismisses the dialog. With no buttons the dialog shows only
        // the title and detail.
        List<PushMessage.Button> buttons = message.getButtons();
        if (buttons != null && buttons.size() > 0) {
            builder.setPositiveButton(buttons.get(0).getText(), dismiss);
            if (buttons.size() > 1) {
                builder.setNegativeButton(buttons.get(1).getText(), dismiss);
            }
        }
        builder.create().show();
    }

    /**
     * 存储空间不足
     */
    public void sizeTooLow() {
        showToast(R.string.cynoto_storage_insufficient);
    }

    // ---------------- 任务刷新钩子 ----------------

    public void refreshUnCompleteTask() {
    }

    public void refreshTaskInfoPhase() {
    }

    // ---------------- 页面 ----------------

    /**
     * 兑换上网时间 (积分兑换页面)
     */
    public void startExChargeTimeWeb() {
        // Opens the charge page at the address from Mobile.CHARGE.
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", Mobile.CHARGE.getUrl());
        startActivity(intent);
    }

    /**
     * 购买上网时间 (支付页面)
     */
    public void startBuyTimeWeb() {
        String url = Global.getAppConfig().getPayUrl();
        // The configured pay address wins; when it is empty, the mobile site address with
        // "/charge/time" appended is used.
        if (TextUtils.isEmpty(url)) {
            url = Global.getAppConfig().getMobile() + CHARGE_TIME;
        }
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 检查新版本; fromSetting 为 true 时 (用户手动检查) 没有新版本也给出提示
     */
    public void checkVersion(final boolean fromSetting) {
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_APP_VERSION, null, new UICallback<AppVersion>() {
            @Override
            public void call(CallResult<AppVersion> result) {
                // The result can arrive after the user has left the screen, so it is dropped then.
                if (isFinishing()) {
                    return;
                }
                AppVersion version = result.isSuccess() ? result.getObj() : null;
                // Updates only when the server's version code is strictly greater than the
                // installed one; an equal code, an empty body or a failure fall through to the
                // else branch.
                if (version != null && version.getVersionCode() > AppUtils.getVersion()) {
                    UpdateManager.INSTANCE.normalUpdate(CommonActivity.this, version, fromSetting);
                } else if (fromSetting) {
                    // Only manual checks report: success gives the up-to-date text, failure gives
                    // the server's error, where String.valueOf turns a null message into "null".
                    showToast(result.isSuccess() ? "已是最新版本" : String.valueOf(result.getErrorMsg()));
                }
            }
        });
    }

    /**
     * 关闭首页广告时上报
     */
    public void adCloseReport(HomeAd ad) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the closed ad's address with the action "close"; a silent call, so nothing is
        // shown to the user.
        params.put("url", ad.getUrl());
        params.put("action", "close");
        ApiGlobal.executeSilentApi(ApiType.TYPE_GET_HOME_AD_CLOSE, params);
    }

    // ---------------- 用户 / 登录 ----------------

    public String getSavedUserId() {
        // The user id and token are read from SharedPreferences as the save methods below wrote
        // them.
        return SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
    }

    public String getUserToken() {
        return SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
    }

    public void saveUserId(String userId) {
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_ID.getValue(), userId);
    }

    public void saveUserToken(String userToken) {
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_TOKEN.getValue(), userToken);
    }

    public String getUserName() {
        // The login name is stored under the phone key, written by afterLogin.
        return SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue());
    }

    public String getPassword() {
        return SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PWD.getValue());
    }

    /**
     * 登录: AppConfig 的 apiType 为 0 时走路由接口 (/user/login), 否则走平台接口 (混合环境同时登录路由)。
     * 成功后保存用户, 初始化并进入首页; 失败时显示服务器的提示。vcode 为验证 mac 时的验证码, 可为空。
     */
    public void login(final String userName, final String passWord, String vcode) {
        // The dialog is shown before either back end is called, and each branch closes it in its
        // callback.
        waitDialogShow();
        if (Global.isApiNormal()) {
            // Only this router-only branch passes vcode on; the platform branch never sends it.
            normalLogin(userName, passWord, vcode, new UICallback<String>() {
                @Override
                public void call(CallResult<String> result) {
                    waitDialogClose();
                    if (result.isSuccess()) {
                        afterLogin(userName, passWord);
                    } else {
                        sendDefineMsg(result.getErrorMsg());
                    }
                }
            });
            return;
        }
        // Sends the stored "uuid" value, or null when none has been saved.
        PlatformApiMethodUtils.getInstance().login(userName, passWord,
                SharedPreferencesUtils.getValue("uuid", null), new SilentCallback<AutoAuth>() {
                    @Override
                    public void call(CallResult<AutoAuth> result) {
                        waitDialogClose();
                        AutoAuth auth = result.getObj();
                        // Success needs a successful call, a body and return code "0"; otherwise
                        // the body's message is shown when present, else the call's error.
                        if (result.isSuccess() && auth != null && "0".equals(auth.getReturnCode())) {
                            AutoAuth.AutoAuthData data = auth.getData();
                            // String.valueOf turns a null token into the text "null" rather than
                            // null.
                            Global.setSessionId(String.valueOf(data.getUserToken()));
                            Global.setPlatformUser(data);
                            saveUserId(data.getUserId());
                            saveUserToken(data.getUserToken());
                            if (Global.getAppConfig().getApiType() == Global.API_TYPE_MIX) {
                                // In the mixed setting the router login runs with no callback, so
                                // afterLogin does not wait for it; its success only sets the
                                // session id.
                                normalLogin(userName, passWord, null);
                            }
                            // afterLogin starts an activity and finishes this one, so it is posted
                            // to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    afterLogin(userName, passWord);
                                }
                            });
                        } else if (auth != null && auth.getReturnMessage() != null) {
                            sendDefineMsg(auth.getReturnMessage());
                        } else {
                            sendDefineMsg(result.getErrorMsg());
                        }
                    }
                });
    }

    /**
     * 路由登录 (/user/login), 成功时保存 session id; callback 可为空
     */
    public void normalLogin(String userName, String passWord, UICallback<String> callback) {
        normalLogin(userName, passWord, null, callback);
    }

    /**
     * Router login shared by both public paths; the callback may be null, as in the mixed platform
     * login.
     */
    private void normalLogin(String userName, String passWord, String vcode, final UICallback<String> callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uname", userName);
        params.put("pwd", passWord);
        // 跳过登陆接口的mac核对
        if (!Global.isApiNormal()) {
            // Outside the router-only setting the MAC check is skipped, since that login follows a
            // platform login.
            params.put("no_check_mac", "1");
        }
        if (!TextUtils.isEmpty(vcode)) {
            params.put("vcode", vcode);
        }
        ApiGlobal.executeApiForUI(ApiType.TYPE_GET_LOGIN, params, new UICallback<String>() {
            @Override
            public void call(CallResult<String> result) {
                if (result.isSuccess()) {
                    // The session id is stored before the caller's callback runs, so the callback
                    // already sees it.
                    Global.setSessionId(result.getObj());
                }
                if (callback != null) {
                    callback.call(result);
                }
            }
        });
    }

    /**
     * Saves the name, password and login flag, then clears Global's init state so initApp runs
     * again for this user, followed by the connected-network initializer and the service. It opens
     * HomeActivity and finishes this screen only when the app was not launched from another app.
     */
    private void afterLogin(String userName, String passWord) {
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PHONE.getValue(), userName);
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.USER_PWD.getValue(), passWord);
        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.IS_LOGIN.getValue(), true);
        Global.clearInited();
        Global.initApp(getApplicationContext());
        InitializerFactory.getInitializer(InitilizeType.CONNECTED_NETWORK).call();
        Global.startService(getApplicationContext(), true);
        if (!Global.isFromOtherApp()) {
            openActivity(HomeActivity.class);
            finish();
        }
    }

    /**
     * 头像上传后更新用户头像地址 (平台环境写入平台用户信息), 然后刷新用户信息; 关闭上传时打开的等待框
     */
    public void updatePlatformIconUrl(String url) {
        // In the router-only setting there is no platform record to write, so it just closes the
        // wait dialog and reloads the user.
        if (Global.isApiNormal()) {
            waitDialogClose();
            DataLoaderMgr.refreshUser(true);
            return;
        }
        // Passes the stored id and token with only the icon address set; the four nulls go in the
        // other fields.
        PlatformApiMethodUtils.getInstance().updateUserInfo(getSavedUserId(), getUserToken(), null, null, null, null, url,
                new UICallback<AutoAuth>() {
                    @Override
                    public void call(CallResult<AutoAuth> result) {
                        waitDialogClose();
                        // Same outcome check as the platform login: the user is reloaded only on
                        // return code "0".
                        if (result.isSuccess() && result.getObj() != null && "0".equals(result.getObj().getReturnCode())) {
                            DataLoaderMgr.refreshUser(true);
                        } else if (result.getObj() != null && result.getObj().getReturnMessage() != null) {
                            sendDefineMsg(result.getObj().getReturnMessage());
                        } else {
                            sendDefineMsg(result.getErrorMsg());
                        }
                    }
                });
    }

    // ---------------- 选择图片 ----------------

    /**
     * 选择图片来源: 拍照或相册; 结果经 loadCameraPic 和 handleResult 交给子类
     */
    public void showChoosePictureWay() {
        // Item 0 takes a photo, item 1 picks from the gallery.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A new file is made and its path stored before either source starts: the
                        // camera writes into it through EXTRA_OUTPUT, and a gallery result is
                        // copied into it later.
                        File file = newPictureFile();
                        mPicturePath = file.getAbsolutePath();
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                            startActivityForResult(intent, REQUEST_CODE_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(intent, REQUEST_CODE_GALLERY);
                        }
                    }
                }).create().show();
    }

    /**
     * 拍照或选图完成后调用, uri 指向图片文件
     */
    public void loadCameraPic(Uri uri) {
    }

    /**
     * 每个 onActivityResult 都会调用, path 为当前图片文件
     */
    public void handleResult(int requestCode, int resultCode, Intent data, String path) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results with no stored path skip loading, but still reach
        // handleResult below.
        if (resultCode == RESULT_OK && mPicturePath != null) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                loadCameraPic(Uri.fromFile(new File(mPicturePath)));
            } else if (requestCode == REQUEST_CODE_GALLERY && data != null && data.getData() != null) {
                try {
                    // Copying the gallery content into the stored file means loadCameraPic always
                    // gets a file Uri, whichever source was used; a failed copy is logged and
                    // loadCameraPic is not called.
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    File file = new File(mPicturePath);
                    copy(in, new FileOutputStream(file));
                    loadCameraPic(Uri.fromFile(file));
                } catch (IOException e) {
                    logException(e);
                }
            }
        }
        // Called for every request code and result code, including cancels, with a path that may
        // be null.
        handleResult(requestCode, resultCode, data, mPicturePath);
    }

    /**
     * 复制图片到应用的图片目录, 返回新文件
     */
    public File copyFile(File src) throws IOException {
        // Each call gets a new file in the picture folder, leaving the source file as it was.
        File dest = newPictureFile();
        copy(new java.io.FileInputStream(src), new FileOutputStream(dest));
        return dest;
    }

    private File newPictureFile() {
        // Uses the external cache when there is one, else the internal cache, under a "pic"
        // subfolder; the name is "pic_" plus the current milliseconds plus ".jpg".
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        dir = new File(dir, "pic");
        dir.mkdirs();
        return new File(dir, "pic_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; both streams are closed in finally, so
     * callers pass open streams and must not reuse them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // ---------------- 微信 ----------------

    public void initWx() {
        // Registers with Global.weChatAPPID; api stays null until this runs, so it must precede
        // any use of it.
        api = WXAPIFactory.createWXAPI(this, Global.weChatAPPID, true);
        api.registerApp(Global.weChatAPPID);
    }

    public void showWxNotInstalled() {
        showToast("您还未安装微信客户端");
    }

    /**
     * 使用微信头像; 子类显示并上传
     */
    protected void setWxIcon(String iconUrl) {
    }

    /**
     * 是否处于绑定微信的流程中
     */
    protected boolean isFromWxBind() {
        return false;
    }

    /**
     * 把微信账号绑定到当前手机号
     */
    public void setWxPhoneBind(WxUser wxUser) {
        // A null user means there is nothing to bind, so no request is sent.
        if (wxUser == null) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // The phone sent is the login name that afterLogin saved.
        params.put("phone", getUserName());
        params.put("open_id", wxUser.getOpenId());
        params.put("union_id", wxUser.getUnionid());
        params.put("nick_name", wxUser.getNickname());
        params.put("head_image_url", wxUser.getHeadimgurl());
        params.put("sex", wxUser.getSex());
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_WX_PHONE_BIND_CHECK, params, new UICallback<Object>() {
            @Override
            public void call(CallResult<Object> result) {
                // Only failures are shown; a successful bind gives no feedback here.
                if (!result.isSuccess()) {
                    sendDefineMsg(result.getErrorMsg());
                }
            }
        });
    }
}
