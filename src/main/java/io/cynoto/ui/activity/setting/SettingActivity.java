/*
 * Builds the settings screen as a column of rows for account, cache, device, network, version,
 * feedback and legal actions, followed by a log-out button. onCreate sets the title and background
 * and then calls initView, whose call order is the order the rows are added to the body. Each row
 * is a SetItemView. Its click handler first runs BaseListener.onClick and then installs a one-shot
 * ripple-complete listener on the row's layout, so the real action waits until the ripple
 * animation ends. Most actions open another activity, several of them by passing a url extra to
 * WebviewActivity, and most report the tap through UMengUtils.onGrandsonClick.
 */
package io.cynoto.ui.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.Mobile;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.constants.VCodeCategory;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.base.TitleActivity;
import io.cynoto.ui.activity.loginregister.VerifyPhoneActivity;
import io.cynoto.ui.activity.suggest.SuggestActivity;
import io.cynoto.ui.activity.updatepasswd.CertifyOldPasswdActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.RippleView;
import io.cynoto.ui.view.setlistitem.SetItemView;
import io.cynoto.utils.DataCleanManager;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UMengUtils;

/*
 * 设置
 */
public class SettingActivity extends TitleActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(getResText(R.string.activity_setting_title_text));
        scrollView.setBackgroundColor(getResources().getColor(R.color.default_background));
        
        // initView runs only after the title and background are set. It builds fresh views on
        // every call, so calling it again would add a second set of rows.
        initView();
    }
    
    /**
     * Each init method creates its own row and hands it to addViewToBody, so this sequence fixes
     * the order rows are added. initExit comes last so the log-out button follows every row.
     */
    public void initView(){
        initChangePasswd();
        initChangePhone();
        initCache();
        initPhoneInfo();
        initTestNetSpeed();
        initUpdate();
        initSuggest();
        initUserClause();
        initAbout();
        initExit();
    }
    
    /**
     * 修改旧密码
     */
    public void initChangePasswd(){
        final SetItemView changePasswdView = new SetItemView(this);
        // The three booleans go to SetItemView unchanged. This class passes several combinations
        // of them, so copy the flags from a row that already looks the way a new row should.
        addViewToBody(changePasswdView.initView(R.drawable.activity_setting_changepassword1, getResText(R.string.activity_setting_item_changepasswd), null, true, true, false));
        changePasswdView.getLayout().setTag("设置-修改密码");
        // A click only arms the action. BaseListener.onClick runs first through super, then a
        // ripple-complete listener is installed so the next screen opens after the ripple finishes
        // rather than mid-animation.
        changePasswdView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                changePasswdView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // The listener removes itself before acting, so one completed ripple
                        // triggers the action once. A later click installs a fresh listener, and a
                        // ripple with no click before it does nothing.
                        changePasswdView.getLayout().setOnRippleCompleteListener(null);
                        Intent intent = new Intent(SettingActivity.this, CertifyOldPasswdActivity.class);
                        startActivity(intent);
                        UMengUtils.onGrandsonClick("修改密码");
                    }
                });
            }
        });
    }
    
    /**
     * 修改手机号
     */
    public void initChangePhone(){
        final SetItemView changePhoneView = new SetItemView(this);
        addViewToBody(changePhoneView.initView(R.drawable.activity_setting_changephone1, getResText(R.string.activity_setting_item_changephone), null, true, false, true));
        changePhoneView.getLayout().setTag("设置-修改手机号");
        changePhoneView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                changePhoneView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        changePhoneView.getLayout().setOnRippleCompleteListener(null);
                        Intent intent = new Intent(SettingActivity.this, VerifyPhoneActivity.class);
                        // VerifyPhoneActivity receives the change-old-phone verification category
                        // and the number currently saved in shared preferences under USER_PHONE.
                        // Both go in as extras named type and phoneNum.
                        intent.putExtra("type", VCodeCategory.ChangeOldPhone.getValue());
                        intent.putExtra("phoneNum", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue()));
                        startActivity(intent);
                        UMengUtils.onGrandsonClick("修改手机号");
                    }
                });
            }
        });
    }
    
    /**
     * 清除缓存
     */
    private void initCache(){
        final SetItemView clearCacheView = new SetItemView(this);
        // The cache size in the label is read once when the row is built. It is only read again
        // after a clear, so the label can lag if the cache grows while this screen stays open.
        addViewToBody(clearCacheView.initView(R.drawable.activity_setting_clearcache1, getResText(R.string.activity_setting_item_clearcache), "当前缓存："+DataCleanManager.getTotalCacheSize(this), false, true, false));
        // The cast only works because the row was added just above and already carries
        // LinearLayout params. The margin of 20 is raw pixels, since it is not multiplied by the
        // display density.
        LinearLayout.LayoutParams clearCacheViewParam = (LinearLayout.LayoutParams)clearCacheView.getLayout().getLayoutParams();
        clearCacheViewParam.topMargin=20;
        clearCacheView.getLayout().setLayoutParams(clearCacheViewParam);
        clearCacheView.getLayout().setTag("设置-清除缓存");
        // The row is made visible explicitly, so whatever visibility SetItemView starts with does
        // not hide it.
        clearCacheView.getLayout().setVisibility(View.VISIBLE);
        clearCacheView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                clearCacheView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        clearCacheView.getLayout().setOnRippleCompleteListener(null);
                        // A failure while clearing is logged and told in the toast. The size is
                        // read again below either way, so the row shows what is actually left.
                        boolean cleared = false;
                        try {
                            DataCleanManager.clearAllCache(SettingActivity.this);
                            cleared = true;
                        } catch (Exception e) {
                            L.e("SettingActivity e = " + e.toString());
                        }
                        String cacheSize = DataCleanManager.getTotalCacheSize(SettingActivity.this);
                        // An empty size string clears the label instead of showing the prefix with
                        // nothing after it.
                        if(!TextUtils.isEmpty(cacheSize)){
                            clearCacheView.updateContent("当前缓存："+cacheSize);
                        }else{
                            clearCacheView.updateContent("");
                        }
                        // The toast reflects only whether clearAllCache threw, while the text on
                        // the row reflects the size measured afterwards.
                        Toast.makeText(SettingActivity.this, cleared ? "缓存清理成功！" : "缓存清理失败！", Toast.LENGTH_LONG).show();
                        UMengUtils.onGrandsonClick("清除缓存");
                    }
                });
            }
        });

    }
    
    private void initCommonProblem(){
        final SetItemView problemView = new SetItemView(this);
        // This row uses the shorter initView overload with no right-hand text. Its action opens
        // the Mobile.FAQ page in WebviewActivity and records no UMeng event.
        addViewToBody(problemView.initView(R.drawable.activity_account_commonquestion, getResText(R.string.activity_setting_item_commanproblem), null));
        LinearLayout.LayoutParams problemViewParam = (LinearLayout.LayoutParams)problemView.getLayout().getLayoutParams();
        // Like the cache row, this sets a raw 20-pixel top margin after the row has been added.
        problemViewParam.topMargin=20;
        problemView.getLayout().setLayoutParams(problemViewParam);
        problemView.getLayout().setTag("设置-常见问题");
        problemView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                problemView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        problemView.getLayout().setOnRippleCompleteListener(null);
                        Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                        String pageUrl = Mobile.FAQ.getUrl();
                        intent.putExtra("url", pageUrl);
                        startActivity(intent);
                    }
                });
            }
        });
    }
    
    /**
     * 关于我们
     */
    private void initAbout(){
        final SetItemView aboutUsView = new SetItemView(this);
        addViewToBody(aboutUsView.initView(R.drawable.activity_setting_aboutus1, getResText(R.string.activity_setting_item_aboutus), null, true, false, true));
        aboutUsView.getLayout().setTag("设置-关于我们");
        aboutUsView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                aboutUsView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        aboutUsView.getLayout().setOnRippleCompleteListener(null);
                        Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                        // The page address comes from Mobile.ABOUT and travels under the same url
                        // extra key that every WebviewActivity launch in this class uses.
                        String pageUrl = Mobile.ABOUT.getUrl();
                        intent.putExtra("url", pageUrl);
                        startActivity(intent);
                        UMengUtils.onGrandsonClick("关于我们");
                    }
                });
            }
        });
    }
    
    /**
     * 检查更新
     */
    private void initUpdate(){
        final SetItemView updateView = new SetItemView(this);
        PackageInfo packInfo;
        // version stays null if the package lookup throws, so the row then gets null content like
        // rows that show no right-hand text. Otherwise a versionName of 2.3 is shown as Ver.2.3.
        String version = null;
        try {
            packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = "Ver."+packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logException(e);
        }
        // The version text is computed once here. Tapping the row only calls checkVersion and
        // never rewrites this label.
        addViewToBody(updateView.initView(R.drawable.activity_setting_checkupdate1, getResText(R.string.activity_setting_item_update), version, false, false, false));
        updateView.getLayout().setTag("设置-检查更新");
        updateView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                updateView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        updateView.getLayout().setOnRippleCompleteListener(null);
                        // checkVersion is inherited from the base activity. This row just triggers
                        // it with true once the ripple ends.
                        checkVersion(true);
                        UMengUtils.onGrandsonClick("检查更新");
                    }
                });
            }
        });
    }
    
    /**
     * 手机信息界面
     */
    private void initPhoneInfo(){
        final SetItemView phoneInfoView = new SetItemView(this);
        addViewToBody(phoneInfoView.initView(R.drawable.activity_setting_abouttelephone1, getResText(R.string.activity_setting_item_phoneinfo), null, true, true, false));
        // Same pattern as the cache row: the params cast depends on the row having been added, and
        // the 20-pixel margin is unscaled.
        LinearLayout.LayoutParams updateViewParam = (LinearLayout.LayoutParams)phoneInfoView.getLayout().getLayoutParams();
        updateViewParam.topMargin=20;
        phoneInfoView.getLayout().setLayoutParams(updateViewParam);
        phoneInfoView.getLayout().setTag("设置-本机信息");
        phoneInfoView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                phoneInfoView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        phoneInfoView.getLayout().setOnRippleCompleteListener(null);
                        // The dialog content is built from scratch on every tap, so the model and
                        // release strings are read from android.os.Build at the moment it opens.
                        DialogADView.Builder dialogBuild = new DialogADView.Builder(SettingActivity.this);
                        dialogBuild.setTitle(R.string.activity_setting_item_phoneinfo);
                        LinearLayout layout = new LinearLayout(SettingActivity.this);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                        
                        TextView phoneStyle = new TextView(SettingActivity.this);
                        phoneStyle.setText("手机型号："+android.os.Build.MODEL);
                        
                        TextView sdkVersion = new TextView(SettingActivity.this);
                        sdkVersion.setText("安卓版本："+android.os.Build.VERSION.RELEASE);
                        
                        // Sizes are written in dp and turned into pixels with the screen density,
                        // truncated by the int cast. At density 2.0, 10 dp of padding becomes 20
                        // px and the 150 dp width becomes 300 px. At 1.5 they become 15 and 225.
                        float density = getResources().getDisplayMetrics().density;
                        phoneStyle.setPadding(0, (int)(10*density), 0, (int)(10*density));
                        // The second line gets no top padding, because the first line's bottom
                        // padding already separates them.
                        sdkVersion.setPadding(0, 0, 0, (int)(10*density));
                        
                        layout.addView(phoneStyle, (int)(150*density), LinearLayout.LayoutParams.WRAP_CONTENT);
                        layout.addView(sdkVersion, (int)(150*density), LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialogBuild.setContentView(layout);
                        
                        // The OK listener dismisses the dialog itself rather than relying on the
                        // builder to close it.
                        dialogBuild.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        DialogADView dialog = dialogBuild.create();
                        // Touches outside the dialog do not close it, so the OK button is the
                        // on-screen way out.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                });
            }
        });
    }
    
    /**
     * 测试网速
     */
    private void initTestNetSpeed(){
        final SetItemView netSpeedView = new SetItemView(this);
        addViewToBody(netSpeedView.initView(R.drawable.activity_setting_testnetwork1, getResText(R.string.activity_setting_item_netspeed), null, true, false, false));
        netSpeedView.getLayout().setTag("设置-测试当前网络");
        netSpeedView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                netSpeedView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        netSpeedView.getLayout().setOnRippleCompleteListener(null);
                        // Unlike the other web rows, this page address is fixed in the code rather
                        // than taken from Mobile or the app config.
                        String url = "http://rs.speedtest.example/html/net/";
                        // The activity is started from Global.getContext() rather than from this
                        // activity, so FLAG_ACTIVITY_NEW_TASK is set. Android requires that flag
                        // when startActivity is called on a context that is not an Activity, and
                        // throws without it.
                        Intent intent = new Intent(Global.getContext(),WebviewActivity.class);
                        intent.putExtra("url", url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Global.getContext().startActivity(intent);
                        UMengUtils.onGrandsonClick("测试当前网络");
                    }
                });
            }
        });
    }
    
    /**
     * 自动兑换设置
     */
    private void initAutoExchange(){
        
    }
    
    /**
     * 意见反馈
     */
    private void initSuggest(){
        // The local is named aboutUsView but builds the feedback row. openActivity is inherited
        // and gets only the target class, so no extras are passed to SuggestActivity here.
        final SetItemView aboutUsView = new SetItemView(this);
        addViewToBody(aboutUsView.initView(R.drawable.activity_setting_suggest1, getResText(R.string.activity_suggest_title_text), null, true, false, false));
        aboutUsView.getLayout().setTag("设置-意见反馈");
        aboutUsView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                aboutUsView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        aboutUsView.getLayout().setOnRippleCompleteListener(null);
                        // The screen opens only after the ripple completes, just like the rows
                        // that build their Intent by hand.
                        openActivity(SuggestActivity.class);
                        UMengUtils.onGrandsonClick("意见反馈");
                    }
                });
            }
        });
    }
    
    /**
     *用户条款
     */
    private void initUserClause(){
        // Again the local is called aboutUsView, here for the terms row. The name has no link to
        // the real about row built in initAbout.
        final SetItemView aboutUsView = new SetItemView(this);
        addViewToBody(aboutUsView.initView(R.drawable.activity_setting_userclause1, getResText(R.string.activity_setting_item_userclause), null, true, false, false));
        aboutUsView.getLayout().setTag("设置-用户条款");
        aboutUsView.getLayout().setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                aboutUsView.getLayout().setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        aboutUsView.getLayout().setOnRippleCompleteListener(null);
                        Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                        // The terms address is read from Global.getAppConfig() when the ripple
                        // finishes, not when the row is built. A config change while this screen
                        // is open is therefore picked up on the next tap.
                        intent.putExtra("url", Global.getAppConfig().getEulaUrl());
                        startActivity(intent);
                        UMengUtils.onGrandsonClick("用户条款");
                    }
                });
            }
        });
    }
    
    /**
     * 退出账户
     */
    private void initExit(){
        // The log-out button comes from its own layout rather than SetItemView. It has no ripple
        // step, so the confirmation dialog opens right on click.
        View view = View.inflate(this, R.layout.layout_setting_exit_button, null);
        // FILL_PARENT is the older name for MATCH_PARENT. The inflated layout is added with these
        // params rather than its own root params, which inflating with a null parent leaves unset.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        addViewToBody(view, params);
        // The exit_button id must exist in layout_setting_exit_button, or findViewById returns
        // null and the tag call below throws.
        TextView exitButton = (TextView)view.findViewById(R.id.exit_button);
        exitButton.setTag("设置-退出账户");
        exitButton.setOnClickListener(new BaseListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                DialogADView.Builder buidler = new DialogADView.Builder(SettingActivity.this);
                buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
                buidler.setMessage(R.string.activity_accountcenter_certain_to_quit);
                buidler.setPositiveButton(R.string.activity_accountcenter_exitdialog_ok, new DialogInterface.OnClickListener(){
                     @Override
                     public void onClick(final DialogInterface dialog, int which) {
                         dialog.dismiss();
                         logout();
                     }
                });
                // Cancel only closes the dialog, and the account stays signed in.
                buidler.setNegativeButton(R.string.activity_accountcenter_exitdialog_cancel, new DialogInterface.OnClickListener(){
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                });
                buidler.create().show();
                // The event is logged as soon as the confirmation dialog is shown, so it counts
                // button taps even when the user then cancels.
                UMengUtils.onGrandsonClick("退出账户");
            }
            
        });
    }
}
