/*
 * Resolves where the app keeps files on external storage, creates and deletes files there, reports
 * low free space and writes text logs. APK files go to a package-named folder at the external
 * storage root when that storage is mounted and the folder can be made. Every other case falls
 * back to a child folder of the app's external cache directory. getFullPath joins that base with a
 * relative path, and createNewFile and deleteFile(FileType, String) build on it. A null base makes
 * createNewFile return null and makes deleteFile do nothing.
 */
package io.cynoto.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import io.cynoto.constants.FileType;
import io.cynoto.global.Global;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class StorageUtils {
	/**
	 * Free-space floor for isLowVolume: 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private static final long THRESH_HOLD = 10 * 1024 * 1024;

	private StorageUtils() {
	}

	/**
	 * 取得文件存放路径，apk优先放在外部存储的包名目录下
	 * 
	 */
	public static String getBaseDir(FileType fileType) {
		if (fileType == FileType.APK
				&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
			try {
				File eSdcard = Environment.getExternalStorageDirectory();
				if (eSdcard != null) {
					File temp = new File(eSdcard.getAbsolutePath()
							+ File.separator
							+ AppUtils.getPackageName()
							+ File.separator);
					if (!temp.exists()) {
						temp.mkdirs();
					}
					if (temp.exists()) {
						return eSdcard.getAbsolutePath() + File.separator
								+ AppUtils.getPackageName() + File.separator;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached for non-APK types, unmounted storage, a null root, a folder that could not be
		// made, or any exception. The type's value names the child folder under the external cache
		// directory.
		return getBaseDir(fileType.getValue());
	}

	/**
	 * 取得文件存放路径
	 * 
	 * @param child
	 *            “下载”等文件夹
	 * @return
	 */
	@SuppressLint("NewApi")
	public static String getBaseDir(String child) {
		// getExternalCacheDir can return null when external storage is unavailable, and callers
		// then see a null base path.
		File f =  Global.getContext().getExternalCacheDir();
		if(f != null){
			return f.getAbsolutePath() + File.separator + child
					+ File.separator;	
		}
		return null;
	}

	public static boolean isLowVolume() {
		boolean isLowVol = false;
		// An empty child yields the cache directory itself, with a trailing separator.
		String baseDirPath = getBaseDir("");
		if (baseDirPath == null) {
			return isLowVol;
		}
		File baseDir = new File(baseDirPath);
		if (baseDir.exists()) {
			StatFs baseFs = new StatFs(baseDirPath);
			// The cast to long before multiplying keeps a large block count times block size from
			// overflowing int. For example, 2,000 free blocks of 4,096 bytes is 8,192,000 bytes,
			// below the floor, so the result is true.
			isLowVol = (long) baseFs.getAvailableBlocks() * baseFs.getBlockSize() < THRESH_HOLD;
		} else {
			// A missing directory is created and reported as not low, since there is nothing to
			// measure yet.
			baseDir.mkdirs();
		}
		return isLowVol;
	}

	/**
	 * 根据相对路径，使用默认的基础路径，新建文件。
	 * 
	 * @param fileType
	 *            文件类型
	 * @param relativePath
	 *            相对路径
	 * @return
	 */
	public static File createNewFile(FileType fileType, String relativePath) {
		String fullPath = getFullPath(fileType, relativePath);
		if (!TextUtils.isEmpty(fullPath)) {
			File file = new File(fullPath);
			createFile(file);
			return file;
		} else {
			return null;
		}
	}

	/**
	 * 获取文件的全路径
	 * 
	 * @param fileType
	 * @param releativePath
	 * @return
	 */
	private static String getFullPath(FileType fileType, String releativePath) {
		String baseDir = getBaseDir(fileType);
		if (TextUtils.isEmpty(baseDir)) {
			return null;
		} else {
			// The base already ends with a separator, so relativePath is appended directly, e.g.
			// base + "a.apk".
			return baseDir + releativePath;
		}
	}

	/**
	 * 级联创建父文件夹
	 * 
	 * @param file
	 *            文件对象
	 * 
	 * @return 结果是否成功
	 */
	public static boolean mkParentDirs(File file) {
		File parentFile = file.getParentFile();
		// Returns true when the parent already exists, otherwise whether mkdirs created it.
		if (!parentFile.exists()) {
			return parentFile.mkdirs();
		} else {
			return true;
		}
	}

	/**
	 * 创建新文件
	 * 
	 * @param file
	 *            新文件对象
	 */
	public static void createFile(File file) {
		if (!file.exists()) {
			// Parents are made first because createNewFile throws an IOException when the parent
			// directory is missing. The mkdirs result is ignored, so a failure surfaces in the
			// createNewFile call instead.
			mkParentDirs(file);
			try {
				file.createNewFile();
			} catch (IOException e) {
				// One retry is made if the file still does not exist after the first failure. A
				// second failure is only reported through ErrorUtils, and the method returns
				// normally.
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException ioE) {
						ErrorUtils.error("FU.createFile", file.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param fileType
	 * @param relativePath
	 */
	public static void deleteFile(FileType fileType, String relativePath) {
		String fullPath = getFullPath(fileType, relativePath);
		if (fullPath == null) {
			return;
		}
		File file = new File(fullPath);
		deleteFile(file);
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		if (file == null) {
			return;
		}
		// Files are deleted. Directories are walked recursively and only the files inside them are
		// removed, so the directory tree stays in place.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File subFile : files) {
				deleteFile(subFile);
			}
		}
	}

	public static void saveLog(String content){
		saveLogByName(content,"log");
	}
	
	public static void saveLogByName(String content,String fileName){
		try {
			// Logs go to a fixed folder at the external storage root, not to the app's base
			// directories. Each call replaces the earlier file of the same name, so the file holds
			// only the latest content.
			String path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator +"A-Cynoto";
			File file = new File(path);
			file.mkdirs();
			file = new File(path + File.separator + fileName+".txt");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileWriter writer = new FileWriter(file);
			try {
				writer.write(content);
				writer.flush();
			} finally {
				// close runs even if write or flush throws, and the IOException is then logged by
				// the outer catch.
				writer.close();
			}
		} catch (IOException e) {
			L.s("StorageUtils saveLog e = "+e.toString());
		} 
	}
	
	
	/**
	 * 判断设备是否存在外部存储
	 * 
	 * @return
	 */
	public static boolean hasSdCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
}
