package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Stand-in for the downloader's file helpers: where the Play Store delivers an expansion file, and its check. */
public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName)
	{
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists())
		{
			if (file.length() == fileSize) return true;
			if (deleteFileOnMismatch) file.delete();
		}
		return false;
	}
}
