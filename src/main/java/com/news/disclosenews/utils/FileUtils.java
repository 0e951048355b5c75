package com.news.disclosenews.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.news.disclosenews.basic.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：应用目录、首次运行状态、图片保存
 */
public class FileUtils {

	private static final String FRIST = "frist";

	/**
	 * The app's own folder, created if missing: "disnews" under the app's external files folder,
	 * or under its internal files folder when there is no external storage.
	 */
	public static String getHomePath() {
		BaseApplication application = BaseApplication.getInstance();
		File root = application.getExternalFilesDir(null);
		if (root == null) {
			root = application.getFilesDir();
		}
		File home = new File(root, "disnews");
		if (!home.exists()) {
			home.mkdirs();
		}
		return home.getAbsolutePath();
	}

	/**
	 * True until saveFristState has been called for this version.
	 */
	public static boolean isFrist(String version) {
		SharedPreferences preferences = BaseApplication.getInstance()
				.getSharedPreferences(FRIST, Context.MODE_PRIVATE);
		return !preferences.getBoolean(version, false);
	}

	public static void saveFristState(String version) {
		SharedPreferences preferences = BaseApplication.getInstance()
				.getSharedPreferences(FRIST, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(version, true).commit();
	}

	/**
	 * Writes the bitmap as a JPEG into the app's folder and returns the file's path. The path is
	 * returned even when the write fails (the caller makes a File of it), so the file may then be
	 * missing.
	 */
	public static String saveBitMap(Bitmap bitmap) {
		File file = new File(getHomePath(), System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file.getAbsolutePath();
	}
}
