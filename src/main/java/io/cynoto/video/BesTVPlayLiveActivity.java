package io.cynoto.video;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvezo.app.view.InitShellApplicationContextListener;
import com.lanvezo.app.view.VideoViewListener;
import com.lanvezo.app.view.VideoViewShell;
import com.google.gson.Gson;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.db.DBHelper;
import io.cynoto.global.Global;
import io.cynoto.utils.DensityUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.Utils;
import io.cynoto.utils.net.NetCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plays one live TV channel, named by the tid extra. initView fetches the channel's day schedules
 * through ApiGlobal, and initLiveItem builds one program-list page per day. These pages sit in a
 * ViewPager that is kept in step with a three-button RadioGroup header. Tapping a program either
 * restarts the live stream or plays a replay for that day and time. Player state such as mPlayer,
 * mHandler, stretch_flag and the sensor listeners comes from BesTVPlayBaseActivity. onCreate must
 * read the extras before initView, and initVideo runs after initView because it needs mPlayer,
 * mPlay and mSeek.
 */
public class BesTVPlayLiveActivity extends BesTVPlayBaseActivity {

	/**
	 * Holds one inflated page per day. Index i matches ViewPager position i and header button
	 * buttons[i].
	 */
	public List<View> mLists = new ArrayList<View>();
	private RadioGroup header_radio;
	private ViewPager viewpager;
	/**
	 * Set only by the play button, so onPaused can tell a user pause from a pause started by the
	 * player.
	 */
	private boolean userPaused = false;
	/**
	 * Header button ids in day order; day i's label is written to buttons[i].
	 */
	private int[] buttons = new int[] { R.id.rb_one, R.id.rb_two,
			R.id.rb_three };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bes_live);
		tid = this.getIntent().getStringExtra("tid");
		imgurl = this.getIntent().getStringExtra("imgurl");
		title = this.getIntent().getStringExtra("name");
		initView();
		initVideo();
	}

	private void initView() {
		mSeek = (SeekBar) this.findViewById(R.id.seekbar);
		mBottomView = this.findViewById(R.id.bottom_layout);
		mTopView = this.findViewById(R.id.top_layout);
		ll_progress = this.findViewById(R.id.ll_progress);
		ll_grid_episode = (LinearLayout) this
				.findViewById(R.id.ll_grid_episode);
		btn_fullscreen = (ImageView) this.findViewById(R.id.btn_fullscreen);
		mPlay = (ImageView) this.findViewById(R.id.play_btn);
		mloadingRate = (TextView) this.findViewById(R.id.progress);
		header_radio = (RadioGroup) this.findViewById(R.id.header_radio);
		top_movie_name = (TextView) this.findViewById(R.id.top_movie_name);
		top_movie_name.setText(title);
		iv_movie_lock = (ImageView) this.findViewById(R.id.iv_movie_lock);
		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		mPlayTime = (TextView) this.findViewById(R.id.play_time);
		tv_video_rate = (TextView) this.findViewById(R.id.tv_video_rate);
		mDurationTime = (TextView) this.findViewById(R.id.total_time);
		rl_player_contral = (RelativeLayout) this
				.findViewById(R.id.rl_player_contral);
		rl_player_contral.setOnClickListener(this);
		mPlayer = (VideoViewShell) this.findViewById(R.id.videoView1);

		rd_episode = (RadioGroup) this.findViewById(R.id.rd_episode);

		this.findViewById(R.id.iv_top_movie_name).setOnClickListener(this);
		iv_movie_lock.setOnClickListener(this);
		btn_fullscreen.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		// Simulates a tap so the play_btn branch of onClick runs. That branch starts the live
		// stream when the player reports stopped. This happens before initVideo registers
		// mListener.
		mPlay.performClick();
		isLive = true;
		getVideo();

	}

	/**
	 * Posts tid and client_type. On success, the JSON is parsed with Gson into VideoLiveChannel,
	 * request_key is stored and the day pages are built. On failure nothing is built, so the pager
	 * stays without pages.
	 */
	private void getVideo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		params.put("client_type", "android");
		ApiGlobal.executeApiForUI(
				ApiType.TYPE_GET_BESTV_LIVE_CHANNEL_DETAIL, params,
				new UICallback<JSONObject>() {
					@Override
					public void call(CallResult<JSONObject> result) {
						if (result.isSuccess()) {
							Gson gson = new Gson();
							VideoLiveChannel channel = gson.fromJson(result
									.getObj().toString(), VideoLiveChannel.class);
							VideoLiveChannel.Data data = channel.data;
							request_key = data.request_key;
							initLiveItem(data.tvs);
						}
					}
				});
	}

	/**
	 * Rebuilds every day page from tvs, clears mLists first so pages are not doubled, and then
	 * selects today's page.
	 */
	protected void initLiveItem(List<VideoLiveChannel.Days> tvs) {
		LayoutInflater inflater = getLayoutInflater();
		if (mLists.size() != 0) {
			mLists.clear();
		}
		// Stays 0 when no day is flagged isToday, so the first page and rb_one are selected.
		int daytoday = 0;
		for (int i = 0; i < tvs.size(); i++) {
			final int dayIndex = i;
			final VideoLiveChannel.Days days = tvs.get(i);
			((RadioButton) this.findViewById(buttons[i])).setText(days.day);
			View view = inflater
					.inflate(R.layout.bestv_video_live_channel_item, null);
			final ListView listView = (ListView) view
					.findViewById(R.id.list_live_channel_item);
			final BesLiveChannelAdapter besLiveChannelAdapter = new BesLiveChannelAdapter(
					days.list, this);
			listView.setAdapter(besLiveChannelAdapter);
			mLists.add(view);
			if (1 == days.isToday) {
				daytoday = i;
				besLiveChannelAdapter.setFirstShow(true);
				// Scrolls today's list so the program flagged isNow sits 100dp below the top. If
				// several items are flagged, the last one wins because each match repositions the
				// list.
				for (int j = 0; j < days.list.size(); j++) {
					VideoLiveChannel.LiveItem liveItem = days.list.get(j);
					if (liveItem.isNow == 1) {
						listView.setSelectionFromTop(j,
								DensityUtils.dip2px(this, 100));
					}
				}
			}
			besLiveChannelAdapter
					.setLiveOnItemClickListener(new BesLiveChannelAdapter.OnLiveItemClickListener() {
						@Override
						public void onItemClick(int position) {
							// Restarting playback resets the retry counter. The player is stopped
							// first, so the live stream or replay starts from a clean state.
							retry_error_count = 0;
							mPlayer.stop();
							mPlayer.invalidate();
							// A program flagged isNow restarts the live stream; any other program
							// plays a replay addressed by channel, day and start time, and isLive
							// is set to match.
							if (days.list.get(position).isNow == 1) {
								isLive = true;
								mPlayer.StartPlayLive(tid);
							} else {
								isLive = false;
								mPlayer.StartPlayLive(tid, days.day,
										days.list.get(position).time);
							}
							mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
							showLoadingRate();
							// The play button stays disabled until onPrepared enables it again,
							// which blocks taps while loading.
							mPlay.setEnabled(false);

							mPlayer.play();
							// Marks the tapped row on this day's list and clears the mark on every
							// other day.
							refreshListview(dayIndex, position);
						}
					});
		}
		viewpager.setAdapter(new TabPageIndicatorAdapter());
		viewpager.setCurrentItem(daytoday);
		header_radio.check(buttons[daytoday]);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the header in step with swipes. Checking an already checked RadioButton
				// fires no change event, so this listener and the header listener do not trigger
				// each other endlessly.
				header_radio.check(buttons[position]);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		header_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Besides switching page, the first tab forces its list to redraw.
				case R.id.rb_one:
					viewpager.setCurrentItem(0);
					ListView listView = (ListView) mLists.get(0).findViewById(
							R.id.list_live_channel_item);
					BesLiveChannelAdapter besLiveChannelAdapter = (BesLiveChannelAdapter) listView
							.getAdapter();
					besLiveChannelAdapter.notifyDataSetChanged();
					break;
				case R.id.rb_two:
					viewpager.setCurrentItem(1);
					break;
				case R.id.rb_three:
					viewpager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Gives the chosen day's adapter the tapped position and every other adapter -1, so at most
	 * one row across all days is marked current.
	 */
	protected void refreshListview(int dayIndex, int position) {
		for (int i = 0; i < mLists.size(); i++) {
			ListView listView = (ListView) mLists.get(i).findViewById(
					R.id.list_live_channel_item);
			BesLiveChannelAdapter adapter = (BesLiveChannelAdapter) listView
					.getAdapter();
			if (i == dayIndex) {
				adapter.setCurrentItem(position);
			} else {
				adapter.setCurrentItem(-1);
			}
		}
	}

	private void initVideo() {
		mListener = new VideoViewListener() {
			@Override
			public void onPrepared(long totalTime, int videoWidth, int videoHeight) {
				// Live streams have no fixed length, so the total time is hidden; replays show the
				// total formatted by sec_to_timeFormat.
				if (isLive) {
					mDurationTime.setVisibility(View.GONE);
				} else {
					mDurationTime.setVisibility(View.VISIBLE);
					mDurationTime.setText(sec_to_timeFormat((int) totalTime));
				}

				time_count = "" + totalTime;

				mPlay.setEnabled(true);
				userPaused = false;
				// Removing before posting keeps a single pending hideRunnable, so the controls
				// hide 5000 ms after the latest prepare.
				mHandler.removeCallbacks(hideRunnable);
				mHandler.postDelayed(hideRunnable, 5000);
				mPlayer.play();
			}

			@Override
			public void onBufferingUpdate(int percent) {

			}

			@Override
			public void onBufferStart() {
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				showLoadingRate();
			}

			@Override
			public void onSeekComplete() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
			}

			@Override
			public void onAdBegin() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
				is_playing_ad = true;
			}

			@Override
			public void onAdEnd() {
				is_playing_ad = false;
			}

			// Playback is resumed explicitly once buffering ends, and the icon switches back to
			// the playing state.
			@Override
			public void onBufferEnd() {
				hideLoadingRate();
				mPlayer.play();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);

			}

			@Override
			public void onCompletion() {
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
			}

			@Override
			public void onAdCountDown(int countDown) {

			}

			@Override
			public boolean onError(int errorCode, int extra) {
				L.s("bestv_video_error_code" + errorCode + "---" + extra);
				hideLoadingRate();
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				// For error 1001 while is_retry is set, the first occurrence reinitialises the
				// player shell and calls play again. Any later 1001 shows the retry dialog
				// instead.
				if (1001 == errorCode && is_retry) {
					if (is_retry_first) {
						is_retry_first = false;
						VideoViewShell.InitShellApplicationContext(
								Global.getBaseActivity(),
								new InitShellApplicationContextListener() {
									@Override
									public void onInitComplete() {

									}

									@Override
									public void onInitFailed() {
									}
								});
						mPlayer.play();
						mPlay.setImageResource(R.drawable.activity_appinfo_download_ing);
					} else {
						showDialog(getResources().getString(
								R.string.cynoto_video_playing_retry));
					}

				} else {
					// With a network the error dialog is shown; without one, only the
					// authentication error 2001 shows a dialog and is not reported.
					if (NetCheck.getInstance().getState() != NetCheck.NetState.NO_NET) {
						showDialog(getResources().getString(
								R.string.cynoto_video_playing_error));
					} else if (NetCheck.getInstance().getState() == NetCheck.NetState.NO_NET
							&& errorCode == 2001) {
						showDialog(getResources().getString(
								R.string.cynoto_video_playing_no_authentication));
						return false;
					}
					// Every error that reaches this point is reported with the channel tid and the
					// error code; the no-network 2001 case has already returned.
					errorReport(2, tid, "", "" + errorCode);

				}
				return false;
			}

			@Override
			public void onPaused() {
				// Unless the user paused with the play button, play2 is called at once.
				if (!userPaused) {
					mPlayer.play2();
				}
			}

			@Override
			public boolean onNetStreamingReport(int bitrate) {
				return false;
			}

			@Override
			public void onPlayerClick() {

			}

			@Override
			public void onAdCancel() {

			}

			@Override
			public void onPreAdClick(String url) {
			}

			@Override
			public void onPauseAdClick(String url) {
			}

			@Override
			public void onPausingAdCloseButtonClick() {
			}

			@Override
			public void onPausingAdShow(boolean show) {
			}

		};
		// Registers the listener built above, so every player event below drives the play icon,
		// loading indicator and retry logic. The seek bar is disabled.
		mPlayer.setPlayerEventListner(mListener);
		mPlayer.requestFocus();
		mSeek.setEnabled(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// A tap on the player area toggles the controls.
		case R.id.rl_player_contral:
			showOrHide();
			break;
		case R.id.iv_movie_lock:
			// Unlocking re-registers both orientation sensor listeners at SENSOR_DELAY_UI; locking
			// unregisters both, so the screen no longer rotates with the device.
			if (is_lock) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
				sm1.registerListener(listener1, sensor1,
						SensorManager.SENSOR_DELAY_UI);
				is_lock = false;
				iv_movie_lock.setImageResource(R.drawable.icon_video_not_lock);
			} else {
				sm.unregisterListener(listener);
				sm1.unregisterListener(listener1);
				is_lock = true;
				iv_movie_lock.setImageResource(R.drawable.icon_video_locked);
			}
			break;
		case R.id.iv_top_movie_name:
			// stretch_flag true means portrait. There the top-left title saves the record and
			// closes the screen; in landscape it only returns to portrait.
			if (stretch_flag) {
				saveVideoRecord();
				finish();
			} else {
				sm.unregisterListener(listener);
				stretch_flag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case R.id.play_btn:

			// When stopped, a tap starts the live stream and disables the button until onPrepared.
			// Otherwise it toggles pause, setting userPaused so that onPaused does not resume
			// playback by itself.
			if (mPlayer.IsStop()) {
				mPlayer.StartPlayLive(tid);
				// MSG_PROGRESS is posted 1000 ms after the stream starts.
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
				mPlay.setImageResource(R.drawable.activity_appinfo_download_pause);
				showLoadingRate();
				mPlay.setEnabled(false);
			} else {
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
			// The sensor listener is unregistered before forcing the orientation, so the device
			// sensor does not override the chosen mode.
			sm.unregisterListener(listener);
			if (stretch_flag) {
				stretch_flag = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				stretch_flag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Saves a record only when title is set. A channel already recorded under tid just gets
	 * cur_time refreshed. A new row stores tid as vid with attr "3" and zeroed time, episode and
	 * duration fields.
	 */
	private void saveVideoRecord() {
		if (!Utils.isNull(title)) {
			if (isWatched(this.tid)) {
				ContentValues values = new ContentValues();
				values.put("cur_time", System.currentTimeMillis());
				DBHelper.getInstance(this).update("play_record", values,
						"vid=?", new String[] { tid });
			} else {
				ContentValues values = new ContentValues();
				values.put("name", title);
				values.put("play_time_point", "0");
				values.put("episodes", "0");
				values.put("attr", "3");
				values.put("vid", tid);
				values.put("imgurl", imgurl);
				values.put("time_count", "0");
				values.put("cur_time", System.currentTimeMillis());
				DBHelper.getInstance(this).insert("play_record", values);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is always consumed. In landscape it returns to portrait; in portrait it
		// saves the record and closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!stretch_flag) {
				sm.unregisterListener(listener);
				stretch_flag = true;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				saveVideoRecord();
				finish();
			}
		} else {
			// Keys other than back go to the base activity.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Serves the prebuilt day views in mLists as pages. instantiateItem returns the view itself as
	 * the page key, which isViewFromObject checks by identity. destroyItem only detaches the view,
	 * and mLists keeps it for reuse.
	 */
	class TabPageIndicatorAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mLists.get(position));
			return mLists.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}
	}
}
