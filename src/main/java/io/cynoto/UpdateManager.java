/*
 * Single enum instance that downloads a new APK through the system DownloadManager, shows an
 * UpdateDialog with progress, and installs the file once its MD5 checks out. normalUpdate,
 * forceUpdate and forceAPPONOFF all lead to init, which records the activity and version, builds
 * the save path, creates the dialog and starts downloadApk. updateProgress then polls the download
 * every 100 ms on a shared Handler, re-posting itself until the download finishes or fails, and on
 * success calls installApk. All state lives in the instance fields, so each new call overwrites
 * the previous activity, version, dialog and download id.
 */
package io.cynoto;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import zentaria.hi.wifi.R;

import io.cynoto.bean.AppVersion;
import io.cynoto.constants.FileType;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.LoadingActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.UpdateDialog;
import io.cynoto.utils.L;
import io.cynoto.utils.MD5Util;
import io.cynoto.utils.NetWorkUtil;
import io.cynoto.utils.StorageUtils;
import io.cynoto.utils.Utils;

import java.io.File;

public enum UpdateManager {
	INSTANCE;
	private Context mContext;
	private CommonActivity mCommonActivity;
	private AppVersion mNewAppVersion;
	/**
	 * The save path is the APK base directory + version name + this suffix; for example, name
	 * "2.1.0" gives "<APK dir>2.1.0.apk".
	 */
	private String mSuffix = ".apk";
	private String mPrefix;
	private String mApkSavePath;
	/**
	 * When true, the dialog's cancel button is hidden and the dialog is shown as soon as the
	 * download is enqueued.
	 */
	private boolean isNeedForceUpdate = false;
	private boolean isDownloading = false;
	private boolean isFromSetting = false;
	/**
	 * Set only by the poll on completion; until then the confirm button does nothing.
	 */
	private boolean isDownloadSuccess = false;
	private static Handler mHandler = new Handler();
	public UpdateDialog mDialog = null;
    DownloadManager mDownloadManager;
    /**
     * Id returned by enqueue; every poll queries the download by this id.
     */
    long downloadId;

	/**
	 * Set only by the LoadingActivity overload; that activity is finished after the browser
	 * fallback or a started install.
	 */
	private LoadingActivity mLoadingActivity ;


	public void normalUpdate(CommonActivity activity, AppVersion newVersion,
			boolean isFromSetting) {
		init(activity, newVersion, isFromSetting, false);
	}

	public void forceUpdate(CommonActivity activity, AppVersion newVersion,
			boolean isFromSetting) {
		init(activity, newVersion, isFromSetting, true);
	}

	/**
	 * Always forces the update, like forceUpdate, but routes through the overload that also keeps
	 * the LoadingActivity.
	 */
	public void forceAPPONOFF(LoadingActivity loadingActivity, AppVersion newVersion,
							  boolean isFromSetting) {
		init(loadingActivity, newVersion, isFromSetting, true);
	}

	private void init(LoadingActivity loadingActivity, AppVersion newVersion,
					  boolean isFromSetting, boolean isNeedForceUpdate) {
		mContext = loadingActivity;
		mCommonActivity = loadingActivity;
		mLoadingActivity = loadingActivity;
		mNewAppVersion = newVersion;
		mPrefix = mNewAppVersion.getName();
		mApkSavePath = StorageUtils.getBaseDir(FileType.APK) + mPrefix
				+ mSuffix;

		this.isNeedForceUpdate = isNeedForceUpdate;
		this.isFromSetting = isFromSetting;
		// Reset on each call so that a confirm tap cannot install a file from an earlier run.
		isDownloadSuccess = false;
		initDialog();
		downloadApk();
	}
	private void init(CommonActivity activity, AppVersion newVersion,
			boolean isFromSetting, boolean isNeedForceUpdate) {
		mContext = activity;
		mCommonActivity = activity;
		mNewAppVersion = newVersion;
		mPrefix = mNewAppVersion.getName();
		mApkSavePath = StorageUtils.getBaseDir(FileType.APK) + mPrefix
				+ mSuffix;

		this.isNeedForceUpdate = isNeedForceUpdate;
		this.isFromSetting = isFromSetting;
		isDownloadSuccess = false;
		initDialog();
		downloadApk();
	}
	public boolean isDialogShown() {
		return mDialog != null && mDialog.isShowing();
	}
	protected void initDialog() {
		isDownloading = false;
		mDialog = new UpdateDialog(mContext);
		mDialog.setContent(mNewAppVersion.getContent());

		if (isNeedForceUpdate) 
			mDialog.hideCancel();
		
		mDialog.setComfirmBtnBg(R.drawable.dialog_cancel_bg);
		mDialog.setClickListener(new UpdateDialog.ClickListener() {
			@Override
			public void doConfirm() {
				// Tapping confirm before the download completes is ignored.
				if(isDownloadSuccess)
					installApk(mDialog);
			}

			@Override
			public void doCancel() {
				mDialog.dismiss();
			}

			@Override
			public void doBrowser() {
				// Opens the download path in a browser with every "static" replaced by "rs"; for
				// example, ".../static/a.apk" becomes ".../rs/a.apk".
				Uri uri = Uri.parse(mNewAppVersion.getPath().replace("static", "rs"));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				mContext.startActivity(intent);
				if(mLoadingActivity!=null){
					mLoadingActivity.finish();
				}
			}
		});
	}

	public void downloadApk() {
		// When offline nothing happens: no download, no dialog and no polling.
		if (NetWorkUtil.isConnected()) {
            if(!isDownloading) {
				// Any earlier file at the path is removed first, so the size poll and the MD5
				// check see only the new download.
				deleteSavedApk();
				String downloadUrl = mNewAppVersion.getPath();
				// An empty URL returns before the dialog or polling starts.
				if (TextUtils.isEmpty(downloadUrl))
					return;
                mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
                request.setDestinationUri(Uri.fromFile(new File(mApkSavePath)));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                downloadId = mDownloadManager.enqueue(request);
            }
            // For a normal update not requested from settings, the dialog stays hidden while
            // downloading and can appear only at completion, through the poll.
            if(isNeedForceUpdate || isFromSetting) {
                try {
                    //强制更新或者设置页面手动请求检查版本
                    mDialog.show();
                }catch(Exception e){
                    BaseActivity.logException(getClass(), e);
                }
            }
            updateProgress();
        }
	}

	private void updateProgress() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = mDownloadManager.query(query);
				if (c != null && c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int downbyteIndex = c
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					int statusIndex = c
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int filesize = c.getInt(columnIndex);
					int downbyte = c.getInt(downbyteIndex);
					int status = c.getInt(statusIndex);
					// Percentage of bytes received; for example, 512 of 2048 bytes gives 25.0,
					// which is passed to the dialog as 25.
					float percent = downbyte * 1.0f / filesize * 100f;
					c.close();
					L.e("UpdateManager", "percent = " + percent + ", filesize = "
							+ filesize + ", downbyte =  " + downbyte);
					if (mDialog != null)
						mDialog.setProgress((int) percent);
					// Completion means either all bytes arrived with a known size or a SUCCESSFUL
					// status; while the size is unknown it is -1, so the byte test fails.
					if ((filesize >= 0 && downbyte >= filesize)
							|| status == DownloadManager.STATUS_SUCCESSFUL) {
						try {
							//如果在页面退出强制重启过程中下载完成后仍出dialog
							if (!mDialog.isShowing() && mContext != null && Global.getBaseActivity().equals(mContext)) {
								mDialog.show();
								mDialog.hideProgressBar();
							}
							mDialog.setComfirmBtnBg(R.drawable.dialog_ok_bg);
							isDownloadSuccess = true;
							installApk(mDialog);
						}catch (Exception e){
							BaseActivity.logException(UpdateManager.class, e);
						}
					} else if (status == DownloadManager.STATUS_FAILED) {
						((BaseActivity)mContext).showToast("安装包下载失败，请重新下载！");
					} else {
						// Re-posting continues polling; it stops on success, on failure, or when
						// the cursor is null or empty.
						updateProgress();
                    }
                } else if (c != null) {
                    c.close();
                }
			}
		}, 100);
	}

	private void deleteSavedApk() {
		File installedApk = new File(mApkSavePath);
		// Keeps the DownloadManager destination free for a fresh download and lets a failed MD5
		// check start over cleanly.
		if (installedApk != null && installedApk.exists()) {
			installedApk.delete();
		}
	}

	private boolean isNewestApkDowloadedAlready() {
		return false;
	}

	/**
	 * Installs only when the file exists and the server MD5 is empty or equal to the local one;
	 * otherwise it shows a blocking retry dialog or a toast.
	 */
	protected void installApk(final UpdateDialog mDialog) {
		try {
			File installedApk = new File(mApkSavePath);
			L.s("installApk.AbsolutePath:"+installedApk.getAbsolutePath());
			L.s("installApk.fileSize:"+installedApk.length());
			if (installedApk.exists()) {
				String localMd5 = MD5Util.getFileMD5String(installedApk);
				L.s("installApk.localMd5:"+localMd5);

				String serverMd5 = mNewAppVersion.getMd5();
				if (!TextUtils.isEmpty(serverMd5) && !serverMd5.equals(localMd5)) {
					DialogADView.Builder buidler = new DialogADView.Builder(Global.getBaseActivity());
					buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
					buidler.setMessage("安装包下载不完整，请重新下载！");
					buidler.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Deletes the bad file and closes the update dialog, then
									// calls checkVersion with the same force flag so a new check
									// can restart the flow.
									deleteSavedApk();
									mDialog.dismiss();
									mCommonActivity.checkVersion(isNeedForceUpdate);
									dialog.dismiss();
								}
							});
					Dialog md5Dialog = buidler.create();
					// Not cancelable, so the user must press confirm to leave the mismatch state.
					md5Dialog.setCancelable(false);
					md5Dialog.show();
                }else{
                    Utils.installApp(mApkSavePath);
					//安装的时候finish掉闪屏页
					if(mLoadingActivity!=null){
						mLoadingActivity.finish();
					}
                }
            }else{
                ((BaseActivity)mContext).showToast("文件不存在！");
            }
		} catch (Exception ex) {
			// Failures are only printed; the update dialog stays as it was.
			ex.printStackTrace();
		}

	}
}
