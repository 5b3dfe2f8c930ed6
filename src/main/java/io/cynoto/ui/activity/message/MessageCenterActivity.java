package io.cynoto.ui.activity.message;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.global.Global;
import io.cynoto.manager.MsgManager;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.adapter.MessageListAdapter;
import io.cynoto.ui.view.RippleView;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends CommonActivity implements
		View.OnClickListener {

	private RotateAnimation mRotateAnimationClose;
	private RotateAnimation mRotateAnimationOpen;

	private ImageView mSpread;
	private ScrollView mScrollView;
	private TextView mSystemMsgContentTextView, mAccountMsgContentTextView,
			mAwardMsgContentTextView, mNewActivityContentTextView,
			mNewActivityNumTextView, mSystemMsgNumTextView,
			mAccountMsgNumTextView, mAwardMsgNumTextView;
	// 系统、账户、获奖、最新活动的字段
	private int mSystemMessageNum, mAccountMessageNum, mAwardMessageNum,
			mNewActivityNum;

	private RelativeLayout mMessageNewActivityRl;
	private RippleView mMessageSystemRl,
			mMessageAccountRl, mMessageAwardRl;

	private ListView mListview;
	private MessageListAdapter listAdapter;
	private View mMessageBottomLine, mMessageNewActivityItemLine;

	private ImageView mLoading;
	private ImageButton mRefreshButton;
	private AnimationDrawable mAnimDrawMsg;

	private List<io.cynoto.bean.Message> mSystemMsgList = new ArrayList<io.cynoto.bean.Message>();
	private List<io.cynoto.bean.Message> mAccountMsgList = new ArrayList<io.cynoto.bean.Message>();
	private List<io.cynoto.bean.Message> mAwardMsgList = new ArrayList<io.cynoto.bean.Message>();
	private ArrayList<io.cynoto.bean.Message> mNewActivityMsgList = new ArrayList<io.cynoto.bean.Message>();

	private static final int REFRESH_SUCCESS = 0;
	private static final int REFRESH_FAILED = 1;
	public static final int REFRESH_LIST_NUM = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message);

		// 初始化顶部
		initTitle(getResText(R.string.activity_message_list_title));

		// 初始化控件
		mListview = (ListView) findViewById(R.id.message_listview);
		mMessageBottomLine = findViewById(R.id.message_bottom_line);
		mMessageNewActivityItemLine = findViewById(R.id.message_newactivity_item_line);
		mMessageNewActivityRl = (RelativeLayout) findViewById(R.id.message_new_activity_rl);
		mMessageSystemRl = (RippleView) findViewById(R.id.message_system_rl);
		mMessageAccountRl = (RippleView) findViewById(R.id.message_account_rl);
		mMessageAwardRl = (RippleView) findViewById(R.id.message_award_rl);
		mSpread = (ImageView) findViewById(R.id.message_newactivity_spread);
		mScrollView = (ScrollView) findViewById(R.id.message_center_scrollview);

		mSystemMsgNumTextView = (TextView) findViewById(R.id.message_system_number);
		mSystemMsgContentTextView = (TextView) findViewById(R.id.message_system_content);
		mAccountMsgNumTextView = (TextView) findViewById(R.id.message_account_number);
		mAccountMsgContentTextView = (TextView) findViewById(R.id.message_account_content);
		mAwardMsgNumTextView = (TextView) findViewById(R.id.message_award_number);
		mAwardMsgContentTextView = (TextView) findViewById(R.id.message_award_content);
		mNewActivityNumTextView = (TextView) findViewById(R.id.message_newactivity_number);
		mNewActivityContentTextView = (TextView) findViewById(R.id.message_newactivity_content);

		mRefreshButton = (ImageButton) findViewById(R.id.message_refresh_btn);
		mLoading = (ImageView) findViewById(R.id.loading_message);

		// The layout must give loading_message an AnimationDrawable, or this cast throws.
		mAnimDrawMsg = (AnimationDrawable) mLoading.getDrawable();

		mListview.setFocusable(false);

		// View点击监听
		mMessageNewActivityRl.setOnClickListener(this);
		mMessageSystemRl.setOnClickListener(this);
		mMessageAccountRl.setOnClickListener(this);
		mMessageAwardRl.setOnClickListener(this);
		mRefreshButton.setOnClickListener(this);

		// When offline, only the refresh button is offered and no request is made. onResume also
		// skips the request.
		if (!NetWorkUtil.isConnected()) {
			mRefreshButton.setVisibility(View.VISIBLE);
			mLoading.setVisibility(View.INVISIBLE);
		} else {
			// 开始加载动画
			mAnimDrawMsg.start();
		}

		// rotateAnimation
		mRotateAnimationClose = new RotateAnimation(0, -90,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Both rotations pivot on the view's center. setFillAfter keeps the arrow at its end angle
		// after the 500ms run.
		mRotateAnimationClose.setDuration(500);
		mRotateAnimationClose.setFillAfter(true);

		mRotateAnimationOpen = new RotateAnimation(-90, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimationOpen.setDuration(500);
		mRotateAnimationOpen.setFillAfter(true);

		// The content stays hidden until the first successful load shows it.
		mScrollView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request repeats on every resume, so counts zeroed by clicks are replaced by the
		// server's values after returning from a detail screen.
		if (NetWorkUtil.isConnected()) {
			// 请求消息列表
			getMessageApi();
		}
	}

	// 获取消息接口
	private void getMessageApi() {
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_MESSAGE_CENTER, null,
				new UICallback<String>() {

					@Override
					public void call(CallResult<String> result) {
						L.s("MessageCenterActivity.getMessageApi.result:"
								+ result);
						if (result.isSuccess()) {
							// 解析数据
							parseJson(result);

							// View updates are posted to mHandler rather than done here, so they
							// all run in handleMessage.
							mHandler.sendEmptyMessage(REFRESH_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(REFRESH_FAILED);
						}
					}
				});
	}

	// 解析结果
	private void parseJson(CallResult<String> result) {
		Gson gson = Builder.DEFAULT.getDefaultInstance();

		try {
			// A missing "info" or section key throws JSONException and is caught below; sections
			// parsed before it keep their new values, and later ones keep the values from the
			// previous load.
			JSONObject resultJson = new JSONObject(result.getObj());
			JSONObject infoJson = resultJson.getJSONObject("info");
			// 账户，message是一个json数组
			if (infoJson.getJSONObject("account") != null) {
				JSONObject accountJson = infoJson.getJSONObject("account");
				mAccountMessageNum = accountJson.getInt("count");
				JSONArray accountMsgListJson = accountJson
						.getJSONArray("message");
				mAccountMsgList = gson.fromJson(
						accountMsgListJson.toString(),
						new TypeToken<List<io.cynoto.bean.Message>>() {
						}.getType());
			}

			// 系统
			if (infoJson.getJSONObject("system") != null) {
				JSONObject systemJson = infoJson.getJSONObject("system");
				mSystemMessageNum = systemJson.getInt("count");
				JSONArray systemMsgListJson = systemJson.getJSONArray("message");
				mSystemMsgList = gson.fromJson(systemMsgListJson.toString(),
						new TypeToken<List<io.cynoto.bean.Message>>() {
						}.getType());
			}

			// 获奖
			if (infoJson.getJSONObject("prize") != null) {
				JSONObject prizeJson = infoJson.getJSONObject("prize");
				mAwardMessageNum = prizeJson.getInt("count");
				JSONArray prizeMsgListJson = prizeJson.getJSONArray("message");
				mAwardMsgList = gson.fromJson(prizeMsgListJson.toString(),
						new TypeToken<List<io.cynoto.bean.Message>>() {
						}.getType());
			}

			// 最新活动
			if (infoJson.getJSONObject("task") != null) {
				JSONObject newActivityJson = infoJson.getJSONObject("task");
				mNewActivityNum = newActivityJson.getInt("count");
				JSONArray newActivityMsgListJson = newActivityJson
						.getJSONArray("message");
				mNewActivityMsgList = gson.fromJson(
						newActivityMsgListJson.toString(),
						new TypeToken<List<io.cynoto.bean.Message>>() {
						}.getType());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUCCESS:
				// 更新活动，系统，账户，获奖数字
				setTextViewNum(mNewActivityNum, mNewActivityNumTextView);
				setTextViewNum(mAccountMessageNum, mAccountMsgNumTextView);
				setTextViewNum(mAwardMessageNum, mAwardMsgNumTextView);
				setTextViewNum(mSystemMessageNum, mSystemMsgNumTextView);
				// 最近活动里面如果默认没有消息不显示
				if (mNewActivityNum <= 0) {
					mSpread.setVisibility(View.INVISIBLE);
				}

				mSystemMsgContentTextView.setText(getTitleText(mSystemMsgList));
				mAccountMsgContentTextView
						.setText(getTitleText(mAccountMsgList));
				mAwardMsgContentTextView.setText(getTitleText(mAwardMsgList));
				mNewActivityContentTextView
						.setText(getTitleText(mNewActivityMsgList));

				if (mNewActivityMsgList.size() > 0) {
					mSpread.setVisibility(View.VISIBLE);
				}

				// 更新新活动的listview
				listAdapter = new MessageListAdapter(MessageCenterActivity.this,
						mNewActivityMsgList, mHandler);
				mListview.setAdapter(listAdapter);
				setListViewHeightBasedOnChildren(mListview);

				// Only a running animation is stopped here. Failure stops and hides it
				// unconditionally.
				if (mAnimDrawMsg.isRunning()) {
					mAnimDrawMsg.stop();
					mLoading.setVisibility(View.GONE);
				}

				mScrollView.setVisibility(View.VISIBLE);
				mRefreshButton.setVisibility(View.INVISIBLE);
				break;
			case REFRESH_FAILED:
				// 没网 或者获取数据失败
				mRefreshButton.setVisibility(View.VISIBLE);
				mAnimDrawMsg.stop();
				mLoading.setVisibility(View.GONE);
				break;
			// Public so MessageListAdapter, which gets mHandler, can report a read row; arg1 is
			// its index in mNewActivityMsgList.
			case REFRESH_LIST_NUM:
				// 新活动中的一条消息已读
				int position = msg.arg1;
				mNewActivityMsgList.get(position).setRead("1");
				// The guard keeps the count from going below zero when an already-read row is
				// reported again. No NON_NEW_MESSAGE event is fired from this path.
				if (mNewActivityNum > 0) {
					mNewActivityNum = mNewActivityNum - 1;
					setTextViewNum(mNewActivityNum, mNewActivityNumTextView);
				}
				MsgManager.setmNewCount(getTotalNum());
				break;
			default:
				break;
			}
		};
	};

	/**
	 * A positive number is padded with one space on each side, so 5 shows as " 5 ". Zero or less
	 * hides the view and leaves its old text.
	 */
	private void setTextViewNum(int num, TextView tv) {
		if (num > 0) {
			tv.setText(" " + num + " ");
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		int totalHeight = 0;
		// Reads the listAdapter field, not listView's own adapter, so listAdapter must be assigned
		// before this is called.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list sits inside a ScrollView, so it is given its full height. For example, 3 rows
		// of 60px with a 2px divider give 180 + 2 * 2 = 184px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.message_system_rl:
			if (mSystemMsgList.size() > 0) {
				// The count is captured before it is zeroed, so the detail screen gets the
				// pre-click count while getTotalNum() below already leaves it out.
				final int systemCount = mSystemMessageNum;
				mSystemMessageNum = 0;
				mMessageSystemRl
						.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
							@Override
							public void onComplete(RippleView rippleView) {
								// The listener is cleared once the ripple finishes, so one click
								// opens the detail screen only once.
								mMessageSystemRl.setOnRippleCompleteListener(null);
								Intent intent = new Intent(
										MessageCenterActivity.this,
										MessageDetailActivity.class);
								intent.putExtra(
										"title",
										getString(R.string.activity_message_center_system_msg));
								intent.putExtra("type", "system");
								intent.putExtra("newCount", systemCount);
								startActivity(intent);
								// 点击详情后置为0
								mSystemMsgNumTextView.setVisibility(View.INVISIBLE);
							}
						});

			} else {
				// An empty list returns here, which also skips the total update and the event at
				// the end of onClick.
				return;
			}
			break;
		case R.id.message_account_rl:
			if (mAccountMsgList.size() > 0) {
				final int accountCount = mAccountMessageNum;
				mAccountMessageNum = 0;
				mMessageAccountRl
						.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
							@Override
							public void onComplete(RippleView rippleView) {
								mMessageAccountRl.setOnRippleCompleteListener(null);
								Intent intent = new Intent(
										MessageCenterActivity.this,
										MessageDetailActivity.class);
								intent.putExtra(
										"title",
										getString(R.string.activity_message_center_account_msg));
								intent.putExtra("type", "account");
								intent.putExtra("newCount", accountCount);
								startActivity(intent);
								// 点击详情后置为0
								mAccountMsgNumTextView.setVisibility(View.INVISIBLE);
							}
						});
			} else {
				return;
			}
			break;
		case R.id.message_award_rl:
			if (mAwardMsgList.size() > 0) {
				final int awardCount = mAwardMessageNum;
				mAwardMessageNum = 0;
				mMessageAwardRl
						.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
							@Override
							public void onComplete(RippleView rippleView) {
								mMessageAwardRl.setOnRippleCompleteListener(null);
								Intent intent = new Intent(
										MessageCenterActivity.this,
										MessageDetailActivity.class);
								intent.putExtra(
										"title",
										getString(R.string.activity_message_center_award_msg));
								intent.putExtra("type", "prize");
								intent.putExtra("newCount", awardCount);
								startActivity(intent);
								// 点击详情后置为0
								mAwardMsgNumTextView.setVisibility(View.INVISIBLE);
							}
						});
			} else {
				return;
			}
			break;
		case R.id.message_new_activity_rl:
			if (mNewActivityMsgList.size() > 0) {
				mSpread.setVisibility(View.VISIBLE);
				// 点击后打开或者收起列表
				if (mListview.getVisibility() == View.VISIBLE) {
					mListview.setVisibility(View.GONE);
					mMessageBottomLine.setVisibility(View.GONE);
					mSpread.startAnimation(mRotateAnimationClose);
					mMessageNewActivityItemLine.setVisibility(View.VISIBLE);
				} else {
					mListview.setVisibility(View.VISIBLE);
					mMessageBottomLine.setVisibility(View.VISIBLE);
					mSpread.startAnimation(mRotateAnimationOpen);
					mMessageNewActivityItemLine.setVisibility(View.GONE);
				}
			} else {// 如果没有数据任何点击不执行操作
				return;
			}
			break;
		case R.id.message_refresh_btn:
			if (!NetWorkUtil.isConnected()) {
				Toast.makeText(MessageCenterActivity.this,
						getString(R.string.appinfo_dialog_no_net),
						Toast.LENGTH_SHORT).show();
			} else {
				// The button is hidden while a request runs. The handler shows it again only on
				// failure.
				mRefreshButton.setVisibility(View.INVISIBLE);
				mLoading.setVisibility(View.VISIBLE);
				// 开始加载动画
				mAnimDrawMsg.start();
				getMessageApi();
			}
			break;
		default:
			break;
		}
		
		// Runs after every click that reaches this point, including an offline refresh tap.
		// NON_NEW_MESSAGE is fired only when all four counts are zero.
		MsgManager.setmNewCount(getTotalNum());
		if(getTotalNum() == 0){
		    Log.e("MessageCenterActivity", "onClick, totalNum: " + getTotalNum());
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("msg_count", getTotalNum());
			Global.fireServiceEvent(ServiceEventType.NON_NEW_MESSAGE, data);
		}
	}
	
	private int getTotalNum(){
		return mAwardMessageNum + mAccountMessageNum + mSystemMessageNum + mNewActivityNum;
	}

	// 取列表首条消息内容作为标题
	private String getTitleText(List<io.cynoto.bean.Message> msgList) {
		// The first message's content stands as the section summary. An empty list shows the
		// no-message string.
		if (msgList.size() > 0) {
			return msgList.get(0).getContent();
		} else {
			return getString(R.string.activity_message_center_no_msg);
		}
	}

}
