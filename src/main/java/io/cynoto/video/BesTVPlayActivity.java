/*
 * Plays one video program and its episodes, restoring and saving the viewing position. onCreate
 * reads the program id, attr, image URL, resume point and episode from the intent, or from the
 * stored "play_record" row when no resume point was given. It then binds views and installs the
 * player listener. getVideo loads the program detail, which fills the recommendation and episode
 * lists and picks the fdncode to play. It starts playback by clicking the play button, whose
 * handler calls StartPlay. onPrepared applies any resume point, and saveVideoRecord writes the
 * position back before exit or before switching to a recommended program.
 */
package io.cynoto.video;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvezo.app.view.InitShellApplicationContextListener;
import com.lanvezo.app.view.VideoViewListener;
import com.lanvezo.app.view.VideoViewShell;
import com.lanvezo.app.view.VideorateInfo;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.UserProfile;
import io.cynoto.data.loader.RefreshCallback;
import io.cynoto.data.loader.impl.UserProfileLoader;
import io.cynoto.db.DBHelper;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.view.DialogVideoVIPView;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most shared state, such as vid, episodes, fdncode, time_point, stretch_flag, the sensor managers
 * and mHandler, lives in the base class, and the methods here read and overwrite it in place.
 */
public class BesTVPlayActivity extends BesTVPlayBaseActivity {
	
	/**
	 * Episodes of the current program, filled only when attr is "2". Its order matches the radio
	 * buttons built by initEpisode, so checkRadioButton can pair child i with entry i.
	 */
	private List<BesTVInfo.Episodes> mEpisodes = new ArrayList<BesTVInfo.Episodes>();
	/**
	 * Recommended items from the latest detail response, cleared and refilled on each successful
	 * getVideo.
	 */
	private List<VideoBesTVCategory.Items> recommendation_list = new ArrayList<VideoBesTVCategory.Items>();
	/**
	 * Created the first time sport-category recommendations arrive; later loads only notify it of
	 * the changed list.
	 */
	BesSportAdapter sportAdapter;
	
	// A tap toggles the controls; a mostly horizontal drag seeks forward or backward
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN stores two points: the last-motion point, which move events use for step
			// deltas, and the start point, which the release uses to tell a tap from a drag.
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = x;
				mLastMotionY = y;
				startX = (int) x;
				startY = (int) y;
				break;
			case MotionEvent.ACTION_UP:
				// If the release lands more than threshold away from the down point on either
				// axis, the gesture counts as a drag and showOrHide is skipped. isClick is then
				// reset to true for the next gesture.
				if (Math.abs(x - startX) > threshold || Math.abs(y - startY) > threshold) {
					isClick = false;
				}
				mLastMotionX = 0;
				mLastMotionY = 0;
				startX = 0;
				if (isClick) {
					showOrHide();
				}
				isClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Deltas are measured from the previous handled move event, not from the down
				// point, so forward/backward receive only the latest step. For example, a last X
				// of 100 and a new X of 130 give forward(30) if only X passes the threshold.
				float deltaX = x - mLastMotionX;
				float deltaY = y - mLastMotionY;
				float absDeltaX = Math.abs(deltaX);
				float absDeltaY = Math.abs(deltaY);
				boolean isAdjustAudio;
				// When both axes pass the threshold, the larger one wins: dx 40 and dy 20 give a
				// horizontal seek. Vertical moves set isAdjustAudio, and nothing acts on them
				// here. If neither axis passes, the early break leaves the last point unchanged,
				// so small moves add up until one crosses the threshold.
				if (absDeltaX > threshold && absDeltaY > threshold) {
					isAdjustAudio = absDeltaX < absDeltaY;
				} else if (absDeltaX < threshold && absDeltaY > threshold) {
					isAdjustAudio = true;
				} else if (absDeltaX > threshold && absDeltaY < threshold) {
					isAdjustAudio = false;
				} else {
					break;
				}
				if (!isAdjustAudio) {
					if (deltaX > 0) {
						forward(absDeltaX);
					} else if (deltaX < 0) {
						backward(absDeltaX);
					}
				}
				mLastMotionX = x;
				mLastMotionY = y;
				break;
			default:
				break;
			}
			// Consuming every event keeps the later MOVE and UP events coming to this listener.
			return true;
		}
	};
	/**
	 * Row of mVideorates picked in the rate popup. RateAdapter highlights this row, and it starts
	 * at 0.
	 */
	private int currentRateIndex = 0;
	/**
	 * True only after the user pauses with the play button. onPaused reads it to decide whether to
	 * resume, and onPrepared clears it.
	 */
	private boolean userPaused = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_besttv);
		vid = getIntent().getStringExtra("vid");
		attr = getIntent().getStringExtra("attr");
		imgurl = getIntent().getStringExtra("imgurl");
		time_point = getIntent().getStringExtra("time_point");
		// The episode number from the intent is used only for episodic programs (attr "2"); other
		// programs keep the inherited value.
		if("2".equals(attr)&&!Utils.isNull(getIntent().getStringExtra("episodes"))){
			episodes = Integer.parseInt(getIntent().getStringExtra("episodes"));
		}
		// With no resume point in the intent and a saved record for this vid, the stored position
		// and episode are restored. If several rows match, the last row read wins.
		if (Utils.isNull(time_point)&&isWatched(vid)) {
    		Cursor cursor = DBHelper.getInstance(this).query("play_record", null, "vid= ?",new String[]{vid}, null, null, null);
    		if (cursor != null) {
    			while (cursor.moveToNext()) {
    				time_point = cursor.getString(cursor.getColumnIndex("play_time_point"));
    				String _episodes = cursor.getString(cursor.getColumnIndex("episodes"));
    				if(!Utils.isNull(_episodes)){
    					episodes = Integer.parseInt(_episodes);
    				}
    			}
    			cursor.close();
    		}
    	}
		// initView must come first, because initVideo attaches listeners to mPlayer, mSeek and
		// rl_player_contral, which initView looks up.
		initView();
		initVideo();
	}
	
	private void initView() {
		mSeek = (SeekBar) findViewById(R.id.seekbar);
		movie_name = (TextView) findViewById(R.id.movie_name);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mBottomView = findViewById(R.id.bottom_layout);
		mTopView = findViewById(R.id.top_layout);
		ll_progress = findViewById(R.id.ll_progress);
		mPlayTime = (TextView) findViewById(R.id.play_time);
		ll_grid_episode = (LinearLayout) findViewById(R.id.ll_grid_episode);
		ll_episode_recommendation = (LinearLayout) findViewById(R.id.ll_episode_recommendation);
		ll_grid_recommendation = (LinearLayout) findViewById(R.id.ll_grid_recommendation);
		mDurationTime = (TextView) findViewById(R.id.total_time);
		btn_fullscreen = (ImageView) findViewById(R.id.btn_fullscreen);
		top_movie_name = (TextView) findViewById(R.id.top_movie_name);
		tv_summary = (TextView) findViewById(R.id.tv_summary);
		mloadingRate = (TextView) findViewById(R.id.progress);
		mPlay = (ImageView) findViewById(R.id.play_btn);
		iv_summary_show = (ImageView) findViewById(R.id.iv_summary_show);
		iv_movie_lock = (ImageView) findViewById(R.id.iv_movie_lock);
		movie_episode = (TextView) findViewById(R.id.movie_episode);
		tv_video_rate = (TextView) findViewById(R.id.tv_video_rate);
		hs_episode_recommendation = (HorizontalScrollView) findViewById(R.id.hs_episode_recommendation);
		list_episode_recommendation = (ListView) findViewById(R.id.list_episode_recommendation);
		rl_player_contral = (RelativeLayout) findViewById(R.id.rl_player_contral);
		mPlayer = (VideoViewShell) findViewById(R.id.videoView1);
		rd_episode = (RadioGroup) findViewById(R.id.rd_episode);
		hs_episode = (HorizontalScrollView) findViewById(R.id.hs_episode);
		findViewById(R.id.iv_top_movie_name).setOnClickListener(this);
		findViewById(R.id.ll_episode_all).setOnClickListener(this);
		top_movie_name.setOnClickListener(this);
		tv_video_rate.setOnClickListener(this);
		iv_summary_show.setOnClickListener(this);
		tv_summary.setOnClickListener(this);
		iv_movie_lock.setOnClickListener(this);
		btn_fullscreen.setOnClickListener(this);
		mPlay.setOnClickListener(this);
	}
	
	
	/**
	 * The first item's pcid decides the layout for the whole list: sport items go into a vertical
	 * ListView, and anything else becomes image tiles in a horizontal scroller. An empty list
	 * hides the whole section.
	 */
	private void initRecommendation(){
			if(recommendation_list.size()==0){
				ll_grid_recommendation.setVisibility(View.GONE);
				return;
			}
			if(VideoCid.Sport.equals(recommendation_list.get(0).pcid)){
				list_episode_recommendation.setVisibility(View.VISIBLE);
				hs_episode_recommendation.setVisibility(View.GONE);
				if(sportAdapter==null){
					sportAdapter = new BesSportAdapter(recommendation_list, this);
					sportAdapter.setParentOnClick(true);
					list_episode_recommendation.setAdapter(sportAdapter);
				}else{
					sportAdapter.notifyDataSetChanged();
				}
				// The ListView height is set from its children's measured heights so the list
				// shows every row inside the surrounding layout.
				setListViewHeightBasedOnChildren(list_episode_recommendation);
				list_episode_recommendation.setFocusable(false);
				list_episode_recommendation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Before vid is replaced, the outgoing program's position is saved. The
						// player is then stopped, the episode is reset to 1, progress messages are
						// restarted, and the new detail is requested.
						saveVideoRecord(vid);
						final VideoBesTVCategory.Items movie = recommendation_list.get(position);
						vid = movie.vid;
						mPlayer.stop();
						mPlayer.invalidate();
						showLoadingRate();
						mPlay.setEnabled(false);
						episodes =1;
						mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
						getVideo(vid, false);
					}
				});
			}else{
				// Tile size comes from dimension resources. Game items use img2, and all others
				// use img1.
				int width = (int) getResources().getDimension(R.dimen.index_picture_bestv_width);
				int height = (int) getResources().getDimension(R.dimen.index_picture_bestv_height);
				((ViewGroup)ll_episode_recommendation).removeAllViews();
				for(int i=0;i<recommendation_list.size();i++){
					final VideoBesTVCategory.Items movie = recommendation_list.get(i);
					View view = View.inflate(this, R.layout.layout_video_grid_item, null);
					TextView label = (TextView) view.findViewById(R.id.label);
					ImageView icon = (ImageView) view.findViewById(R.id.icon);
					LinearLayout main = (LinearLayout) view.findViewById(R.id.main);
					String labelText = "";
					String iconUrl = "";
					labelText = movie.title;
					if (VideoCid.Game.equals(movie.pcid)) {
						iconUrl = movie.images.img2;
					} else {
						iconUrl = movie.images.img1;
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					icon.setLayoutParams(params);
					// The loading placeholder stays when there is no URL. With a URL, the
					// background is cleared and the loaded image is stretched with FIT_XY.
					icon.setBackgroundResource(R.drawable.loading);
					if (!TextUtils.isEmpty(iconUrl)) {
						icon.setBackgroundResource(R.color.transparent);
						ImageUtils.displayImage(iconUrl, icon, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								if (!TextUtils.isEmpty(imageUri)) {
									((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
								}
							}
						});
					}
					main.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							saveVideoRecord(vid);
							vid = movie.vid;
							mPlayer.stop();
							mPlayer.invalidate();
							showLoadingRate();
							mPlay.setEnabled(false);
							episodes =1;
							mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
							getVideo(vid, false);
						}
					});
					if (!TextUtils.isEmpty(labelText)) {
						label.setText(labelText);
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(DensityUtils.dip2px(this, 6), 0, DensityUtils.dip2px(this, 6), 0);
					((ViewGroup)ll_episode_recommendation).addView(view,lp);
				}
			}
		}

	/**
	 * The vid parameter shadows the field, so the request uses the value passed in. On success,
	 * the callback overwrites title, request_key, recommendations, imgurl, episodes and fdncode,
	 * then starts playback.
	 */
	private void getVideo(final String vid,final boolean isFirst){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vid", vid);
		params.put("client_type", "android");
		System.out.println("----------vid   BesTVPlayActivity----"+vid);
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_BESTV_PROGRAM_DETAIL, params, new UICallback<BesTVInfo>() {
			@Override
			public void call(CallResult<BesTVInfo> result) {
				// The retry counter resets on every response, successful or not, so onError gets a
				// fresh budget for each load.
				retry_error_count = 0;
				if (result.isSuccess()) {
					BesTVInfo obj = result.getObj();
					BesTVInfo.Data data = obj.data;
					title = data.title;
					request_key = data.request_key;
					List<VideoBesTVCategory.Items> recommend = data.recommend;
					if(recommendation_list.size()!=0)recommendation_list.clear();
					recommendation_list.addAll(recommend);
					initRecommendation();
					// imgurl is replaced by the detail's img4, and that value is what
					// saveVideoRecord stores for a new record.
					imgurl = data.images.img4;
					if("2".equals(attr)){
						movie_episode.setVisibility(View.VISIBLE);
						// findEpisodeIndex runs again on each line. After the next line, episodes
						// holds the matched num, so the later lookups find the same entry. A
						// requested episode missing from the list falls back to index 0: asking
						// for 7 when the list holds "1" to "5" plays episode 1.
						fdncode = data.fdn_code2.get(findEpisodeIndex(data.fdn_code2, episodes)).fdn_code;
						episodes = Integer.parseInt(data.fdn_code2.get(findEpisodeIndex(data.fdn_code2, episodes)).num);
						movie_episode.setText("集数："+data.fdn_code2.get(findEpisodeIndex(data.fdn_code2, episodes)).num+"");
						top_movie_name.setText(title+"  "+"第"+data.fdn_code2.get(findEpisodeIndex(data.fdn_code2, episodes)).num+"集");
						if(mEpisodes.size()!=0)mEpisodes.clear();
						mEpisodes.addAll(data.fdn_code2);
						initEpisode();
					}else{
						// Non-episodic programs use fdn_code1 and hide the episode grid.
						fdncode = data.fdn_code1;
						top_movie_name.setText(title);
						movie_episode.setVisibility(View.GONE);
						ll_grid_episode.setVisibility(View.GONE);
					}
					L.s("step---4");
					movie_name.setText(title);
					// performClick invokes the play_btn case of onClick even while the button is
					// disabled. When the player is stopped, that case calls StartPlay, and the
					// button stays disabled until onPrepared enables it.
					mPlay.setEnabled(false);
					mPlay.performClick();
					tv_summary.setText(data.description);
				} else {
					// The missing-video dialog appears only when the network state is not NO_NET.
					if(NetCheck.NetState.NO_NET!=NetCheck.getInstance().getState())showDialog("视频不存在");
				}
			}
		});
	}
	
	/**
	 * Linear search that compares the number as a string with each entry's num. It returns the
	 * first match, or 0 when none matches.
	 */
	private int findEpisodeIndex(List<BesTVInfo.Episodes> fdn_code2, int episodeNum) {
		for (int j = 0; j < fdn_code2.size(); j++) {
			BesTVInfo.Episodes episodes = fdn_code2.get(j);
			if(("" + episodeNum).equals(episodes.num) ){
				return j;
			}
		}
		return 0;
	} 
	
	/**
	 * The listener is set before getVideo so it is in place when the response's performClick
	 * starts playback.
	 */
	private void initVideo(){
		mListener = new VideoViewListener() {
			@Override
			public void onPrepared( long duration, int videoWidth,
					int videoHeight) {
				// Available rates are copied into mVideorates, and the rate label is set only when
				// the list is non-empty.
				List<VideorateInfo> videorateInfos = mPlayer.getAvailableVideorates();
				if(mVideorates.size()!=0)mVideorates.clear();
				VideorateInfo current = mPlayer.getCurrentVideorate();
				if(videorateInfos.size()>0){
					mVideorates.addAll(videorateInfos);
					tv_video_rate.setText(getRate(current.name));
				}
				mDurationTime.setText(sec_to_timeFormat((int)duration));
				// The duration is kept as a string. onError uses it to rebuild a resume point, and
				// a newly inserted play record stores it.
				time_count = duration + "";
				mPlay.setEnabled(true);
				userPaused = false;
				// The pending hide is replaced, so the controls hide 5 seconds after each prepare.
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, 5000);
				// The resume point is used once and then cleared, though onError may set it again
				// before retrying. The seek bar shows it as a percentage of duration: 30000 of
				// 120000 gives 25.
				if (!Utils.isNull(time_point)) {
					long currentTime = Long.parseLong(time_point);
					mPlayer.seekTo((int)currentTime);
					mSeek.setProgress((int) (currentTime * 100 / mPlayer.getDuration()));
					time_point = null;
				}
				mPlayer.play();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
			}

			@Override
			public void onBufferStart() {
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				showLoadingRate();
			}

			@Override
			public void onBufferEnd() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
			}

			@Override
			public void onCompletion() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
			}

			@Override
			public boolean onError(int error_code, int sub_error_code) {
				L.s("bestv_video_error_code"+error_code+"---"+sub_error_code);
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				// For error 1001 with is_retry set, the first occurrence reinitialises the shell
				// context and plays again; any later occurrence shows the retry dialog.
				if(1001 == error_code && is_retry){
					if(is_retry_first){
						is_retry_first = false;
						VideoViewShell.InitShellApplicationContext(Global.getBaseActivity(), new InitShellApplicationContextListener(){
							@Override
							public void onInitComplete() {
								 
							}
							@Override
							public void onInitFailed() {
								  
							}
						});
						mPlayer.play();
						mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
					}else{
						showDialog(getResources().getString(R.string.cynoto_video_playing_retry));
					}
				}else{
					if(NetCheck.NetState.NO_NET != NetCheck.getInstance().getState()){
						// While online, up to six retries run (the count goes 0 to 5). Each one
						// rebuilds time_point from the seek bar so playback resumes there: a
						// duration of 600000 at progress 50 of 100 gives 300000. The early return
						// skips errorReport.
						if(retry_error_count < 6){
							retry_error_count++;
							long current = mSeek.getProgress();
							if(!Utils.isNull(time_count)){
								long total = Long.parseLong(time_count);
								time_point = (total*current/mSeek.getMax())+"";
							}
							mPlayer.play();
							return false;
						}else{
							showDialog(getResources().getString(R.string.cynoto_video_playing_error));
						}
					}else if(NetCheck.getInstance().getState() == NetCheck.NetState.NO_NET && error_code == 2001){
						showDialog(getResources().getString(R.string.cynoto_video_playing_no_authentication));
						return false;
					}
					// Reported after retries run out online, or for other errors while offline.
					// The episode number is sent only for episodic programs.
					errorReport(1, vid, "2".equals(attr)?episodes+"":"" ,error_code+"");				
				}
				return false;
			}


			@Override
			public void onPlayerClick() {
				
			}

			@Override
			public boolean onNetStreamingReport(int kbps) {
				return false;
			}

			@Override
			public void onAdBegin() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
				// is_playing_ad stays true from ad start until onAdEnd.
				is_playing_ad = true;
			}

			@Override
			public void onAdEnd() {
				is_playing_ad = false;
			}

			@Override
			public void onBufferingUpdate(int percent) {
			}

			@Override
			public void onAdCancel() {
				
			}

			@Override
			public void onAdCountDown(int seconds) {
				
			}

			@Override
			public void onPauseAdClick(String url) {
				
			}

			@Override
			public void onPaused() {
				// Unless the user paused with the play button, play2 is called at once.
				if (!userPaused) {
					mPlayer.play2();
				}
			}

			@Override
			public void onPausingAdCloseButtonClick() {
				
			}

			@Override
			public void onPausingAdShow(boolean show) {
				
			}

			@Override
			public void onPreAdClick(String url) {
				
			}

			@Override
			public void onSeekComplete() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
			}

		};
		mPlayer.setPlayerEventListner(mListener);
		mPlayer.requestFocus();
		getVideo(vid,true);
		rl_player_contral.setOnTouchListener(mTouchListener);
		mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Loading is shown even when no seek happens, and the hide that
				// onStartTrackingTouch removed is scheduled again.
				showLoadingRate();
				mHandler.postDelayed(hideRunnable, 5000);
				// A seek happens only once prepared and for durations under five hours
				// (18,000,000). The target is duration times progress over max: 3600000 × 25 / 100
				// gives 900000.
				if(mPlayer.IsPrepared() && mPlayer.getDuration()<5*60*60*1000){
					long cur_point = mSeek.getProgress();
					long seek = mPlayer.getDuration()*cur_point/mSeek.getMax();
					mPlayer.seekTo((int) seek);
					mPlayer.play();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mHandler.removeCallbacks(hideRunnable);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_summary:
		case R.id.iv_summary_show:
			// Each click toggles the summary between 2 and 4 lines; is_up records the expanded
			// state.
			tv_summary.setSingleLine(false);
			tv_summary.setMaxLines(10);
			tv_summary.setEllipsize(TextUtils.TruncateAt.END);
			if (is_up) {
				is_up = false;
				tv_summary.setLines(2);
				iv_summary_show.setImageResource(R.drawable.arrow_down_video);
			} else {
				is_up = true;
				tv_summary.setLines(4);
				iv_summary_show.setImageResource(R.drawable.arrow_up_video);
			}
			break;
		case R.id.iv_movie_lock:
			// Locking unregisters both sensor listeners, and unlocking registers them again at UI
			// delay.
			if (is_lock) {
				sm.registerListener(listener, sensor,SensorManager.SENSOR_DELAY_UI);
				sm1.registerListener(listener1, sensor1,SensorManager.SENSOR_DELAY_UI);
				is_lock = false;
				iv_movie_lock.setImageResource(R.drawable.icon_video_not_lock);
			} else {
				sm.unregisterListener(listener);
				sm1.unregisterListener(listener1);
				is_lock = true;
				iv_movie_lock.setImageResource(R.drawable.icon_video_locked);
			}
			break;
		case R.id.tv_video_rate:
			selectRate();
			mHandler.removeCallbacks(hideRunnable);
			break;
		case R.id.iv_top_movie_name:
			// In portrait (stretch_flag true), the back arrow saves the record and closes. In
			// landscape, it stops the first sensor listener and returns to portrait instead.
			if(stretch_flag){
				saveVideoRecord(vid);
				this.finish();
			}else{
				sm.unregisterListener(listener);
				stretch_flag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.play_btn:
			// When stopped, the current vid and fdncode are started and the button is disabled
			// until onPrepared. Otherwise the button toggles pause, and userPaused marks a manual
			// pause so onPaused does not resume it.
			if (mPlayer.IsStop()) {
				L.s("step---1");
				mPlayer.StartPlay(vid, fdncode);
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				showLoadingRate();
				mPlay.setEnabled(false);
			}else{
				L.s("step---2");
				if (!mPlayer.IsPaused()) {
					userPaused = true;
					mPlayer.pause();
					mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				} else {
					userPaused = false;
					mPlayer.play();
					mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
				}
			}
			break;
		case R.id.btn_fullscreen:
			// The first sensor listener is always unregistered before the orientation is forced,
			// and stretch_flag records which orientation was requested.
			sm.unregisterListener(listener);
			if (stretch_flag) {
				stretch_flag = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				stretch_flag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.ll_episode_all:
			// The current episode and the episode list go to the picker. Its choice comes back
			// through onActivityResult with request code 10001.
			Intent intent = new Intent(this, EpisodeActivity.class);
			intent.putExtra("episode", episodes);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("episodes", mEpisodes);
			intent.putExtra("map",map);
			startActivityForResult(intent, 10001);
			overridePendingTransition(R.anim.activity_open, 0);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Builds one fixed-width button per episode, rebuilding from scratch if buttons already exist.
	 * The episode equal to episodes is highlighted, and clicking a button plays that episode
	 * through checkRadioButton.
	 */
	private void initEpisode() {
		final int width= (int) getResources().getDimension(R.dimen.index_text_bestv_episode_horizontal);
		if(rd_episode.getChildCount()!=0) rd_episode.removeAllViews();
		for (int i = 0; i < mEpisodes.size(); i++) {
			
			LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_video_episode_item, null);
			final RadioButton rdbtn = (RadioButton) view.findViewById(R.id.label);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
			final BesTVInfo.Episodes episode = mEpisodes.get(i);
			view.setLayoutParams(params);
			rdbtn.setText(""+episode.num);
			//设置点击事件
			rdbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkRadioButton(rd_episode,Integer.parseInt(""+episode.num));
				}
			});
			if(episode.num.equals(""+episodes)){
				rdbtn.setTextColor(getResources().getColor(R.color.white_pure));
				rdbtn.setBackgroundResource(R.drawable.icon_episode_selected);
			}else{
				rdbtn.setTextColor(getResources().getColor(R.color.title_bartint));
				rdbtn.setBackgroundResource(R.drawable.icon_episode_default);
			}
			rd_episode.addView(view); 

		}
	}
	
	/**
	 * Highlights the button whose num equals position, scrolls it into view, then plays that
	 * episode and updates the episode labels.
	 */
	private void checkRadioButton(RadioGroup rd_episode,int position){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int x = display.getWidth()/2;  
		for (int i = 0; i < rd_episode.getChildCount(); i++) {
			LinearLayout childAt = (LinearLayout) rd_episode.getChildAt(i);
			RadioButton rdbtn = (RadioButton) childAt.findViewById(R.id.label);
			if(("" + position).equals(mEpisodes.get(i).num) ){
				rdbtn.setTextColor(getResources().getColor(R.color.white_pure));
				rdbtn.setBackgroundResource(R.drawable.icon_episode_selected);	
				// The scroll puts the chosen item's left edge at mid-screen. With a width of 1080,
				// x is 540; a left of 900 and scrollX of 200 give a screen position of 700, so the
				// view scrolls by 160.
				int scrollX = hs_episode.getScrollX();
				int left = childAt.getLeft();
				int leftScreen = left-scrollX;
				hs_episode.smoothScrollBy(leftScreen-x, 0);
			}else{
				rdbtn.setTextColor(getResources().getColor(R.color.title_bartint));
				rdbtn.setBackgroundResource(R.drawable.icon_episode_default);	
			}
		}
		// fdncode comes from the entry findEpisodeIndex picks, which is entry 0 if no num matches.
		BesTVInfo.Episodes episode = mEpisodes.get(findEpisodeIndex(mEpisodes, position));
		fdncode = episode.fdn_code;
		mPlayer.StartPlay(vid, fdncode);
		mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
		episodes = position;
		movie_episode.setText("集数："+episodes+"");
		top_movie_name.setText(title+"  "+"第"+episodes+"集");
		showLoadingRate();
		mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
		mPlay.setEnabled(false);
		showOrHide();
	}
	
	
	/**
	 * Request 10009 returns from the payment page and is handled for any result code. The profile
	 * is reloaded; without video VIP, playback pauses and a dialog either reopens the payment URL
	 * with the same request code or closes the activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10009){
			UserProfileLoader loader = new UserProfileLoader();
			loader.refresh(new RefreshCallback<UserProfile>() {
				@Override
				public void onError() {
				}
				@Override
				public void call(UserProfile obj) {
					if(!obj.getVideoVIP().isHas_video_vip()){
						is_show_vip_dialog = true;
						mPlayer.pause();
						mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
						DialogVideoVIPView.Builder builder = new DialogVideoVIPView.Builder(BesTVPlayActivity.this);
						builder.setPositiveButton("立即开通", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(BesTVPlayActivity.this,WebviewActivity.class);
								intent.putExtra("url", Global.getUser().getVideoVIP().getVideo_pay_url());
								startActivityForResult(intent, 10009);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.create().show();
					}else{
						is_show_vip_dialog = false;
					}
				}
			});
		}
		if(resultCode == RESULT_OK&&requestCode == 10001){
			// The picker returns the episode number as a string extra, parsed here before
			// replaying.
			int position = Integer.parseInt(data.getStringExtra("episode"));
			checkRadioButton(rd_episode,position);
		}
	}
	
	
	/**
	 * Nothing is saved until a detail response has set title. An existing row gets a new time,
	 * position and episode. A new row also stores the name, attr, vid, image and duration.
	 * Programs with no episode list always record episode "1".
	 */
	private void saveVideoRecord(String vid) {
		if(!Utils.isNull(title)){
			long current = mPlayer.getCurrentPosition();
			if (isWatched(vid)) {
				ContentValues values = new ContentValues();
				values.put("cur_time", System.currentTimeMillis());
				values.put("play_time_point", current);
				values.put("episodes", mEpisodes.size() == 0 ? "1" : (episodes+""));
				DBHelper.getInstance(this).update("play_record",values, "vid=?", new String[]{vid});
			} else {
				ContentValues values = new ContentValues();
				values.put("name", title);
				values.put("play_time_point", current);
				values.put("episodes", mEpisodes.size() == 0 ? "1" : episodes+"");
				values.put("attr", attr);
				values.put("vid", vid);
				values.put("imgurl", imgurl);
				values.put("time_count", time_count);
				values.put("cur_time", System.currentTimeMillis());
				DBHelper.getInstance(this).insert("play_record",values);
			}
		}
	}
	
	/**
	 * Shows the available rates in a popup below the rate label, with the label's arrow pointing
	 * up while it is open. Picking a row switches the player to that index, and dismissing it
	 * flips the arrow back and reschedules the 5-second hide.
	 */
	private void selectRate(){
		Drawable img = getResources().getDrawable( R.drawable.sort_arrow_up);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		tv_video_rate.setCompoundDrawables(null,null,img,null);
		final PopupWindow mPopupwindow ;
		View customView = View.inflate(this, R.layout.poppup_select_video_rate, null);
		mPopupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		mPopupwindow.setContentView(customView);
		// This BitmapDrawable replaces the ColorDrawable set a few lines above, so it is the
		// popup's final background.
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupwindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupwindow.showAsDropDown(tv_video_rate, DensityUtils.dip2px(this, -60), DensityUtils.dip2px(this, -10));
		ListView lv_video_rate = (ListView) customView.findViewById(R.id.lv_video_rate);
		lv_video_rate.setAdapter(new RateAdapter());
		 
		lv_video_rate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentRateIndex = position;
				mPlayer.SetVideorate(currentRateIndex);
				tv_video_rate.setText(getRate(mVideorates.get(position).name));
				mPopupwindow.dismiss();
			}
		});
		
		mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, 5000);
				Drawable img = getResources().getDrawable( R.drawable.sort_arrow_down);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				tv_video_rate.setCompoundDrawables(null,null,img,null);
			}
		});
	}
	
	/**
	 * Lists mVideorates, highlighting the row at currentRateIndex. The click handler works from
	 * position, not from getItem or getItemId.
	 */
	class RateAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mVideorates.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = View.inflate(BesTVPlayActivity.this, R.layout.item_rate, null);
				holder = new ViewHolder();
				holder.tv_pop_rate = (TextView) view.findViewById(R.id.tv_pop_rate);
				holder.rate_main = (RelativeLayout) view.findViewById(R.id.rate_main);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			VideorateInfo videorateInfo = mVideorates.get(position);
			holder.tv_pop_rate.setText(videorateInfo.name);
			// Padding is saved before the background changes and restored afterwards, because
			// setBackgroundResource can replace the padding with the drawable's own.
			int bottom = holder.tv_pop_rate.getPaddingBottom();
			int top = holder.tv_pop_rate.getPaddingTop();
			int right = holder.tv_pop_rate.getPaddingRight();
			int left = holder.tv_pop_rate.getPaddingLeft();
			if(position==currentRateIndex){
				holder.tv_pop_rate.setBackgroundResource(R.drawable.white_button_bg);
			}else{
				holder.tv_pop_rate.setBackgroundResource(R.drawable.transparent);
			}
			holder.tv_pop_rate.setPadding(left, top, right, bottom);
			return view;
		}
	}
	
	/**
	 * Holds a row's views in its tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView tv_pop_rate;
		RelativeLayout rate_main;
	}
	
	/**
	 * Each resume posts MSG_PROGRESS after one second.
	 */
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
	}
	
	/**
	 * Back mirrors the back arrow: in landscape it returns to portrait, and in portrait it saves
	 * and closes. The event is always consumed, and other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!stretch_flag){
				sm.unregisterListener(listener);
				stretch_flag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else{
				saveVideoRecord(vid);
				this.finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
