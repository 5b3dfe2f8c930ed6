/*
 * Finds per-volume download directories for the app and measures their space. listDownloadDirs
 * uses Context.getExternalFilesDirs when reflection finds it, or otherwise builds
 * Android/data/<package>/files/Download paths from the volume paths of StorageManager. It then
 * fills each StorageInfo's free and total bytes from StatFs and clears the writable flag on
 * exactly one entry, chosen by path or by free space. refreshSpace repeats the StatFs measurement
 * for a single entry.
 */
package com.lanvezo.app.download.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.lanvezo.base.context.AppContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StorageUtils2
{
	/**
	 * Returns an empty list when neither route yields a directory; subdir must be non-null because
	 * isEmpty is called on it.
	 */
	@SuppressLint({"NewApi"})
	public static List<StorageInfo> listDownloadDirs(String subdir)
	{
		List<StorageInfo> listDir = new ArrayList<StorageInfo>();
		Context context = AppContext.getContext();

		Method method_getExternalFilesDirs = null;
		try
        {
            Class[] types = { String.class };
            // Looked up reflectively so the direct call below runs only where the platform method
            // exists; a missing method selects the volume-path route.
            method_getExternalFilesDirs = context.getClass().getMethod("getExternalFilesDirs", types);
        }
		catch (NoSuchMethodException e)
		{
			method_getExternalFilesDirs = null;
		}
		
		Method method_getAvailableBlocksLong = null;
        try
        {
            // Presence of getAvailableBlocksLong selects the long StatFs getters; otherwise the
            // int getters are used and their results are widened to long before multiplying.
            method_getAvailableBlocksLong = StatFs.class.getMethod("getAvailableBlocksLong");
        }
        catch (NoSuchMethodException e)
        {
        	method_getAvailableBlocksLong = null;
        }
        
        if (method_getExternalFilesDirs != null)
        {
        	// per-volume app directories are available directly
        	File[] dirs = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
        	if ((dirs != null) && (dirs.length > 0))
        	{
        		for (File dir : dirs)
        		{
        			// The platform returns null entries for volumes that are not currently
        			// available, and these are skipped.
        			if (dir == null)
        				continue;
        			if (!subdir.isEmpty())
        			{
        				String strDir = dir.toString();
	                	// A trailing slash is trimmed so the join has one separator, e.g.
	                	// /x/Download/ with subdir movies gives /x/Download/movies.
	                	if (strDir.endsWith("/"))
	                		strDir = strDir.substring(0, strDir.length() - 1);
        				String strFullDir = String.format("%s/%s", strDir, subdir);
        				File fileDir = new File(strFullDir);
        				// Unlike the volume-path route, the entry is added even if mkdirs fails or
        				// the directory is not writable.
        				if (!fileDir.exists())
        					fileDir.mkdirs();
        				listDir.add(new StorageInfo(fileDir));
        			}
        			else
        			{
        				listDir.add(new StorageInfo(dir));
        			}
        		}
        	}
        }
        else
        {
        	// older devices: build app directories from the hidden volume path list
            StorageManager storageManager = (StorageManager)context.getSystemService("storage");
            // getVolumePaths is not public API, so it is looked up reflectively; if the lookup or
            // the call fails, the list stays empty.
            Method method_getVolumePath = null;
            try
            {
                method_getVolumePath = storageManager.getClass().getMethod("getVolumePaths");
            }
            catch (Exception e)
            {
                method_getVolumePath = null;
            }
            
            if (method_getVolumePath != null)
            {
            	String[] arrayVolumePath = null;
                try
                {
                    arrayVolumePath = (String[])method_getVolumePath.invoke(storageManager);
                }
                catch (Exception e)
                {
                	arrayVolumePath = null;
                }
                
                if ((arrayVolumePath != null) && (arrayVolumePath.length > 0))
                {
                	for (int i = 0; i < arrayVolumePath.length; i++)
                	{
                		String suffix = "";
                        if (!subdir.isEmpty())
                        {
                            suffix = "/" + subdir;
                        }
                		// For volume /storage/sdcard1 and subdir movies this gives
                		// /storage/sdcard1/Android/data/<package>/files/Download/movies; an empty
                		// subdir ends the path at Download.
                		String strFullDir = String.format("%s/Android/data/%s/files/%s%s", new Object[] { 
                				arrayVolumePath[i], 
                				context.getApplicationContext().getPackageName(), 
                				Environment.DIRECTORY_DOWNLOADS, 
                				suffix });
                		File fileDir = new File(strFullDir);
                		// A volume is kept only if its directory exists or could be created and is
                		// writable; the non-short-circuit & still evaluates canWrite after a
                		// failed mkdirs.
                		boolean bMakeDir = fileDir.exists() ? true : fileDir.mkdirs();
                		bMakeDir = bMakeDir & fileDir.canWrite();
                		if (bMakeDir)
                			listDir.add(new StorageInfo(fileDir));
                	}
                }
            }
        }

        if (listDir.size() > 0)
        {
        	for (int i = 0; i < listDir.size(); i++)
        	{
        		StorageInfo info = listDir.get(i);
        		
        		long nFreeBytes;
        		long nTotalBytes;
        		long nSize;
        		// Sizes describe the file system holding the directory, bytes = blocks × block
        		// size, e.g. 1,000,000 free blocks of 4096 bytes give 4,096,000,000 free bytes.
        		StatFs stat = new StatFs(info.file.toString());
        		if (method_getAvailableBlocksLong != null)
        		{
            		long nFreeBlocks = stat.getAvailableBlocksLong(); 
            		long nTotalBlocks = stat.getBlockCountLong();
            		nSize = stat.getBlockSizeLong();
            		nFreeBytes = nFreeBlocks * nSize; 
            		nTotalBytes = nTotalBlocks * nSize; 
        		}
        		else
        		{
            		long nFreeBlocks = stat.getAvailableBlocks();
            		long nTotalBlocks = stat.getBlockCount();
            		nSize = stat.getBlockSize();
            		nFreeBytes = nFreeBlocks * nSize; 
            		nTotalBytes = nTotalBlocks * nSize; 
        		}
        		
        		info.totalBytes = nTotalBytes;
        		info.freeBytes = nFreeBytes; 
        		listDir.set(i, info);
        	}
    		
        	// With a single directory, that entry is marked not writable and returned.
        	if (listDir.size() == 1)
        	{
        		StorageInfo info = listDir.get(0);
        		info.writable = false;
        		return listDir;
        	}
        	else if (listDir.size() >= 2)
        	{
        		boolean bHasBadDevice = false;
        		for (int i = 0; i < listDir.size(); i++)
        		{
        			StorageInfo info = listDir.get(i);
        			String sFile = info.file.toString();
        			// Only the first entry whose path contains emmc or emulate is marked; the
        			// break leaves any later match untouched.
        			if (sFile.contains("emmc") || sFile.contains("emulate"))
        			{
        				bHasBadDevice = true;
        				info.writable = false;
        				listDir.set(i, info);
                    	break;
        			}
        		}
        		
        		// Without such a path, the entry with the fewest free bytes is marked. Because the
        		// comparison is strict, a tie goes to the earliest index, e.g. free bytes of 5 GB,
        		// 2 GB and 2 GB mark index 1.
        		if (!bHasBadDevice)
        		{
        			long nMinFreeSpace = listDir.get(0).freeBytes;
                    int nIndexBestDevice = 0;
        			for (int i = 0; i < listDir.size(); i++)
        			{
        				long nFreeSpace = listDir.get(i).freeBytes;
        				if (nFreeSpace < nMinFreeSpace)
        				{
        					nMinFreeSpace = nFreeSpace;
        					nIndexBestDevice = i;
        				}
        			}
        			
        			StorageInfo info = listDir.get(nIndexBestDevice);
        			info.writable = false;
        			listDir.set(nIndexBestDevice, info);
        		}
        	}
        }
            
		return listDir;
	}
	
	@SuppressLint({"NewApi"})
	public static boolean refreshSpace(StorageInfo item)
	{
        // Returns true and updates both sizes only for a writable directory. It returns false when
        // the directory is not writable or when StatFs, a getter or a null item throws, leaving
        // the old values in place.
        boolean result = false;
		try
		{
            if(item.file.canWrite())
            {
        		StatFs stat;
        		long nFreeBlocks = 0;
        		long nTotalBlocks = 0;
        		long nSize = 0;
        		Method method_getAvailableBlocksLong = null;
        		
        		try
                {
        			// The reflective check runs on each call, just as in listDownloadDirs.
        			method_getAvailableBlocksLong = StatFs.class.getMethod("getAvailableBlocksLong");
                }
                catch (NoSuchMethodException e)
                {
                	method_getAvailableBlocksLong = null;
                }
        		
        		stat = new StatFs(item.file.toString());
        		
        		long nFreeBytes = 0;
                long nTotalBytes = 0;
        		if (method_getAvailableBlocksLong != null)
        		{
            		nFreeBlocks = stat.getAvailableBlocksLong(); 
            		nTotalBlocks = stat.getBlockCountLong();
            		nSize = stat.getBlockSizeLong();
                    nFreeBytes = nFreeBlocks * nSize; 
                    nTotalBytes = nTotalBlocks * nSize; 
        		}
        		else
        		{
            		nFreeBlocks = stat.getAvailableBlocks();
            		nTotalBlocks = stat.getBlockCount();
            		nSize = stat.getBlockSize();
                    nFreeBytes = nFreeBlocks * nSize; 
                    nTotalBytes = nTotalBlocks * nSize; 
        		}
        		
                // Both fields are assigned only after every getter has succeeded, so an exception
                // never leaves a half-updated item.
                item.totalBytes = nTotalBytes;
                item.freeBytes = nFreeBytes; 
                result = true;
            }
            return result;
		}
		catch (Exception e)
		{
        }
        return result;
	}
}
