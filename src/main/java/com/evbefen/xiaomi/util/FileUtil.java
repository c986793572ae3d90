/*
 * Static file helpers built around two working folders, temp and voice, which are created under a
 * root directory. setRootDir must run first: until then tempRootDir and voiceDir are null, and
 * pathInTemp or voiceFileName give strings beginning with "null". The helpers cover stream
 * copying, recursive deletion, renaming with a copy fallback, MD5-based temp names and whole-file
 * loading. Failures are mostly swallowed and reported as 0, false or null.
 */
package com.evbefen.xiaomi.util;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FileUtil {
	private static String rootDir;
	/**
	 * Seven days in milliseconds, 604,800,000, used by cleanCachedFiles.
	 */
	private static long FILE_CHACHE_MAX_TIME = 7 * 24 * 60 * 60 * 1000;
	private static String tempRootDir;
	private static String voiceDir;
	
	public static String getRootDir() {
		return rootDir;
	}

	/**
	 * Both subfolders are created if missing and restricted to the owner with chmod 700.
	 */
	public static void setRootDir(String rootDir) {
		FileUtil.rootDir = rootDir;

		tempRootDir = rootDir + "/temp/";
		File f = new File(tempRootDir);
		if (!f.exists())
			f.mkdirs();
		chmod("700", tempRootDir);
		
		voiceDir = rootDir + "/voice/";
		f = new File(voiceDir);
		if (!f.exists())
			f.mkdirs();
		chmod("700", voiceDir);
	}

	public static boolean fileIsExists(String strFile) {
		if (strFile == null || strFile.length() == 0)
			return false;

		File f = new File(strFile);
		if (!f.exists()) {
			return false;
		}

		return true;
	}

	/**
	 * Runs "chmod <permission> <path>" as a separate process without waiting for it, so the mode
	 * may not be applied when this returns. An IOException is only printed.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 流转换

	public static long streamTrans(InputStream instm, OutputStream outstm) {
		// Copies in 10,240-byte chunks and returns the total bytes written. Any exception resets
		// the result to 0, even after a partial write. Neither stream is closed here.
		long ret = 0;
		try {

			int len;
			byte[] buffer = new byte[10240];

			len = instm.read(buffer);
			while (len > 0) {
				outstm.write(buffer, 0, len);
				ret += len;

				len = instm.read(buffer);
			}
			outstm.flush();
		} catch (Exception e) {
			ret = 0;
		}

		return ret;
	}

	// 创建目录

	public static void makeDir(String strdir) {
		File destDir = new File(strdir);
		if (!destDir.exists())
			destDir.mkdirs();
	}

	// 删除文件

	public static void deleteFilename(String filename) {
		if (!TextUtils.isEmpty(filename)) {
			File file = new File(filename);
			deleteFile(file);
		}
	}

	// 删除子目录(这个一般用于缓存目录)

	public static void deleteSubDir(String dirname) {
		// Empties a directory by deleting it with its contents and then recreating it empty.
		deleteDir(dirname);
		makeDir(dirname);
	}

	// 删除整个目录

	public static void deleteDir(String dirname) {
		File file = new File(dirname);
		deleteFile(file);
	}

	// 删除文件

	public static void deleteFile(File file) {
		// Recursive: files are deleted directly, and a directory is emptied child by child before
		// it is deleted. A path that is neither a file nor a directory is left alone.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// 递规的方式删除文件夹
			File[] files = file.listFiles();
			if (files == null || files.length == 0)
				file.delete();
			else {
				for (int i = 0; i < files.length; i++)// 遍历目录下所有的文件
				{
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
				file.delete();// 删除文件夹
			}
		}
	}

	// 重命名文件。

	public static boolean renameFile(String filesrc, String filedst) {
		boolean ret = false;
		File file1 = new File(filesrc);
		File file2 = new File(filedst);
		// Tries renameTo first. If that fails, the file is copied through streamTrans, and the
		// source is deleted only when the bytes copied equal its length, for example 5,000 of
		// 5,000. A short copy returns false and keeps the source.
		if (file1.exists()) {
			if (file1.renameTo(file2))
				ret = true;
			else {
				// 用输入输出流实现复制，然后删掉源文件

				try {
					FileInputStream fis = new FileInputStream(filesrc);
					FileOutputStream fos = new FileOutputStream(filedst);
					if (fis != null && fos != null) {
						long copied = streamTrans(fis, fos);
						fis.close();
						fos.flush();
						fos.close();

						// 删除源文件

						if (copied == file1.length()) {
							FileUtil.deleteFilename(filesrc);
							ret = true;
						}
					}
				} catch (Exception e) {
				}
			}
		}

		return ret;
	}

	// 根据某个字符串得到文件名

	public static String getTempFileName(String salt, String extName) {
		// A null salt is replaced by the current date text plus nanoTime, so each call yields a
		// fresh name. A given salt always maps to the same AppUtil.MD5 name, with ".ext" appended
		// only when extName is non-empty.
		if (salt == null) {
			Date d = new Date();
			salt = d.toString() + String.valueOf(System.nanoTime());
		}

		String filename = AppUtil.MD5(salt);
		if (extName != null && extName.length() > 0) {
			filename += "." + extName;
		}
		return filename;
	}

	// 根据某个字符串得到文件全文件名

	public static String getTempFullFileName(String salt, String extName) {
		String fileName = getTempFileName(salt, extName);
		String ret = pathInTemp(fileName);

		return ret;
	}

	// 加载文件

	public static byte[] loadFileData(String fullFileName) {
		// Sizes the buffer from available() and fills it with a single read call. Returns null if
		// opening or reading throws.
		try {
			FileInputStream in = new FileInputStream(fullFileName);
			DataInputStream dis = new DataInputStream(in);
			int len = dis.available();

			byte[] b = new byte[len];
			dis.read(b);

			dis.close();

			return b;
		} catch (Exception e) {

		}
		return null;
	}

	public static String getTempFullFileName(String extName) {
		return getTempFullFileName(null, extName);
	}

	public static String getTempFullFileName() {
		return getTempFullFileName(null, null);
	}

	public static String getTempFileName(String extName) {
		return getTempFileName(null, extName);
	}

	public static String getTempFileName() {
		return getTempFileName(null, null);
	}

	public static String pathInPending(String fileName) {
		return null;
	}

	public static String pathInCache(String fileName) {
		return null;
	}

	public static String pathInTemp(String fileName) {
		return tempRootDir + fileName;
	}

	public static String tempPath() {
		return null;
	}
	
	public static String voicePath() {
		return voiceDir;
	}
	
	public static String voiceFileName(String voiceName)
	{
		return voiceDir + voiceName;
	}
	
	/**
	 * Deletes voice-folder files last modified more than seven days ago. For example, a file from
	 * eight days ago gives inter = 691,200,000, which is over 604,800,000, so it is removed.
	 */
	public static void cleanCachedFiles(){
		
			//清除语音目录中超过缓存时间的文件
			Date now = new Date();
			long ns = now.getTime();
			
			File vc = new File(voiceDir);
			if (vc.exists() && vc.isDirectory()){
				File[] files = vc.listFiles();
				if (files.length > 0){
					for (int i = 0; i < files.length; i++ ){
						File file = files[i];
						long inter = ns - file.lastModified();
						if(inter > FILE_CHACHE_MAX_TIME){
							// Files older than the cache limit are removed now.
							file.delete();
						}
					}
				}
			}
		}
}
