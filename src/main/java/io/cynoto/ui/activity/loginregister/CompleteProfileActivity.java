/*
 * Lets a newly registered user set a nickname, an avatar and an optional inviter phone, then saves
 * the profile and opens the home screen. onCreate fills the nickname from stored WeChat values or
 * a server-generated name. The OK button checks length, asks one of two backends (chosen by
 * getApiType) whether the name is free, and may first confirm and post the inviter phone.
 * modifyNick then saves the profile, clears NEED_COMPLETE_PROFILE and starts HomeActivity. Avatars
 * come from a WeChat icon or a crop result and go through uploadIcon; the needSendInviteInfo flag
 * makes the invite go out once.
 */
package io.cynoto.ui.activity.loginregister;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.Mobile;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.UICallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.UploadResult;
import io.cynoto.bean.dataobject.Invite;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.RoundImageView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.FormatCheck;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteProfileActivity extends TitleActivity implements View.OnClickListener {
    private final static String TAG = "CompleteProfileActivity";// 打印Log的TAG

    private RoundImageView imageAvator;// 用户头像

    private LinearLayout changeAvatorLayout;// 用户头像布局

    /**
     * handleResult compares the request code against this value to recognise the crop result.
     */
    private static final int SCALE_IMAGE_ACTIVITY_REQUEST_CODE = 1010;// 图像裁剪请求的Request_ID

    /**
     * Used as the crop output size, and as the exact width and height a file must have to be
     * accepted when no bitmap comes back.
     */
    private static final int ICON_WIDTH = 200;

    private EditText etNickName;// 名称EditText

    /**
     * Read from the "isFromWxBind" extra; it decides whether the nickname and icon are taken from
     * stored WeChat values.
     */
    private boolean isFromWxBind;

    private TextView tvWhatIsHipoint;

    private TextView tvInviteDesc;

    private EditText inviterPhone;

    private ImageButton mRandomName;

    /**
     * Holds the trimmed phone read in sendInviterInfo; the confirmation dialog's callback reads it
     * later.
     */
    String inviter;

    private Button btSetProfileOK;// 点击按钮

    private String nick;// 名称

    String title;

    int color;
    boolean isChecked = false;

    /**
     * Starts true. It is set to false after a successful invite post, so isNeedSendInviteInfo then
     * returns false and modifyNick is called directly.
     */
    private boolean needSendInviteInfo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getResText(R.string.title_complete_user_profile);
        color = getResources().getColor(R.color.white_pure);
        setTitle(title);
        // With no extras, isFromWxBind stays false and a server-generated name is requested.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromWxBind = bundle.getBoolean("isFromWxBind");
        }
        // initView must run before the nickname or icon are set, because the view fields stay null
        // until it finds them.
        initView();
        initWx();
        if (isFromWxBind) {
            L.e("SharedPreferencesUtils.getValue(WxActivity.WX_NICK_NAME) = " + SharedPreferencesUtils.getValue("wx_nick_name"));
            etNickName.setText(SharedPreferencesUtils.getValue("wx_nick_name"));
            setWxIcon(SharedPreferencesUtils.getValue("wx_icon_url"));
        } else {
            getNickName("");
        }
    }

    @Override
    protected void setWxIcon(String iconUrl) {
        // An empty URL leaves the current avatar unchanged.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageUtils.displayImage(iconUrl, imageAvator, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // A placeholder is shown while the remote icon downloads.
                    imageAvator.setImageResource(R.drawable.ic_completeprofile_headicon);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    imageAvator.setImageBitmap(loadedImage);
                    // After the icon is shown, the image loader's disk-cached file for that URI is
                    // passed to copyFile, and the resulting file is uploaded as the avatar.
                    DiskCache diskCache = ImageLoader.getInstance().getDiscCache();
                    File file = diskCache.get(imageUri);
                    // The disk cache returns null when the image is not stored there; in that case
                    // nothing is uploaded.
                    if (file != null && !TextUtils.isEmpty(file.getAbsolutePath())) {
                        try {
                            File wxIconFile = copyFile(file);
                            uploadIcon(wxIconFile.getAbsolutePath());
                        } catch (IOException e) {
                            L.e(getClass().getSimpleName() + " : upload wx icon e = " + e.toString());
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    @Override
    public boolean isFromWxBind() {
        return isFromWxBind;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        LinearLayout completeProfileLayout = (LinearLayout) View.inflate(this, R.layout.layout_complete_profile, null);
        addViewToBody(completeProfileLayout);
        imageAvator = (RoundImageView) completeProfileLayout.findViewById(R.id.imageAvator);
        changeAvatorLayout = (LinearLayout) completeProfileLayout.findViewById(R.id.changeAvatorLayout);
        changeAvatorLayout.setOnClickListener(this);
        etNickName = (EditText) completeProfileLayout.findViewById(R.id.etNickName);
        hideNavigationBar(etNickName);

        tvWhatIsHipoint = (TextView) completeProfileLayout.findViewById(R.id.tvWhatIsHipoint);
        tvWhatIsHipoint.setOnClickListener(this);
        tvWhatIsHipoint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView tvHiPointTips = (TextView) completeProfileLayout.findViewById(R.id.tvHiPointTips);

        String tips = getResText(R.string.register_hipoint_tips) + AppUtils.getScoreName();

        tvHiPointTips.setText(tips + "!  ");

        tvWhatIsHipoint.setText(String.format(getResources().getString(R.string.what_is_hipoint), AppUtils.getScoreName()));

        btSetProfileOK = (Button) completeProfileLayout.findViewById(R.id.btSetProfileOK);
        btSetProfileOK.setOnClickListener(this);

        tvInviteDesc = (TextView) completeProfileLayout.findViewById(R.id.invite_desc_1);
        // MessageFormat puts the score name into the {0} placeholder of the resource text.
        String inviteDesc = MessageFormat.format(getResText(R.string.input_inviter_desc_1), AppUtils.getScoreName());

        tvInviteDesc.setText(inviteDesc);
        inviterPhone = (EditText) completeProfileLayout.findViewById(R.id.etInviterPhone);
        mRandomName = (ImageButton) completeProfileLayout.findViewById(R.id.random_name);
        mRandomName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeAvatorLayout:
                showChoosePictureWay();
                break;

            case R.id.random_name: {
                // The random-name button requests a fresh generated name, passing the stored
                // WeChat name.
                String wxName = SharedPreferencesUtils.getValue("wx_nick_name");
                getNickName(wxName);
                break;
            }

            case R.id.tvWhatIsHipoint: {
                Intent intent = new Intent(this, WebviewActivity.class);
                L.s("Mobile.FAQ_SCORE.getUrl() = " + Mobile.FAQ_SCORE.getUrl());
                intent.putExtra("url", Mobile.FAQ_SCORE.getUrl());
                startActivity(intent);
                break;
            }

            case R.id.btSetProfileOK:
                // oKAction returns as soon as its request is started, so the button is enabled
                // again before any server reply arrives.
                btSetProfileOK.setClickable(false);
                btSetProfileOK.setEnabled(false);
                oKAction();
                btSetProfileOK.setClickable(true);
                btSetProfileOK.setEnabled(true);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the wait dialog and posts an empty-parameter request. The reply is handled on the UI
     * thread: on success the "name" field of the returned JSON fills the nickname box, and on
     * failure a toast appears.
     */
    private void getNickName(String name) {
        waitDialogShow();
        Map<String, Object> params = new HashMap<String, Object>();
        ApiGlobal.executeApiForUI(ApiType.TYPE_POST_WX_GET_NAME, params, new UICallback<String>() {
            @Override
            public void call(CallResult<String> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitDialogClose();
                        if (result.isSuccess()) {
                            if (result.getObj() != null) {
                                try {
                                    L.e("result.getObj() = " + result.getObj());
                                    String obj = result.getObj();
                                    // The reply is read as a JSON object such as {"name":"..."}. A
                                    // missing key throws JSONException, which is logged and leaves
                                    // the field unchanged.
                                    String name = new JSONObject(obj).getString("name");
                                    etNickName.setText(name);
                                } catch (JSONException e) {
                                    L.e(getClass().getSimpleName() + ": getWxNickName e = " + e.toString());
                                }
                            }
                        } else {
                            Toast.makeText(CompleteProfileActivity.this, "获取昵称失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 完成按钮点击执行函数
     */
    private void oKAction() {
        // The nickname is trimmed, then must be non-empty and within the minimum and maximum
        // lengths stored as numeric string resources. For example, with a minimum of 2 and a
        // maximum of 10, "a" gets the too-short toast and an 11-character name gets the too-long
        // toast.
        nick = etNickName.getText().toString().trim();
        if (TextUtils.isEmpty(nick) || nick.equals("")) {
            showToast(R.string.nick_should_not_null);
            return;
        }
        if (nick.length() < Integer.valueOf(getResText(R.string.nick_min_length))) {
            showToast(R.string.nick_too_thin);
            return;
        }
        if (nick.length() > Integer.valueOf(getResText(R.string.nick_length))) {
            showToast(R.string.nick_too_long);
            return;
        }

        // The wait dialog is closed at the start of whichever callback answers.
        waitDialogShow("", true);

        // An API type of 0 uses the ApiGlobal check, where a true result means the name is free.
        // Any other value uses the platform check, which sends the stored uuid.
        if (Global.getAppConfig().getApiType() == 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("name", nick);
            ApiGlobal.executeApiForUI(ApiType.TYPE_GET_CHECK_NICK, params, new UICallback<Boolean>() {
                @Override
                public void call(CallResult<Boolean> result) {
                    waitDialogClose();
                    Log.i(TAG, result.toString());
                    if (result.isSuccess()) {
                        if (result.getObj()) {
                            // When an inviter phone is entered, the invite is posted first, and
                            // sendInviterInfo calls modifyNick after it succeeds.
                            if (isNeedSendInviteInfo()) {
                                sendInviterInfo();
                            } else {
                                modifyNick();
                            }
                        } else {
                            showToast(R.string.nick_has_been_used);
                        }
                    } else {
                        showToast("检测昵称失败，请稍后重试");
                    }
                }
            });
        } else {
            PlatformApiMethodUtils.getInstance().checkNickName(nick, SharedPreferencesUtils.getValue("uuid"), new UICallback<AutoAuth>() {
                @Override
                public void call(CallResult<AutoAuth> result) {
                    waitDialogClose();
                    if (result != null) {
                        if (result.isSuccess()) {
                            if (result.getObj() != null) {
                                // The platform reports an accepted name with return code "0". A
                                // successful result with a null object only closes the dialog.
                                if ("0".equals(result.getObj().getReturnCode())) {
                                    if (isNeedSendInviteInfo()) {
                                        sendInviterInfo();
                                    } else {
                                        modifyNick();
                                    }
                                } else {
                                    showToast(R.string.nick_has_been_used);
                                }
                            }
                        } else {
                            Toast.makeText(CompleteProfileActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        showToast("检测昵称失败，请稍后重试");
                    }

                }
            });
        }
    }

    /**
     * Reads the nickname again from the field and always sends sex "0".
     */
    private void modifyNick() {
        String nick = etNickName.getText().toString().trim();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("nick", nick);
        params.put("sex", "0");
        waitDialogShow(getResText(R.string.app_setting_nick), true);
        if (Global.getAppConfig().getApiType() == 0) {
            ApiGlobal.executeApiForUI(ApiType.TYPE_POST_PROFILE_UPDATE, params, new UICallback<Void>() {
                @Override
                public void call(CallResult<Void> result) {
                    waitDialogClose();
                    L.e("result = " + result);
                    if (result.isSuccess()) {
                        // On success the user data is refreshed and the completion flag cleared,
                        // so this screen is not required again.
                        DataLoaderMgr.refreshUser(true);
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(), false);
                        Intent intent = new Intent(CompleteProfileActivity.this, HomeActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this activity and the ones
                        // beneath it, so Back cannot return to registration.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Global.startService(getApplicationContext(), true);
                        finish();
                    } else {
                        Toast.makeText(CompleteProfileActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // The platform path sends the user id, token, nickname and raw inviter text as
            // referee. It also sends the same ApiGlobal profile update. Only the platform callback
            // opens the home screen.
            String userId = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue());
            String userToken = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue());
            String referee = inviterPhone.getText().toString();

            PlatformApiMethodUtils.getInstance().updateUserInfo(userId, userToken, nick, referee, null, null, null, new UICallback<AutoAuth>() {
                @Override
                public void call(CallResult<AutoAuth> result) {
                    waitDialogClose();
                    L.e("result = " + result);
                    if (result.isSuccess()) {
                        DataLoaderMgr.refreshUser(true);
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(), false);
                        Intent intent = new Intent(CompleteProfileActivity.this, HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        Global.startService(getApplicationContext(), true);
                        finish();
                    } else {
                        Toast.makeText(CompleteProfileActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // This second request runs alongside the platform update. On success it only refreshes
            // the user and clears the flag, and it also closes the wait dialog.
            ApiGlobal.executeApiForUI(ApiType.TYPE_POST_PROFILE_UPDATE, params, new UICallback<Void>() {
                @Override
                public void call(CallResult<Void> result) {
                    waitDialogClose();
                    L.e("result = " + result);
                    if (result.isSuccess()) {
                        DataLoaderMgr.refreshUser(true);
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue(), false);
                    } else {
                        Toast.makeText(CompleteProfileActivity.this, result.getErrorMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void handleProfile(Object obj) {
        // The avatar comes from the normal-API user's logo or from the platform user's avatar, and
        // only when one is present.
        if (Global.isApiNormal()) {
            if (Global.getUser() != null && Global.getUser().getLogo() != null) {
                ImageUtils.displayImage(Global.getUser().getLogo(), imageAvator);
            }
        } else {
            if (Global.getPlatformUser() != null && !TextUtils.isEmpty(Global.getPlatformUser().getAvatar())) {
                ImageUtils.displayImage(Global.getPlatformUser().getAvatar(), imageAvator);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including Back, so keys cannot leave this screen.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A WeChat user left in Global by another screen is applied once (icon and phone binding)
        // and then cleared, so later resumes do not apply it again.
        if (Global.getsWxUser() != null) {
            setWxIcon(Global.getsWxUser().getHeadimgurl());
            setWxPhoneBind(Global.getsWxUser());
            Global.setsWxUser(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 对相机拍照返回的图片进行裁剪
     *
     * @param uri 返回图片的uri
     */
    @Override
    public void loadCameraPic(Uri uri) {

        // 裁剪图像，去除头像两侧的多余部分以及降低图像的大小
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks the system cropper for a square 1:1 crop of ICON_WIDTH x ICON_WIDTH in JPEG,
        // written to the given uri and also returned as a bitmap in the "data" extra.
        intent.setType("image/*").putExtra("crop", "true") // 设置uri可裁剪
                .putExtra("aspectX", 1) // 裁剪指定的x,y值，因为用户头像为正方形，所以x与y比例取1：1
                .putExtra("aspectY", 1).putExtra("outputX", ICON_WIDTH).putExtra("outputY", ICON_WIDTH).putExtra("scale", true) // 去黑边
                .putExtra("scaleUpIfNeeded", true) // 去黑边
                .putExtra("output", uri).putExtra("return-data", true).putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.setDataAndType(uri, "image/*");
        startActivityForResult(intent, SCALE_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    /**
     * 处理onActivityResult返回数据
     */
    @Override
    public void handleResult(final int requestCode, final int resultCode, Intent data, String path) {
        super.handleResult(requestCode, resultCode, data, path);
        if (requestCode == SCALE_IMAGE_ACTIVITY_REQUEST_CODE) {
            boolean isDocode = false;

            // The result is processed on RESULT_OK, or with another result code when a non-empty
            // path was given.
            if ((resultCode == Activity.RESULT_OK) || (!TextUtils.isEmpty(path))) {
                if (data != null) {
                    // 获取裁剪后的图像并保存
                    if (data.getParcelableExtra("data") != null) {
                        // The returned bitmap overwrites the file at path. It is saved as PNG when
                        // the path contains ".png", otherwise as JPEG, at quality 100; isDocode is
                        // true only when writing succeeds.
                        Bitmap photo = data.getParcelableExtra("data");
                        File file = new File(path);
                        if (photo != null) {
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                // The stream is closed in finally even when compress or flush
                                // throws; either exception is printed and leaves isDocode false.
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    if (path.contains(".png")) {
                                        photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    } else {
                                        photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    }
                                    fos.flush();
                                } finally {
                                    fos.close();
                                }
                                isDocode = true;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // This applies when no bitmap was written. With RESULT_OK the result is rejected.
                // With another code, the file at path is accepted only if it is exactly ICON_WIDTH
                // square: 200x200 passes, 200x150 does not.
                if (!isDocode && (resultCode == Activity.RESULT_OK || path != null)) {
                    if (resultCode != Activity.RESULT_OK) {
                        Rect rect = ImageUtils.getImageDimensions(path);
                        if (rect.width() == ICON_WIDTH && rect.height() == ICON_WIDTH) {
                            isDocode = true;
                        } else {
                            isDocode = false;
                        }
                    } else {
                        isDocode = false;
                    }
                }
                // The upload runs only when a bitmap was saved or the existing file passed the
                // size check.
                if (isDocode) {
                    uploadIcon(path);
                }

            }
        }
    }

    /**
     * An empty path does nothing. On success the returned URL goes to updatePlatformIconUrl and
     * the wait dialog is left open. On failure the dialog is closed and the error message is
     * shown.
     */
    public void uploadIcon(String path) {
        if (!TextUtils.isEmpty(path)) {
            HashMap<String, Object> params = new HashMap<String, Object>(2);
            params.put("file", new File(path));
            waitDialogShow(getResText(R.string.app_uploading_pic), true);
            ApiGlobal.executeApiForUI(ApiType.TYPE_UPLOAD_AVATAR, params, new UICallback<UploadResult>() {
                @Override
                public void call(final CallResult<UploadResult> result) {
                    L.s("avator result = " + result);
                    if (result.isSuccess()) {
                        updatePlatformIconUrl(result.getObj().getUrl());
                    } else {
                        waitDialogClose();
                        sendDefineMsg(result.getErrorMsg());
                    }
                }

            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch-down that reaches the activity hides the soft keyboard of the focused view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 如果未收起则关闭软键盘
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Returns false once an invite has been sent. Otherwise it returns true only when the inviter
     * box has non-whitespace text; "  " trims to empty and gives false.
     */
    private boolean isNeedSendInviteInfo() {
        boolean needSendInviteInfo;

        if (!this.needSendInviteInfo) {
            needSendInviteInfo = this.needSendInviteInfo;
        } else {
            String inviter = inviterPhone.getText().toString();
            if (!TextUtils.isEmpty(inviter)) {
                inviter = inviter.trim();
            }
            needSendInviteInfo = !TextUtils.isEmpty(inviter);
        }

        return needSendInviteInfo;
    }

    private void sendInviterInfo() {

        inviter = inviterPhone.getText().toString();

        inviter = inviter.trim();

        // An invalid phone only shows an error, so the nickname is not saved until the phone is
        // corrected or cleared.
        if (!FormatCheck.isMobile(inviter)) {
            sendDefineMsg(getResText(R.string.error_invite_phone));
        } else {
            DialogADView.Builder builder = new DialogADView.Builder(this);
            builder.setTitle(getResText(R.string.loading_dialog_title));
            // The confirmation dialog shows the phone on its own line under the tip; only the
            // positive button posts the invite.
            builder.setMessage(getResText(R.string.tips_invite_phone) + "\r\n" + inviter);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    waitDialogShow("", true);
                    Map<String, Object> params = new HashMap<>();
                    params.put("phone", inviter);
                    ApiGlobal.executeApiForUI(ApiType.TYPE_POST_INVITE, params, new UICallback<Invite>() {
                        @Override
                        public void call(CallResult<Invite> result) {
                            waitDialogClose();
                            if (result.isSuccess()) {
                                // The granted score and the score name fill {0} and {1} of the tip
                                // text. The completion key is removed and the invite flag cleared
                                // before modifyNick runs, so a later OK skips the invite.
                                int score = result.getObj().getScore();
                                String tips = MessageFormat.format(getString(R.string.tips_invite_score), String.valueOf(score), AppUtils.getScoreName());
                                sendDefineMsg(tips);
                                SharedPreferencesUtils.removeKey(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue());

                                CompleteProfileActivity.this.needSendInviteInfo = false;
                                modifyNick();

                            } else {
                                // On failure the nickname is not saved; pressing OK again repeats
                                // the check and the invite.
                                sendDefineMsg(result.getErrorMsg());
                            }
                        }
                    });
                }
            });

            // Cancel only closes the dialog; nothing is sent and the user can press OK again.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            DialogADView dialog = builder.create();
            dialog.show();
        }
    }
}
