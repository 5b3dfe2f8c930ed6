/*
 * Builds and refreshes the account-center menu panel for a CommonActivity. initView inflates the
 * layout, stores its text, badge and ripple views in fields, wires each entry's click handling and
 * starts a banner ad, then returns the root for the caller to attach. The refresh methods later
 * rewrite the message, task and download badges from MsgManager, TaskManager and the download_task
 * table. All view fields stay null until initView runs, so refreshMessageCount, refreshList and
 * refreshLackTime must only be called after it. Most entries wait for their ripple animation to
 * finish before navigating, by registering a one-shot completion listener on each click.
 */
package io.cynoto.ui.activity.accountcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.NetInfo;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.FileType;
import io.cynoto.db.DBHelper;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.manager.MsgManager;
import io.cynoto.manager.TaskManager;
import io.cynoto.ui.activity.RecommedActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.decode.MipcaActivityCapture;
import io.cynoto.ui.activity.down.DownActivity;
import io.cynoto.ui.activity.message.MessageCenterActivity;
import io.cynoto.ui.activity.setting.SettingActivity;
import io.cynoto.ui.activity.task.TaskCenterActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.RippleView;
import io.cynoto.ui.view.RippleView.OnRippleCompleteListener;
import io.cynoto.utils.BaiduAdUtils;
import io.cynoto.utils.StorageUtils;
import io.cynoto.utils.UMengUtils;

/**
 * The class is not itself a View and holds no state besides the owning activity and the views
 * found by initView; the caller attaches the layout that initView returns.
 */
public class AccountCenterListView {

    private TextView reChargeButton;
    private TextView chargeButton;

    private TextView lackTimeView;
    private RippleView robotButton;
    private RippleView msgButton;
    private RippleView taskButton;
    private RippleView recoButton;
    private RippleView setButton;
    private RippleView codeNetButton;
    private RippleView downButton;

    private TextView mTaskNumTextView;
    private TextView mMsgNumTextView;
    private TextView mDownloadTextView;
    private ImageView mMsgStatus;
    private ImageView mDownStatus;

    /**
     * The owning activity serves as the context for inflation, the database and the dialog, and as
     * the target of every navigation call.
     */
    private final CommonActivity mActivity;

    public AccountCenterListView(CommonActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Visibility is decided from newCount, but the label is built from MsgManager's current count,
     * so the two agree only when the caller passes that count, as refreshList does. For example, 3
     * shows the badge icon and a label starting with 3, while zero or a negative value hides the
     * icon and clears the label.
     */
    public void refreshMessageCount(int newCount) {
        Log.e("fff", "newCount = " + newCount);
        if (newCount > 0) {
            mMsgStatus.setVisibility(View.VISIBLE);
            mMsgNumTextView.setText(MsgManager.getmNewCount() + "个消息");
        } else {
            mMsgStatus.setVisibility(View.GONE);
            mMsgNumTextView.setText("");
        }
    }

    public void refreshList() {
        refreshMessageCount(MsgManager.getmNewCount());
        // The task label is hidden with GONE when there are no new tasks, so it takes no room in
        // its row.
        if (TaskManager.instance.getNewCount() > 0) {
            mTaskNumTextView.setText(TaskManager.instance.getNewCount() + "个任务");
            mTaskNumTextView.setVisibility(View.VISIBLE);
        } else {
            mTaskNumTextView.setVisibility(View.GONE);
        }
        // The count stays 0 if the query throws or yields no cursor, and the download badge is
        // then hidden below.
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts the download_task rows whose status is any of the four listed codes; only the
            // row count is used, so no columns or ordering are requested.
            cursor = DBHelper
                    .getInstance(mActivity)
                    .query("download_task",
                            null,
                            "status in (?,?,?,?) ",
                            new String[] { "513", "519", "514", "515" }, null,
                            null, null);
        } catch (Exception e) {
            // a failed query leaves the count at zero
        } finally {
            // The cursor is read and closed in finally, so it is released even if counting fails;
            // a failure in getCount is printed and leaves count at 0.
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cursor.close();
            }
        }
        // For example, 2 matching rows show the icon and a label starting with 2. When the count
        // is zero, the label becomes INVISIBLE rather than GONE, so it keeps its space in the
        // layout, while the icon is removed with GONE.
        if (count > 0) {
            mDownStatus.setVisibility(View.VISIBLE);
            mDownloadTextView.setVisibility(View.VISIBLE);
            mDownloadTextView.setText(count + "个下载");
        } else {
            mDownStatus.setVisibility(View.GONE);
            mDownloadTextView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * endTime is parsed as HTML, so any markup in it is rendered. The badges are refreshed as
     * well, so this method also needs initView to have run first.
     */
    public void refreshLackTime(String endTime) {
        lackTimeView.setText(Html.fromHtml(endTime));
        refreshList();
    }

    public LinearLayout initView() {
        // The layout is inflated with no parent; attaching it is left to whoever calls initView.
        LinearLayout listViewRrapper = (LinearLayout) View.inflate(mActivity,
                R.layout.view_accountcenter_list_layout, null);
        mTaskNumTextView = (TextView) listViewRrapper
                .findViewById(R.id.task_content);
        lackTimeView = (TextView) listViewRrapper
                .findViewById(R.id.lacktime_view);
        mDownloadTextView = (TextView) listViewRrapper
                .findViewById(R.id.down_content);
        mMsgNumTextView = (TextView) listViewRrapper
                .findViewById(R.id.msg_content);

        // The remaining-time row is hidden when the network info carries a non-empty end time, and
        // shown when the info is missing or has no end time.
        NetInfo netInfo = Global.getNetInfo();
        if (netInfo != null && !TextUtils.isEmpty(netInfo.getEndTime())) {
            listViewRrapper.findViewById(R.id.lacktime_layout).setVisibility(
                    View.GONE);
        } else {
            listViewRrapper.findViewById(R.id.lacktime_layout).setVisibility(
                    View.VISIBLE);
        }
        // Each init method looks up its own view in this layout and stores it in a field, so their
        // order among themselves does not matter, but all must finish before any refresh call.
        initChargeButton(listViewRrapper);
        initReChargeButton(listViewRrapper);
        initMsgButton(listViewRrapper);
        initTaskButton(listViewRrapper);
        initRecommendedButton(listViewRrapper);
        initSetButton(listViewRrapper);
        initCodeButton(listViewRrapper);
        initRobotButton(listViewRrapper);
        initDownButton(listViewRrapper);
        // The badge icons are assigned only here, and refreshMessageCount and refreshList
        // dereference them without a null check.
        mMsgStatus = (ImageView) listViewRrapper
                .findViewById(R.id.msg_status);
        mDownStatus = (ImageView) listViewRrapper
                .findViewById(R.id.down_status);
        RelativeLayout baiduLayout = (RelativeLayout) listViewRrapper
                .findViewById(R.id.baidu_banner_ad);
        // Fills the banner container found in the inflated layout before the layout is returned.
        BaiduAdUtils.showBaiduBannerAd(baiduLayout);
        return listViewRrapper;
    }

    /**
     * Before opening the download screen, this entry checks that a base directory for APK files is
     * available.
     */
    public void initDownButton(LinearLayout rl_header) {
        downButton = (RippleView) rl_header.findViewById(R.id.down_layout);
        downButton.setTag("个人中心_我的下载");
        downButton.setOnClickListener(new BaseListener() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // The real work is deferred to the ripple's completion listener, which is
                // registered again on every click.
                downButton
                        .setOnRippleCompleteListener(new OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {
                                // The listener clears itself first, so one completion cannot
                                // repeat the storage check or navigation until another click
                                // registers a new listener.
                                downButton
                                        .setOnRippleCompleteListener(null);
                                // A null APK base directory is treated as storage being
                                // unavailable. In that case a cancelable dialog is shown whose
                                // single OK button only dismisses it, and the download screen is
                                // not opened.
                                if (StorageUtils.getBaseDir(FileType.APK) == null) {
                                    DialogADView.Builder buidler = new DialogADView.Builder(
                                            mActivity);
                                    buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
                                    buidler.setMessage(R.string.cynoto_storage_insufficient);
                                    buidler.setPositiveButton(
                                            R.string.activity_string_ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    DialogADView dialog = buidler.create();
                                    dialog.setCancelable(true);
                                    dialog.show();
                                } else {
                                    mActivity
                                            .openActivity(DownActivity.class);
                                }
                            }
                        });
                // This event is logged at click time, before the ripple completes, unlike the
                // message, task, settings and robot entries, which log inside their completion
                // listeners.
                UMengUtils.onChirenClick("我的下载");
            }
        });
    }

    /**
     * Opens the exchange-time web flow at once on click, without waiting for a ripple animation.
     */
    public void initChargeButton(LinearLayout rl_header) {
        chargeButton = (TextView) rl_header.findViewById(R.id.charge_button);
        chargeButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                mActivity.startExChargeTimeWeb();
                UMengUtils.onChirenClick("兑换时间");
            }
        });
    }

    /**
     * Opens the buy-time web flow at once on click, without waiting for a ripple, and then records
     * the analytics event.
     */
    public void initReChargeButton(LinearLayout rl_header) {
        reChargeButton = (TextView) rl_header
                .findViewById(R.id.recharge_button);
        reChargeButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
                mActivity.startBuyTimeWeb();
                UMengUtils.onChirenClick("购买时间");
            }
        });
    }

    public void initMsgButton(LinearLayout rl_header) {
        msgButton = (RippleView) rl_header.findViewById(R.id.msg_layout);
        msgButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                // Navigation and the analytics event both happen only after the ripple finishes,
                // through a listener that removes itself before acting.
                msgButton.setOnRippleCompleteListener(new OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        msgButton.setOnRippleCompleteListener(null);
                        mActivity.openActivity(MessageCenterActivity.class);
                        UMengUtils.onChirenClick("消息");
                    }
                });
            }
        });
    }

    /**
     * Same deferred, self-clearing pattern as the message entry, opening the task center and
     * logging its event after the ripple completes.
     */
    public void initTaskButton(LinearLayout rl_header) {
        taskButton = (RippleView) rl_header.findViewById(R.id.task_layout);
        taskButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                taskButton
                        .setOnRippleCompleteListener(new OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {
                                taskButton
                                        .setOnRippleCompleteListener(null);
                                mActivity
                                        .openActivity(TaskCenterActivity.class);
                                UMengUtils.onChirenClick("任务");
                            }
                        });
            }
        });
    }

    /**
     * Same deferred pattern as the other ripple entries, but this one records no analytics event.
     */
    public void initRecommendedButton(LinearLayout rl_header) {
        recoButton = (RippleView) rl_header.findViewById(R.id.reco_layout);
        recoButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                recoButton
                        .setOnRippleCompleteListener(new OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {
                                recoButton
                                        .setOnRippleCompleteListener(null);
                                mActivity
                                        .openActivity(RecommedActivity.class);
                            }
                        });
            }
        });
    }

    /**
     * Opens settings after the ripple completes and logs the event inside the completion listener.
     */
    public void initSetButton(LinearLayout rl_header) {
        setButton = (RippleView) rl_header.findViewById(R.id.set_layout);
        setButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                setButton
                        .setOnRippleCompleteListener(new OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {
                                setButton
                                        .setOnRippleCompleteListener(null);
                                mActivity
                                        .openActivity(SettingActivity.class);
                                UMengUtils.onChirenClick("设置");
                            }
                        });
            }
        });
    }

    public void initRobotButton(LinearLayout rl_header) {
        robotButton = (RippleView) rl_header.findViewById(R.id.robot_layout);
        robotButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                robotButton
                        .setOnRippleCompleteListener(new OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {
                                robotButton
                                        .setOnRippleCompleteListener(null);
                                // The page URL is the configured mobile base from
                                // Global.getAppConfig() with the activity's ROBOT value appended,
                                // handed to the web view screen under the "url" extra.
                                Intent intent = new Intent(mActivity,
                                        WebviewActivity.class);
                                intent.putExtra("url", Global.getAppConfig()
                                        .getMobile() + mActivity.ROBOT);
                                mActivity.startActivity(intent);
                                UMengUtils.onChirenClick("客服机器人");
                            }
                        });
            }
        });
    }

    /**
     * Opens the capture screen after the ripple completes, with the same self-clearing listener
     * and no analytics event.
     */
    public void initCodeButton(LinearLayout rl_header) {
        codeNetButton = (RippleView) rl_header.findViewById(R.id.net_layout);
        codeNetButton.setOnClickListener(new BaseListener() {

            @Override
            public void onClick(View view) {
                super.onClick(view);
                codeNetButton
                        .setOnRippleCompleteListener(new OnRippleCompleteListener() {

                            @Override
                            public void onComplete(RippleView rippleView) {
                                codeNetButton
                                        .setOnRippleCompleteListener(null);
                                mActivity
                                        .openActivity(MipcaActivityCapture.class);
                            }
                        });
            }
        });
    }
}
