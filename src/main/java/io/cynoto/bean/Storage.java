/*
 * Reads the total and available byte counts of the file system holding a directory once, in the
 * constructor, through StatFs. Both stay 0 when the path does not exist or when its name starts
 * with a dot.
 */
package io.cynoto.bean;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.StatFs;

import java.io.File;

public class Storage {
	int version = Build.VERSION.SDK_INT;
	private long maxsize;

	private long freesize;

	private String dirpath;

	public Storage(String dirpath) {
		this.dirpath = dirpath;
		checkState();
	}
	@SuppressLint("NewApi")
	private void checkState() {
		File dirfile = new File(dirpath);
		final String myfilename = dirfile.getName();
		if ((!dirfile.exists()) || myfilename.indexOf(".")==0) {
			return;
		}
		StatFs stat = new StatFs(dirfile.getAbsolutePath());
		// Below API 18 the int-returning StatFs methods are used and widened to long; for example,
		// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
		if(version<18){
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availableBlocks = stat.getAvailableBlocks();
			maxsize = Long.valueOf(String.valueOf(totalBlocks)) * blockSize;
			freesize = Long.valueOf(String.valueOf(availableBlocks)) * blockSize;
		}else{
			long blockSize = stat.getBlockSizeLong();
			long totalBlocks = stat.getBlockCountLong();
			long availableBlocks = stat.getAvailableBlocksLong();
			maxsize = totalBlocks * blockSize;
			freesize = Long.valueOf(String.valueOf(availableBlocks)) * stat.getBlockSize();
		}
		
	}



	/**
	 * @return the maxsize in bytes
	 */
	public long getMaxsize() {
		return maxsize;
	}


	/**
	 * @return the freesize in bytes
	 */
	public long getFreesize() {
		return freesize;
	}

	/**
	 * @return the dirpath
	 */
	public String getDirpath() {
		return dirpath;
	} 

}
