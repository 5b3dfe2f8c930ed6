/*
 * Screen for writing text, with optional picture emotions and one attached image, and sending it
 * as an app comment, a forum post or a forum reply, chosen by an integer intent extra. onCreate
 * reads the intent before choosing the title, then builds the views and the emotion pager, which
 * holds 24 emotions per page with one dot per page. On submit the trimmed text is checked; the
 * title is checked only when its field is visible. If loadCameraPic stored a photo path, the image
 * is uploaded first, and the upload callback passes its result to the matching send method;
 * otherwise that method is called directly with null. Each send method shows a wait dialog and
 * calls ApiGlobal. On success it sets RESULT_OK and finishes; on failure it shows the error and
 * re-enables the submit button.
 */
package io.cynoto.ui.activity.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.UploadResult;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.InputType;
import io.cynoto.constants.params.Orientation;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.ui.activity.FullPicViewActivity;
import io.cynoto.ui.activity.base.CommentActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.GifView;
import io.cynoto.ui.view.HViewPager;
import io.cynoto.utils.BitmapUtil;
import io.cynoto.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class InputCommentView extends CommentActivity implements
		View.OnClickListener {
	/**
	 * Read from the "inputType" extra, or -1 when the extra is missing; it selects the title,
	 * whether the title field shows, and which send method runs.
	 */
	private int inputType;
	/**
	 * Read only for APP_COMMENT and FORUM_REPLY, so for a forum post it stays 0.
	 */
	private int resourceId;
	/**
	 * A value above 0 turns the app-comment title into the reply title; it is sent unchanged as
	 * "parent_id".
	 */
	private int parentId = 0;
	/**
	 * Read only for FORUM_POST and sent as "forum_id".
	 */
	private int forumId;

	private Button submitBtn;
	private EditText etContent, etContentTitle;
	/**
	 * submit writes content and contentTitle, and the send methods read them later, also from
	 * inside the upload callback, so they hold the text as it was at the last submit.
	 */
	private String content, title, contentTitle;
	/**
	 * photoPath and uri are set together by loadCameraPic and cleared together by the delete
	 * dialog or a failed load; a non-empty photoPath makes submit upload before sending.
	 */
	private String photoPath;
	private Uri uri;
	private String[] mPicEmotionStrs;
	/**
	 * Maps each emotion drawable id to the text inserted into the body; initView fills it by
	 * pairing ids and strings by index.
	 */
	private SparseArray<String> picEmotionMap = new SparseArray<String>();
	private int[] mPicEmotions = Emotions.SICONIDS;
	private HViewPager picEmotionViewPager;
	private PicEmotionPageAdapter picEmotionViewPagerAdapter;
	private RelativeLayout picEmotionViewPagerContainer;
	private LinearLayout picDotLayout;
	private ImageView[] mDotImageViews;
	/**
	 * Set by addPicEmotion and read by initPic to create one dot per pager page.
	 */
	private int mPicEmoitionPageCount;
	private ImageView imagEmotion;
	private ImageView imageSelectPic;
	private ImageView contentImage;
	private GifView delImage;
	private LinearLayout emotionLayout;
	private ImageView keyboardButton, delButton;
	private RelativeLayout inputLayout;
	private InputMethodManager inputManager;
	/**
	 * The limits apply to trimmed text, and the minimum of 3 characters holds for both the title
	 * and the body.
	 */
	private static final int CONTENT_MAX_LENGTH = 500;
	private static final int CONTENT_MIN_LENGTH = 3;
	private static final int CONTENT_TITLE_MAX_LENGTH = 30;

	/**
	 * Keeps the page dots in step with the pager: the dot of the selected page is disabled, which
	 * marks it as current, and every other dot is enabled. The guard skips the update when there
	 * are fewer dots than the selected position.
	 */
	private ViewPager.SimpleOnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (picDotLayout.getChildCount() > position) {
				for (int j = 0; j < picDotLayout.getChildCount(); j++) {
					ImageView ima = (ImageView) picDotLayout.getChildAt(j);
					if (j == position) {
						ima.setEnabled(false);
					} else {
						ima.setEnabled(true);
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	private int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, because the title choice below depends on inputType and parentId.
		getDataFromIntent();
		inputLayout = (RelativeLayout) View.inflate(this,
				R.layout.activity_input_view, null);
		inputManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		initForumSubmitButton(getResText(R.string.input_submit), getResources()
				.getColor(R.color.white_pure), null, null);
		color = getResources().getColor(R.color.white_pure);
		// If inputType matches none of the three types, title stays null.
		if (inputType == InputType.APP_COMMENT.getValue()) {
			if (parentId > 0) {
				title = getResText(R.string.reply_comment);
			} else {
				title = getResText(R.string.new_comment);
			}
		} else if (inputType == InputType.FORUM_POST.getValue()) {
			title = getResText(R.string.inputview_forum_post);
		} else if (inputType == InputType.FORUM_REPLY.getValue()) {
			title = getResText(R.string.inputview_forum_reply);
		}

		setTitle(title, color);
		// initView must run before addPicEmotion, which uses the pager and dot layout that
		// initView finds.
		initView();
		addPicEmotion();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		inputType = intent.getIntExtra("inputType", -1);
		if (inputType == InputType.APP_COMMENT.getValue()
				|| inputType == InputType.FORUM_REPLY.getValue()) {
			resourceId = intent.getIntExtra("resource_id", 0);
			parentId = intent.getIntExtra("parent_id", 0);
		}
		if (inputType == InputType.FORUM_POST.getValue()) {
			forumId = intent.getIntExtra("forum_id", 0);
		}

	}

	private void initView() {
		addViewToBody(inputLayout);
		// set keyboard default status
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		etContent = (EditText) inputLayout.findViewById(R.id.et_content);
		etContentTitle = (EditText) inputLayout
				.findViewById(R.id.et_content_title);
		//当前发表的类型不是发帖，则隐藏标题编辑框
        if(inputType != InputType.FORUM_POST.getValue()) {
        	etContentTitle.setVisibility(View.GONE);
        }
		// While the title field has focus, the emotion and picture buttons are disabled, because
		// emotion insertion only ever targets etContent.
		etContentTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imagEmotion.setClickable(false);
					imagEmotion.setEnabled(false);
					imageSelectPic.setClickable(false);
					imageSelectPic.setEnabled(false);
				} else {
					imagEmotion.setClickable(true);
					imagEmotion.setEnabled(true);
					imageSelectPic.setClickable(true);
					imageSelectPic.setEnabled(true);
				}
			}

		});
		etContent.setOnClickListener(this);
		setEditText(etContent);
		imagEmotion = (ImageView) inputLayout.findViewById(R.id.ImagEmotion);
		imagEmotion.setOnClickListener(this);
		imageSelectPic = (ImageView) inputLayout
				.findViewById(R.id.ImagSelectPic);
		imageSelectPic.setOnClickListener(this);
		contentImage = (ImageView) inputLayout.findViewById(R.id.imageContent);
		delImage = (GifView) inputLayout.findViewById(R.id.del_image);
		delImage.setOnClickListener(this);
		contentImage.setClickable(false);
		contentImage.setEnabled(false);
		contentImage.setOnClickListener(this);
		emotionLayout = (LinearLayout) inputLayout
				.findViewById(R.id.add_emotion_layout);
		picEmotionViewPager = (HViewPager) inputLayout
				.findViewById(R.id.pic_emo_viewpager1);
		picEmotionViewPager.setOnPageChangeListener(changeListener);

		picEmotionViewPagerContainer = (RelativeLayout) inputLayout
				.findViewById(R.id.pic_emo_viewpager_container);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picEmotionViewPagerContainer.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		// 336 / 2 is integer division, giving 168 dp; at density 2.0 this is 336 px, plus 20 px,
		// for a height of 356 px.
		params.height = dip2px(336 / 2) + 20;
		picEmotionViewPagerContainer.setLayoutParams(params);
		picEmotionViewPagerContainer.postInvalidate();
		picDotLayout = (LinearLayout) inputLayout.findViewById(R.id.dot_layout);
		keyboardButton = (ImageView) inputLayout.findViewById(R.id.key_board);
		keyboardButton.setOnClickListener(this);
		delButton = (ImageView) inputLayout.findViewById(R.id.del);
		delButton.setOnClickListener(this);

		mPicEmotionStrs = getResources().getStringArray(
				R.array.default_emotion_texts);

		// Pairs ids and strings by index, so the string array must be at least as long as
		// SICONIDS, or an ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < mPicEmotions.length; i++) {
			picEmotionMap.put(mPicEmotions[i], mPicEmotionStrs[i]);

		}

		// The screen starts with both the emotion panel and the keyboard hidden.
		setControlEmotionHiden();

	}

	public void setControlEmotionHiden() {
		emotionLayout.setVisibility(View.GONE);
		inputManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard as it shows the panel, so the two never appear at the same time through
	 * this path.
	 */
	public void setControlEmotionShow() {
		emotionLayout.setVisibility(View.VISIBLE);
		inputManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
	}

	private void addPicEmotion() {
		int totalSize = mPicEmotions.length;
		int picEmotionPageSize = 24;
		// Rounds up so a partial last page still gets a page; for example, 50 emotions give 3
		// pages holding indices 0–23, 24–47 and 48–49.
		int totalPage = (int) Math.ceil(totalSize * 1.0 / picEmotionPageSize);

		mPicEmoitionPageCount = totalPage;
		List<List<Integer>> picEmotionLists = new ArrayList<List<Integer>>(
				totalPage);

		for (int i = 0; i < totalPage; i++) {

			int startIndex = i * picEmotionPageSize;
			startIndex = startIndex < 0 ? 0 : startIndex;
			int endIndex = (i + 1) * picEmotionPageSize;
			// Clamps the end so the last page stops at the final emotion instead of running past
			// the array.
			endIndex = endIndex >= totalSize ? totalSize : endIndex;

			List<Integer> picEmotionList = new ArrayList<Integer>(
					picEmotionPageSize);
			for (int j = startIndex; j < endIndex; j++) {
				picEmotionList.add(mPicEmotions[j]);
			}
			picEmotionLists.add(picEmotionList);
		}

		// The first call creates and attaches the adapter; later calls only swap its page lists.
		if (picEmotionViewPagerAdapter == null) {
			picEmotionViewPagerAdapter = new PicEmotionPageAdapter(
					picEmotionLists, this);
			picEmotionViewPager.setAdapter(picEmotionViewPagerAdapter);
		} else {
			picEmotionViewPagerAdapter.setResource(picEmotionLists);
		}
		initPic();
	}

	/**
	 * Adds one dot per page and then caches the dots by index; the empty click listener only makes
	 * the dots consume taps.
	 */
	private void initPic() {
		for (int i = 0; i < mPicEmoitionPageCount; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(lp);
			iv.setClickable(true);
			int padding = dip2px(4);
			iv.setPadding(padding, padding, padding, padding);
			iv.setImageResource(R.drawable.menus_dot);
			picDotLayout.addView(iv, i);
		}

		mDotImageViews = new ImageView[mPicEmoitionPageCount];
		for (int j = 0; j < mPicEmoitionPageCount; j++) {
			mDotImageViews[j] = (ImageView) picDotLayout.getChildAt(j);
			mDotImageViews[j].setEnabled(true);
			mDotImageViews[j].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			mDotImageViews[j].setTag(j);
		}
		// With a single page the dots are hidden. Otherwise the first dot starts disabled to mark
		// page 0 as current, the same rule changeListener uses.
		if (mPicEmoitionPageCount <= 1) {
			picDotLayout.setVisibility(View.GONE);
		} else {
			((ImageView) picDotLayout.getChildAt(0)).setEnabled(false);
			picDotLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel; for example, 3 dp at density 1.5 gives
	 * 4.5 + 0.5 = 5.0, which is 5 px.
	 */
	public int dip2px(float dip) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * Keeps the button as submitBtn so that validation failures, callbacks and onResume can
	 * re-enable it, and hides any open keyboard before submitting.
	 */
	@Override
	public void resetNextButton(final Button button,
			io.cynoto.ui.view.LinearLayout layout) {
		submitBtn = button;
		button.setTag("2");
		button.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View view) {
				super.onClick(view);
				if (inputManager != null && getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				submit(button);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_content:
			emotionLayout.setVisibility(View.GONE);
			break;
		// Hides the keyboard first, then toggles the emotion panel.
		case R.id.ImagEmotion://表情按钮
			inputManager.hideSoftInputFromWindow(
					etContent.getWindowToken(), 0);
			if (emotionLayout.getVisibility() == View.VISIBLE) {
				emotionLayout.setVisibility(View.GONE);
			} else {
				emotionLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ImagSelectPic://选择图像
			emotionLayout.setVisibility(View.GONE);
			showChoosePictureWay();
			break;
		// contentImage is only clickable after loadCameraPic has succeeded, which is when uri is
		// set; the full view receives it as the "url" string.
		case R.id.imageContent://选中图像
			Bundle bundle = new Bundle();
			bundle.putString("url", uri.toString());
			openActivity(FullPicViewActivity.class, bundle);
			break;
		case R.id.del_image:
			// Asks for confirmation before removing the attached image. OK restores the
			// placeholder and clears photoPath and uri, so the next submit sends without
			// uploading.
			DialogADView.Builder dialogBuild = new DialogADView.Builder(this);
			dialogBuild.setTitle(R.string.tips);
			dialogBuild.setMessage(R.string.del_image_from_content);
			dialogBuild.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							contentImage
									.setImageResource(R.drawable.activity_game_picview);
							contentImage.setClickable(false);
							contentImage.setEnabled(false);
							delImage.setVisibility(View.GONE);
							photoPath = null;
							uri = null;
							dialog.dismiss();
						}
					});
			dialogBuild.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			DialogADView dialog = dialogBuild.create();
			dialog.show();
			break;
		case R.id.key_board:
			setControlEmotionHiden();
			// Hides the panel, then toggles the soft input from a one-shot Timer with no delay;
			// cancelling inside run ends the timer's thread after its single run.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) InputCommentView.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					timer.cancel();
				}
			}, 0);
			break;
		case R.id.del:
			// Sends a synthetic backspace key-down to etContent, so the button deletes just as the
			// keyboard's delete key would.
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			etContent.onKeyDown(KeyEvent.KEYCODE_DEL, event);
			break;
		default:
			break;
		}

	}

	private void submit(Button button) {
		contentTitle = etContentTitle.getText().toString().trim();
		content = etContent.getText().toString().trim();
		// The title field is visible only for FORUM_POST, so only forum posts need a title of 3 to
		// 30 characters; each failure shows a toast, re-enables the button and stops.
		if (etContentTitle.getVisibility()==View.VISIBLE) {
			
			if (TextUtils.isEmpty(contentTitle)) {
				Toast.makeText(InputCommentView.this,
						getResText(R.string.content_title_not_null),
						Toast.LENGTH_LONG).show();
				submitBtn.setClickable(true);
				submitBtn.setEnabled(true);
				return;
			} else if (contentTitle.length() < CONTENT_MIN_LENGTH) {
				Toast.makeText(InputCommentView.this,
						getResText(R.string.min_length_not_ok),
						Toast.LENGTH_LONG).show();
				submitBtn.setClickable(true);
				submitBtn.setEnabled(true);
				return;
			} else if (contentTitle.length() > CONTENT_TITLE_MAX_LENGTH) {
				Toast.makeText(InputCommentView.this,
						getResText(R.string.max_length_not_ok),
						Toast.LENGTH_LONG).show();
				submitBtn.setClickable(true);
				submitBtn.setEnabled(true);
				return;
			}
		}
	

		
		// The body must hold 3 to 500 characters after trimming; for example, "ab" fails with the
		// minimum-length message, and 501 characters fail with the maximum-length message.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(InputCommentView.this,
					getResText(R.string.comment_not_null), Toast.LENGTH_LONG)
					.show();
			submitBtn.setClickable(true);
			submitBtn.setEnabled(true);
		} else if (content.length() < CONTENT_MIN_LENGTH) {
			Toast.makeText(InputCommentView.this,
					getResText(R.string.min_length_not_ok), Toast.LENGTH_LONG)
					.show();
			submitBtn.setClickable(true);
			submitBtn.setEnabled(true);
		} else if (content.length() > CONTENT_MAX_LENGTH) {
			Toast.makeText(InputCommentView.this,
					getResText(R.string.max_length_not_ok), Toast.LENGTH_LONG)
					.show();
			submitBtn.setClickable(true);
			submitBtn.setEnabled(true);
		} else {
			// For each type, an attached photo is uploaded first and sending happens in the upload
			// callback; without one, the send method is called directly with null.
			if (inputType == InputType.APP_COMMENT.getValue()) {
				if (!TextUtils.isEmpty(photoPath)) {
					uploadBitmap(photoPath);
				} else {
					appComment(null);
				}
				submitBtn.setClickable(true);
				submitBtn.setEnabled(true);
			} else if (inputType == InputType.FORUM_POST.getValue()) {// 发帖
				if (!TextUtils.isEmpty(photoPath)) {
					uploadBitmap(photoPath);
				} else {
					forumPost(null);
				}
				submitBtn.setClickable(true);
				submitBtn.setEnabled(true);
			} else if (inputType == InputType.FORUM_REPLY.getValue()) {// 回复
				if (!TextUtils.isEmpty(photoPath)) {
					uploadBitmap(photoPath);
				} else {
					forumComment(null);
				}
				submitBtn.setClickable(true);
				submitBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Sends the title, body and forum id; an uploaded image URI goes under "photos", whereas the
	 * comment methods use "pic".
	 */
	private void forumPost(UploadResult uploadResult) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("forum_id", forumId);
		params.put("title", contentTitle);
		params.put("content", content);
		if (uploadResult != null) {
			params.put("photos", uploadResult.getUri());
		}

		waitDialogShow(getResText(R.string.submitting), true);
		ApiGlobal.executeApiForUI(ApiType.TYPE_POST_FORUM_POST, params,
				new UICallback<Void>() {

					@Override
					public void call(CallResult<Void> result) {
						waitDialogClose();
						if (result.isSuccess()) {
							Toast.makeText(
									InputCommentView.this,
									getResText(R.string.forum_post_success),
									Toast.LENGTH_SHORT).show();
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							Toast.makeText(InputCommentView.this,
									result.getErrorMsg(), Toast.LENGTH_SHORT)
									.show();
							submitBtn.setClickable(true);
							submitBtn.setEnabled(true);
						}
					}
				});
	}

	/**
	 * Inserts the emotion's text at the cursor. The length check adds the emotion length to the
	 * cursor position, not to the whole text; for example, cursor 495 plus a 6-character emotion
	 * gives 501, which is refused. The result is trimmed, which can shorten the text, so the new
	 * cursor position may fall outside it; the catch logs that case.
	 */
	@Override
	public void inputPicEmotion(int emotionId) {
		String content = etContent.getText().toString();
		StringBuffer s = new StringBuffer(content);
		int currentPosition = etContent.getSelectionStart();
		String emotion = picEmotionMap.get(emotionId);
		if (emotion.length() + currentPosition > CONTENT_MAX_LENGTH) {
			Toast.makeText(InputCommentView.this,
					getResText(R.string.max_length_not_ok), Toast.LENGTH_SHORT)
					.show();
		} else {
			s.insert(currentPosition, emotion);
			setEmotionText(etContent, s.toString().trim());
			try {
				etContent.setSelection(currentPosition + emotion.length());
			} catch (Exception e) {
				L.s("InputCommentView inputPicEmotion e = " + e.toString());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A touch down that reaches the activity itself hides the keyboard of the focused view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		onHideSoftInput(event);
		return super.onTouchEvent(event);
	}

	public void onHideSoftInput(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					inputManager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * Returning to the screen, for example from the full-image view or the picture chooser, hides
	 * the keyboard and re-enables the submit button.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (inputManager != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		if (submitBtn != null) {
			submitBtn.setClickable(true);
			submitBtn.setEnabled(true);
		}
	}

	/**
	 * Posts an app comment or a reply to one. On success it refreshes the comment loader for
	 * resourceId with Orientation.UP before finishing.
	 */
	private void appComment(UploadResult uploadResult) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resource_id", resourceId);
		params.put("content", content);
		params.put("parent_id", parentId);
		if (uploadResult != null) {
			params.put("pic", uploadResult.getUri());
		}

		waitDialogShow(getResText(R.string.submitting), true);
		ApiGlobal.executeApiForUI(ApiType.TYPE_POST_COMMENT, params,
				new UICallback<Void>() {

					@Override
					public void call(CallResult<Void> result) {
						waitDialogClose();
						if (result.isSuccess()) {
							Toast.makeText(InputCommentView.this,
									getResText(R.string.comment_success),
									Toast.LENGTH_LONG).show();
							DataLoaderMgr.getCommentLoader().refresh(
									resourceId, Orientation.UP);
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							Toast.makeText(InputCommentView.this,
									result.getErrorMsg(), Toast.LENGTH_LONG)
									.show();
							submitBtn.setClickable(true);
							submitBtn.setEnabled(true);
						}
					}
				});
	}

	/**
	 * Uses the same endpoint and parameters as appComment, but does not refresh the comment loader
	 * on success.
	 */
	private void forumComment(UploadResult uploadResult) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("resource_id", resourceId);
		params.put("content", content);
		params.put("parent_id", parentId);
		if (uploadResult != null) {
			params.put("pic", uploadResult.getUri());
		}

		waitDialogShow(getResText(R.string.submitting), true);
		ApiGlobal.executeApiForUI(ApiType.TYPE_POST_COMMENT, params,
				new UICallback<Void>() {

					@Override
					public void call(CallResult<Void> result) {
						waitDialogClose();
						if (result.isSuccess()) {
							Toast.makeText(InputCommentView.this,
									getResText(R.string.comment_success),
									Toast.LENGTH_LONG).show();
							setResult(Activity.RESULT_OK);
							finish();
						} else {
							Toast.makeText(InputCommentView.this,
									result.getErrorMsg(), Toast.LENGTH_LONG)
									.show();
							submitBtn.setClickable(true);
							submitBtn.setEnabled(true);
						}
					}
				});
	}

	/**
	 * A "file" URI gives its path directly; any other scheme is resolved through getPath. The
	 * image is decoded whole, squared to fit contentImage and shown with the delete control. Any
	 * exception restores the placeholder and clears photoPath and uri, so submit will not try to
	 * upload.
	 */
	@SuppressLint("NewApi")
	@Override
	public void loadCameraPic(Uri uri) {
		super.loadCameraPic(uri);
		this.uri = uri;
		photoPath = "file".equals(uri.getScheme()) ? uri.getPath() : getPath(uri);
		File file;
		try {
			file = new File(photoPath);
			InputStream in = new FileInputStream(file);
			Bitmap orBitmap = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bitmap compressImage = BitmapUtil.getSquareImage(orBitmap,
					contentImage);
			contentImage.setImageBitmap(compressImage);
			delImage.setVisibility(View.VISIBLE);
			contentImage.setClickable(true);
			contentImage.setEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
			contentImage.setImageResource(R.drawable.activity_game_picview);
			contentImage.setClickable(false);
			contentImage.setEnabled(false);
			delImage.setVisibility(View.GONE);
			photoPath = null;
			this.uri = null;
		}
	}

	/**
	 * Uploads the file under "file". On success the wait dialog stays open, because the send
	 * method called next opens and closes its own. On failure the dialog closes, the error is
	 * shown and the button is re-enabled.
	 */
	private void uploadBitmap(final String path) {
		if (!TextUtils.isEmpty(path)) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("file", new File(path));
			waitDialogShow(getResText(R.string.submitting), true);
			ApiGlobal.executeApiForUI(ApiType.TYPE_UPLOAD_IMAGE, params,
					new UICallback<UploadResult>() {
						@Override
						public void call(CallResult<UploadResult> result) {
							if (result.isSuccess()) {
								if (inputType == InputType.APP_COMMENT
										.getValue()) {
									appComment(result.getObj());
								} else if (inputType == InputType.FORUM_POST
										.getValue()) {
									forumPost(result.getObj());
								} else if (inputType == InputType.FORUM_REPLY
										.getValue()) {
									forumComment(result.getObj());
								}
							} else {
								waitDialogClose();
								sendDefineMsg(result.getErrorMsg());
								submitBtn.setClickable(true);
								submitBtn.setEnabled(true);
							}
						}
					});
		}
	}

}
