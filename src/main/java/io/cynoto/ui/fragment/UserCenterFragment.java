package io.cynoto.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.UserProfile;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.global.Global;
import io.cynoto.initial.connected.RefreshUserInfo;
import io.cynoto.manager.MsgManager;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.accountcenter.AccountCenterListView;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.personinfoview.PersonInfoView;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterFragment extends BaseFragment {

	ScrollView mScrollView;
	
	LinearLayout mUserLayout;
	
	PersonInfoView personInfoView;
	
	AccountCenterListView listView;
	
	Timer timer;

	public static final int ICON_WIDTH = 200;

	/** Message codes handled by mHandler */
	public static final int REFRESH_PROFILE = 2101;
	public static final int HANDLE_MESSAGE = 2102;
	public static final int REFRESH_MESSAGE = 2103;

	public static final int SCALE_IMAGE_ACTIVITY_REQUEST_CODE = 2000;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((HomeActivity) activity).setmUserHandler(mHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScrollView = (ScrollView) inflater.inflate(
				R.layout.layout_fragment_usercenter, container, false);
		mUserLayout = (LinearLayout) mScrollView.findViewById(R.id.layout_user);
		return mScrollView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		refreshUserInfo();
		if (!hidden && mActivity != null
				&& ((HomeActivity) mActivity).isAdViewShown()) {
			showSetting();
		}
		// Shown only when the fragment becomes visible, the API state is not normal, and there is
		// no user id and no token.
		if(!hidden && !Global.isApiNormal() && TextUtils.isEmpty(mActivity.getSavedUserId()) && TextUtils.isEmpty(mActivity.getUserToken())){
			DialogADView.Builder dialogBuild = new DialogADView.Builder(mActivity);
			dialogBuild.setTitle("应用更新提示");
			LinearLayout layout = new LinearLayout(mActivity);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView phoneStyle = new TextView(mActivity);
			phoneStyle.setText("恭喜您升级成功，请重新登录客户端后使用！");
			float density = getResources().getDisplayMetrics().density;
			// The 10 and 150 values are dp and are converted to pixels with the screen density.
			phoneStyle.setPadding(0, (int)(10f * density), 0, (int)(10f * density));
			layout.addView(phoneStyle, (int)(150f * density), ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogBuild.setContentView(layout);
			dialogBuild.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mActivity.logout();
				}
			});
			DialogADView dialog = dialogBuild.create();
			// The dialog cannot be dismissed by an outside touch, so OK and logout is the only way
			// to close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		if(!hidden){
			HomeActivity.mUserRadio.setChecked(true);
		}
	}
	
	private void refreshUserInfo(){
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_USER_PROFILE, null, new UICallback<UserProfile>(){

			@Override
			public void call(CallResult<UserProfile> result) {
				if(result.isSuccess()){
					Log.i("UserProfileLoader", "更新用户信息成功：" + String.valueOf(result.getObj()));
					Global.setUser(result.getObj());
					// The response may arrive before onActivityCreated has created the view.
					if(personInfoView != null){
						personInfoView.refreshView();
					}
				}else{
					Log.i("UserProfileLoader", "更新用户信息失败：" + result.getErrorMsg());
				}
			}
			
		});
	}

	public void showSetting() {
		// Posted so the scroll runs after the pending layout pass and reaches the real bottom.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (CommonActivity) getActivity();
		personInfoView = new PersonInfoView(mActivity);
		mUserLayout.addView(personInfoView.initView());
		listView = new AccountCenterListView(mActivity);
		mUserLayout.addView(listView.initView());
		timer = new Timer();	
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				// While the account is paused the periodic refresh is skipped.
				if (Global.getUser() != null && !Global.getUser().getIsPause()) {
					mHandler.sendEmptyMessage(REFRESH_PROFILE);
				}
			}
		};
		// The task runs at once, then every 60,000 ms, on the timer's own thread. It only posts a
		// message so that mHandler does the view work. onDestroy cancels it.
		timer.schedule(task, 0, 1000 * 60);
		MsgManager.getNewMessageCount(new RefreshCallback<Integer>() {
			@Override
			public void call(final Integer obj) {
				// Only a positive count updates the stored count and the badge. Zero and errors
				// leave them unchanged.
				if(obj> 0){
					MsgManager.setmNewCount(obj);
					if (Global.getBaseActivity() != null) {
						Global.getBaseActivity().sendMsg(BaseActivity.MSG_NEW_MESSAGE);
					}
					// Posted to mHandler so the list is changed on that handler's thread.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							listView.refreshMessageCount(obj);
						}
					});

				}
			}

			@Override
			public void onError() {
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		new RefreshUserInfo().initialize();
		handleProfile();
		listView.refreshList();
	}
	
	public void handleProfile(){
		personInfoView.refreshView();
		String content = "";
		if(Global.getUser() != null){
			// A paused account counts down to the shown end, and an active one to the full end.
			if (Global.getUser().getIsPause()) {
				// The end value is multiplied by 1000 to get milliseconds; the 1000l literal keeps
				// the multiplication in long arithmetic.
				content = getLackTime(Global.getUser().getShowNetEnd() * 1000l
						- System.currentTimeMillis());
			} else {
				content = getLackTime(Global.getUser().getNetEndFull() * 1000l
						- System.currentTimeMillis());
			}
			listView.refreshLackTime(content);
			personInfoView.refreshIcon();
		}
	}
	
	public void handleObject(Object obj){
		String content = "";
		if(Global.getUser() != null){
			if (Global.getUser().getIsPause()) {
				content = getLackTime(Global.getUser().getShowNetEnd() * 1000l
						- System.currentTimeMillis());
			} else {
				content = getLackTime(Global.getUser().getNetEndFull() * 1000l
						- System.currentTimeMillis());
			}
			listView.refreshLackTime(content);
		}
	}
	
	/** Builds the HTML text of the remaining days, hours and minutes. */
	public String getLackTime(long lackTime) {
		// The builder is a shared field reused by every call, so it is emptied before building.
		keepTimeBuilder.delete(0, keepTimeBuilder.length());
		keepTimeBuilder.append(mActivity.getResText(R.string.index_netstatus_lack));
		if (lackTime < 0) {
			lackTime = 0l;
		}
		// Clamped to zero first, so an expired term shows 0 days 0 hours 0 minutes. Seconds are
		// dropped: 90,061,000 ms gives 1 day (86,400,000), 1 hour (3,600,000), 1 minute (60,000),
		// and the last 1,000 ms is discarded.
		int day = (int) (lackTime / (1000 * 60 * 60 * 24));
		makeString(keepTimeBuilder, day);
		keepTimeBuilder.append(mActivity.getResText(R.string.index_netstatus_day));
		int hour;
		lackTime = lackTime % (1000 * 60 * 60 * 24);
		hour = (int) (lackTime / (1000 * 60 * 60));
		makeString(keepTimeBuilder, hour);
		keepTimeBuilder.append(mActivity.getResText(R.string.index_netstatus_hour));
		int minute;
		lackTime = lackTime % (1000 * 60 * 60);
		minute = (int) (lackTime / (1000 * 60));
		makeString(keepTimeBuilder, minute);
		keepTimeBuilder.append(mActivity.getResText(R.string.index_netstatus_minite));
		// Global.getUser() must be non-null here; both callers check it before calling.
		if (Global.getUser().getIsPause()) {
			keepTimeBuilder.append("&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;");
			keepTimeBuilder.append("<b><font color='"
					+ mActivity.getResources().getColor(
							R.color.account_red) + "'>");
			keepTimeBuilder
					.append(mActivity.getResText(R.string.netWork_pause));
			keepTimeBuilder.append("</font></b>&#160;");
		}
		return keepTimeBuilder.toString();
	}

	private void makeString(StringBuilder builder, int time) {
		// Without an activity the number and its markup are skipped, leaving only the unit labels.
		if (mActivity != null) {
			builder.append("&#160;<b><font color='"
					+ mActivity.getResources()
							.getColor(R.color.account_red) + "'>");
			builder.append(time);
			builder.append("</font></b>&#160;");
		}
	}
	
	@Override
	public void onDestroy() {
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PROFILE:
				// onAttach hands this handler to HomeActivity, so messages can arrive before
				// onActivityCreated has created these views.
				if(personInfoView != null && listView != null){
					handleProfile();
				}
				break;
			case HANDLE_MESSAGE:
				handleObject(msg.obj);
				break;
			case REFRESH_MESSAGE:
				listView.refreshMessageCount(MsgManager.getmNewCount());
				break;
			default:
				break;
			}
		}
	};
	
	StringBuilder keepTimeBuilder = new StringBuilder("");
}
