/*
 * Matches files whose names start with the download prefix and belong to one download id. While
 * filtering, it deletes files whose 14-character timestamp the receiver reports as expired.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;

import cn.com.qualezo.sdk.util.MLogUtil;

import java.io.File;
import java.io.FilenameFilter;

class DownloadFileFilter implements FilenameFilter {
	final MplusCompleteReceiver receiver;
	final Context context;
	final Long downLoadId;

	DownloadFileFilter(MplusCompleteReceiver receiver, Context context,
			Long downLoadId) {
		this.receiver = receiver;
		this.context = context;
		this.downLoadId = downLoadId;
	}

	@Override
	public boolean accept(File dir, String filename) {
		if (filename.startsWith("mplus_download_")) {

			// The 14 characters right after the prefix are the timestamp passed to isExpired; this
			// means that filtering a directory also deletes from it.
			if (receiver.isExpired(filename.substring("mplus_download_".length(),
					"mplus_download_".length() + 14))) {
				MLogUtil.addLog(filename + "下载文件已过期，删除");
				File delFile =context.getFileStreamPath(filename);
				delFile.delete();
				return false;
			}

			// After the prefix, the name must hold the 14-character timestamp, one separator and
			// at least two more characters. For example, the prefix, 14 characters, a separator
			// and "42.apk" give an idString of "42".
			if (filename.length() > "mplus_download_".length() + 16) {
				String idString = filename.substring("mplus_download_".length() + 15,
						filename.lastIndexOf("."));
				return idString.equals(String.valueOf(downLoadId));
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
