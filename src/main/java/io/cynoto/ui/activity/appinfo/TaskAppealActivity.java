/*
 * Task appeal form. The user picks a question category on a WheelView shown in an overlay panel,
 * types text, and submits both. onCreate binds the views and fires a silent API call for the
 * category list. Its callback fills mWheelList, or a three-item fallback when the call fails, and
 * posts initWheelList through mHandler. Scrolling the wheel records mQuestionTypeStr, and the
 * confirm button commits it to mChooseTextView and sets mIsChoose. Submit checks network, choice
 * and text length before sending the request, then finishes the activity.
 */
package io.cynoto.ui.activity.appinfo;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.api.UICallback;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.view.wheel.WheelView;
import io.cynoto.utils.L;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskAppealActivity extends CommonActivity implements
		View.OnClickListener {

	private WheelView mWheelView;
	private TextView mSubmit;
	private FrameLayout mWheelLinearLayout;
	private LinearLayout mChooseLinearLayout;
	private TextView mChooseTextView;
	private ArrayList<String> mWheelList;
	private TextView mCancel;
	private TextView mConfirm;
	private EditText mContent;
	private String mQuestionTypeStr;
	private Dialog mDialog;
	/**
	 * Only the confirm button sets this, so scrolling the wheel alone does not let submit proceed.
	 */
	private boolean mIsChoose = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_activity_taskappeal);
		this.initTitle(this.getResText(R.string.activity_task_appeal_name));
		mWheelView = (WheelView) findViewById(R.id.activity_task_appeal_wheel);
		mChooseLinearLayout = (LinearLayout) findViewById(R.id.choose_linearlayout);
		mWheelLinearLayout = (FrameLayout) findViewById(R.id.wheel_view);
		mChooseTextView = (TextView) findViewById(R.id.choose_textview);
		mCancel = (TextView) findViewById(R.id.wheel_cancel);
		mConfirm = (TextView) findViewById(R.id.wheel_confirm);
		mSubmit = (TextView) findViewById(R.id.appeal_submit);
		mContent = (EditText) findViewById(R.id.appeal_content);

		//点击阴影部分，不隐藏dialog
		mWheelLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mChooseLinearLayout.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_APPEAL_QUESTION_TYPE, null,
				new SilentCallback<String>() {
					@Override
					public void call(CallResult<String> result) {
						// A new list is built for every response. If parsing throws, the list
						// keeps whatever entries were added before the exception, possibly none.
						mWheelList = new ArrayList<String>();
						if (result.isSuccess()) {
							try {
								JSONObject jsonobj = new JSONObject(
										result.getObj());
								// The response is expected to be an object whose "li" array holds
								// the category names as strings.
								JSONArray array = jsonobj.getJSONArray("li");
								for (int i = 0; i < array.length(); i++) {
									mWheelList.add(array.getString(i));
								}
							} catch (JSONException e) {
								L.s("TaskAppealActivity e = " + e.toString());
							}
						} else {
							// Fallback categories used when the request fails. The third one is
							// the same literal that submit checks for its 10-character minimum.
							mWheelList.add("无法领取奖励 ");
							mWheelList.add("该应用乱扣费 ");
							mWheelList.add("其他");
						}
						// The wheel is filled through mHandler, so the view is touched on the
						// thread that handler belongs to.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								initWheelList();
							}
						});
					}
				});
	}

	/**
	 * The handler is created as a field initializer while the activity is constructed, which ties
	 * it to the main thread's looper.
	 */
	Handler mHandler = new Handler();

	private void initWheelList() {
		mWheelView.setOffset(1);
		mWheelView.setItems(mWheelList);
		mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// This only records the scrolled item; the selection is not committed until the
				// confirm button is pressed.
				mQuestionTypeStr = item;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_linearlayout:
			// The keyboard is hidden before the wheel panel is shown.
			Utils.hideSoftInput(this, v);
			mWheelLinearLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.wheel_cancel:
			mWheelLinearLayout.setVisibility(View.GONE);
			break;
			
		case R.id.appeal_submit:
			// Checks run in this order: network, a confirmed category, then a 10-character minimum
			// that applies only to the catch-all category. For example, 9 characters under that
			// category shows a toast, while 9 characters under any other category are sent.
			if (NetWorkUtil.isConnected() != true) {
				Toast.makeText(this, getString(R.string.appinfo_dialog_no_net), Toast.LENGTH_SHORT).show();
			} else if (!mIsChoose) {
				Toast.makeText(this, "请选择问题！", Toast.LENGTH_SHORT).show();
			} else if ("其他".equals(mQuestionTypeStr) && mContent.getText().length() < 10) {
				Toast.makeText(TaskAppealActivity.this, "请输入10字以上！", Toast.LENGTH_SHORT).show();
			} else {
				showWaitDialog();
				// The capacity of 2 matches the two fields sent. The text is stored as the
				// EditText's Editable, not as a String.
				Map<String, Object> params = new HashMap<String, Object>(2);
				params.put("text", mContent.getText());
				params.put("category", mQuestionTypeStr);
				ApiGlobal.executeApiForUI(
						ApiType.TYPE_GET_UPLOAD_APPEAL_CONTENT, params,
						new UICallback<String>() {
							@Override
							public void call(CallResult<String> result) {
								if (result.isSuccess()) {
									Toast.makeText(TaskAppealActivity.this,
											"提交成功！", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(TaskAppealActivity.this,
											"未知错误！", Toast.LENGTH_SHORT).show();
								}
								// mDialog was created by showWaitDialog just before the request.
								// The activity finishes on both success and failure.
								mDialog.dismiss();
								TaskAppealActivity.this.finish();
							}
						});
			}
			break;
			
		case R.id.wheel_confirm:
			// Confirming without ever scrolling leaves mQuestionTypeStr null, so the first item is
			// taken instead. With an empty or unloaded list, nothing is chosen and mIsChoose stays
			// false.
			if(mQuestionTypeStr == null && mWheelList != null && mWheelList.size() > 0){
				mQuestionTypeStr = mWheelList.get(0);
			}
			mWheelLinearLayout.setVisibility(View.GONE);
			if (mQuestionTypeStr != null) {
				mChooseTextView.setText(mQuestionTypeStr);
				mIsChoose = true;
			}
			break;
		default:
			break;
		}
	}

	private void showWaitDialog() {
		// A new dialog is built for each submit and stored so the response callback can dismiss
		// it.
		mDialog = new Dialog(this, R.style.MyDialogStyleBottom);
		View view = View
				.inflate(this, R.layout.activity_task_appeal_wait_dialog_view,
						null);
		ImageView loading = (ImageView) view.findViewById(R.id.loading_message);
		// The cast requires the loading image's drawable to be an AnimationDrawable.
		final AnimationDrawable animDrawMsg = (AnimationDrawable) loading
				.getDrawable();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mDialog.addContentView(view, params);
		animDrawMsg.start();

		mDialog.show();
	}
}
