/*
 * Backs a download list screen. getView builds one row per Down entry, reads status and progress
 * from DBHelper for entries with a link, and registers an OnDownloadCallback with DownloadService
 * so later download events repaint that row's views. The left button forwards clicks to the
 * listener, and the right button opens a confirmation dialog that cancels the task and removes the
 * entry, its file and its stored keys. Rows share the adapter-wide mProgress and status fields.
 * Each row's holder tag carries the entry's link so a callback only repaints a recycled view that
 * still shows its own entry.
 */
package io.cynoto.ui.activity.down;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zentaria.hi.wifi.R;

import io.cynoto.bean.Down;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.db.DBHelper;
import io.cynoto.download.DownloadManager;
import io.cynoto.download.DownloadService;
import io.cynoto.download.IListener;
import io.cynoto.download.OnDownloadCallback;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.task.TaskAdapter;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.tasklist.TaskProgressView;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.Utils;

import java.io.File;
import java.util.List;

public class DownCenterAdapter extends TaskAdapter {
	/**
	 * Holds the most recent progress reported by any row's callback, not a per-row value; getView
	 * then shows it on every row whose own current progress is above 0.
	 */
	private int mProgress;
	/**
	 * This one field is shared by all rows. getView overwrites it for each row that has a link,
	 * and the button texts set in getView read it.
	 */
	private int status;
	Context context;

	List<Down> list;
	IListener.OnListItemManageClickListener mListener;
	private DBHelper mDbHelper;
	private DownloadManager mDownloadManager;
	BaseActivity activity;

	/**
	 * The context must be a BaseActivity, since it is cast here and again later for sendMsg and
	 * callback registration; any other Context throws ClassCastException at construction.
	 */
	public DownCenterAdapter(Context context, List<Down> list,
			IListener.OnListItemManageClickListener listener) {
		this.context = context;
		this.list = list;
		this.mListener = listener;
		mDbHelper = DBHelper.getInstance(context);
		mDownloadManager = DownloadManager.getInstance();
		activity = (BaseActivity) context;
	}
	
	
	@Override
	public int getCount() {
		// A null list gives an empty list view instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null rather than throwing.
		return (list != null && position < list.size()) ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids of later rows shift after a delete removes an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ListViewHolder holder;
		// Standard view recycling: views are looked up once per inflated row and kept in the
		// holder stored as the view tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.view_downcenter_itemlayout, null);
			holder = new ListViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.item_title);
			holder.progressBar = (TaskProgressView) convertView
					.findViewById(R.id.item_progress);
			holder.percent = (TextView) convertView
					.findViewById(R.id.item_progress_num);
			holder.pause = (TextView) convertView
					.findViewById(R.id.item_button);
			holder.cancel = (TextView) convertView
					.findViewById(R.id.item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		final Down appInfo = list.get(position);
		holder.progressBar.setColor(activity.getResources().getColor(R.color.green_pressed), 0,
        		activity.getResources().getColor(R.color.down_button));
		// Example: with currPropress 30 and mProgress 0 the bar shows 30; once any callback has
		// reported 55 it shows 55. Both branches below set the bar again, so this value is
		// replaced in the same pass.
		if (appInfo.getCurrPropress() > 0){
			holder.progressBar
					.setProgress(this.mProgress == 0 ? (float) appInfo.getCurrPropress()
							: this.mProgress);// 进度条
		}
		// Downsize is treated as a fraction, so 0.456 becomes "45%" after truncation; the link
		// branch below rewrites this text.
		holder.percent.setText((int)(appInfo.getDownsize() * 100) + "%");
		holder.percent.postInvalidate();

		// A remote icon wins over the local drawable; if neither exists, a recycled view keeps the
		// previous row's icon.
		if (appInfo.getIcon() != null) {
			ImageUtils.displayImage(appInfo.getIcon(), holder.icon);
		} else if (appInfo.getAppIcon() != null) {
			holder.icon.setImageDrawable(appInfo.getAppIcon());
		}
		holder.name.setText(appInfo.getName());
		// Tagging the holder with the link lets stale callbacks from an earlier binding of this
		// view see a different tag and skip their updates. A null link leaves the tag null, so no
		// callback updates that row.
		holder.setTag(appInfo.getLink());
		holder.pause.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				// A second tap within 2000 ms is dropped so one download action is not sent twice.
				if (!Utils.isFastDoubleClick(2000)) {
					if (mListener != null)
						mListener.onDownloadClick(holder, appInfo, position);
				}
			}
		});
		holder.cancel.setOnClickListener(new BaseListener() {
			@Override
			public void onClick(View v) {
				super.onClick(v);
				deleteButtonAction();
			}

			private void deleteButtonAction() {
				int delMessage;
				// Entries without a link are treated as already downloaded and get the
				// finished-task wording.
				int rowStatus = appInfo.getLink() != null ? mDbHelper.getStatus(appInfo.getLink()) : 0;
				if (rowStatus == DownloadManager.STATUS_FINISHED
						|| rowStatus == DownloadManager.STATUS_INSTALL_SUCCESS
						|| appInfo.getLink() == null) {
					delMessage = R.string.activity_taskcenter_del_notice_downed;
				} else {
					delMessage = R.string.activity_taskcenter_del_notice_downing;
				}
				DialogADView.Builder dialogBuild = new DialogADView.Builder(context);
				dialogBuild.setTitle(R.string.tips);
				dialogBuild.setMessage(delMessage);
				dialogBuild.setPositiveButton(
						R.string.activity_taskcenter_del__ok_button,
						new DialogInterface.OnClickListener() {
							// 确定
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消下载
								mDownloadManager.cancelTask(appInfo.getLink());
								// The captured position is removed from the list, and no adapter
								// change notification is made here.
								list.remove(position);
								DownloadService.removeUrl(appInfo.getLink());
								//清除缓存文件
								File file = new File(appInfo.getPath());
								// The cached file is removed only if it exists, so a missing file
								// does not stop the cleanup.
								if (file.exists()) {
									file.delete();
								}
								((BaseActivity) context).sendMsg(
										200, null);
								// Clears the package's entry from the shared file map so the row
								// is no longer offered as ready to install.
								if (appInfo.getPackagename() != null && Utils.appFileMap.get(appInfo.getPackagename()) != null) {
									Utils.appFileMap.remove(appInfo.getPackagename());
								}
								SharedPreferencesUtils.removeKey(appInfo.getLink());
								dialog.dismiss();
							}

						});
				dialogBuild.setNegativeButton(
						R.string.activity_taskcenter_del__cancel_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				DialogADView dialog = dialogBuild.create();
				// If showing the dialog throws, the trace is printed and no dialog appears; the
				// entry stays.
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Only linked entries get a callback and a database lookup; the stored progress here
		// replaces both earlier values on the bar and the percent text.
		if (appInfo.getLink() != null) {
			// 更新下载信息
			DownloadService.updateDowningCallback((Activity) context,
					appInfo.getLink(), getCallback(context, holder, appInfo));
			status = mDbHelper.getStatus(appInfo.getLink());
			int progress = mDbHelper.getProgress(appInfo.getLink());
			holder.progressBar
					.setProgress(progress);// 进度条
			holder.percent.setText(progress + "%");
		} else {
			// A link-less entry is shown as complete at 100%.
			holder.progressBar.setProgress(100);
			holder.percent.setText("100%");
		}
		
		// Order matters: an installed package beats a downloaded file, which beats the database
		// status. If no branch matches, the button texts stay as the recycled view left them.
		if (Utils.checkPackage(context, appInfo.getPackagename())) {
			holder.pause.setText(R.string.activity_taskcenter_progress_button_start);
			holder.cancel
					.setText(R.string.activity_taskcenter_del__text_delete);
		} else if (Utils.appFileMap.get(appInfo.getPackagename()) != null) {
			holder.pause.setText(R.string.activity_taskcenter_progress_button_ok);
			holder.cancel
					.setText(R.string.activity_taskcenter_del__text_delete);
		} else if (status == DownloadManager.STATUS_DOWNLOADING) {
			// 暂停显示
			holder.pause.setText(R.string.activity_taskcenter_progress_button_pause);
			holder.cancel
					.setText(R.string.activity_taskcenter_del__text_cancel);
		} else if (status == DownloadManager.STATUS_PAUSED) {
			holder.pause.setText(R.string.activity_taskcenter_progress_button_downing);
			holder.cancel
					.setText(R.string.activity_taskcenter_del__text_cancel);
		} else if (status == DownloadManager.STATUS_WAIT) {
			// 等待下载
			holder.pause.setText(R.string.activity_taskcenter_progress_button_wait);
			holder.cancel
					.setText(R.string.activity_taskcenter_del__text_cancel);
		} else if (status == DownloadManager.STATUS_FAILED) {
			// 下载出错
			holder.pause.setText(R.string.activity_taskcenter_progress_button_fail);
			holder.cancel
					.setText(R.string.activity_taskcenter_del__text_cancel);
		} else if (status == DownloadManager.STATUS_FINISHED) {
			// 下载完成
			holder.pause.setText(R.string.activity_taskcenter_progress_button_ok);
			holder.cancel.setText(context
					.getString(R.string.activity_taskcenter_del__text_delete));
		}
		return convertView;

	}

	/**
	 * Returns null if any argument is null. Each callback method captures this row's holder and
	 * entry, so events apply only while the holder tag still equals the entry's link.
	 */
	public OnDownloadCallback getCallback(final Context context,
			final ListViewHolder holder, final Down appInfo) {
		if (context == null || holder == null || appInfo == null) {
			return null;
		}

		return new OnDownloadCallback() {
			@Override
			public void onStartTask(String url) {
				// isShown skips views not on screen, and the tag check skips views rebound to
				// another entry.
				if (holder.progressBar.isShown() && holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
					holder.pause.setText(R.string.activity_taskcenter_progress_button_pause);
					holder.cancel
							.setText(context
									.getString(R.string.activity_taskcenter_del__text_cancel));
				}
			}

			@Override
			public void onResumeTask(String url) {
				if (holder.progressBar.isShown() && holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
					holder.pause.setText(R.string.activity_taskcenter_progress_button_pause);
					holder.cancel
							.setText(context
									.getString(R.string.activity_taskcenter_del__text_cancel));
				}
			}

			@Override
			public void onPauseTask(String url) {
				if (holder.progressBar.isShown() && holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
					holder.pause.setText(R.string.activity_taskcenter_progress_button_downing);
					holder.cancel
							.setText(context
									.getString(R.string.activity_taskcenter_del__text_cancel));
				}
			}

			@Override
			public void onDownloadProgress(String url, int progress) {
				// Stored before any check, so every reported progress becomes the shared value,
				// even when this row is hidden.
				DownCenterAdapter.this.mProgress = progress;
				// Progress is drawn only while the button shows the pause text, meaning the row is
				// displayed as downloading; in a paused or waiting state the event is ignored.
				if (holder.progressBar.isShown()
						&& holder.pause
								.getText()
								.toString()
								.equals(context
										.getString(R.string.activity_taskcenter_progress_button_pause))) {
					// Negative progress is clamped, so -1 shows as 0%.
					progress = progress <= 0 ? 0 : progress;
					if (holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
						holder.progressBar.setProgress(progress);// 进度条
						holder.percent.setText(progress + "%");
						holder.pause
						.setText(R.string.activity_taskcenter_progress_button_pause);
						holder.cancel
								.setText(context
										.getString(R.string.activity_taskcenter_del__text_cancel));
						// Keeps the entry's current progress in step so the next getView has a
						// nonzero value to start from.
						appInfo.setCurrPropress(progress);
					}
					
				}
			}

			@Override
			public void onDownloadFinish(String url) {
				if (holder.progressBar.isShown()  && holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
					holder.pause
							.setText(R.string.activity_taskcenter_progress_button_ok);
					holder.cancel
							.setText(context
									.getString(R.string.activity_taskcenter_del__text_delete));
					holder.percent.setText("100%");
				}
			}

			@Override
			public void onDownloadError(String url) {
				if (holder.progressBar.isShown()  && holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
					// The bar is reset to 0 but the percent text keeps its last value.
					holder.progressBar.setProgress(0);// 进度条
					holder.pause
							.setText(R.string.activity_taskcenter_progress_button_fail);
					holder.cancel
							.setText(context
									.getString(R.string.activity_taskcenter_del__text_cancel));
				}
			}

			@Override
			public void onCancelTask(String url) {

			}

			@Override
			public void onAddTask(String url, int resultCode) {
				if (holder.progressBar.isShown()  && holder.getTag() != null && holder.getTag().equals(appInfo.getLink())) {
					// The bar is reloaded from the database only on success; result codes other
					// than the three handled ones change nothing.
					switch (resultCode) {
					case DownloadManager.ADD_TASK_SUCCESS:
						holder.progressBar
								.setProgress(DBHelper.getInstance(context).getProgress(
										url));// 进度条
						holder.pause
								.setText(context
										.getString(R.string.activity_taskcenter_progress_button_pause));
						holder.cancel
								.setText(context
										.getString(R.string.activity_taskcenter_del__text_cancel));
						break;
					case DownloadManager.ADD_TASK_FAILED:
						holder.pause
								.setText(context
										.getString(R.string.activity_taskcenter_progress_button_fail));
						holder.cancel
								.setText(context
										.getString(R.string.activity_taskcenter_del__text_cancel));
						break;
					case DownloadManager.ADD_TASK_WAIT:
						holder.pause
								.setText(context
										.getString(R.string.activity_taskcenter_progress_button_wait));

						holder.cancel
								.setText(context
										.getString(R.string.activity_taskcenter_del__text_cancel));

						break;
					default:
						break;
					}
				}
			}
		};

	}

	/**
	 * Per-row view cache plus the link tag that callbacks compare against.
	 */
	public class ListViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView size;
		public TaskProgressView progressBar;
		public TextView percent;
		public TextView pause;
		public TextView cancel;
		/**
		 * Separate from the View tag, which holds this holder itself.
		 */
		public Object tag;
		
		public void setTag(Object tag) {
			this.tag = tag;
		}

		public Object getTag() {
			return tag;
		}

		@Override
		public String toString() {
			// The output leaves out tag, so two holders bound to different links can print alike.
			return "ListViewHolder [icon=" + icon + ", name=" + name
					+ ", size=" + size + ", progressBar=" + progressBar
					+ ", percent=" + percent + ", pause=" + pause + ", cancel="
					+ cancel + "]";
		}
		

	}
}
