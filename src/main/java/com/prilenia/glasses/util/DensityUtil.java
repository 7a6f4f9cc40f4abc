/*
 * Static helpers that convert dp to pixels, check an 11-digit mobile number, and save a bitmap as
 * a JPEG under external storage, named by the current time.
 */
package com.prilenia.glasses.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class DensityUtil {

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the value rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 是否为手机号码：1 开头的 11 位数字
	 */
	public static boolean isMobile(String mobile) {
		if (mobile == null) {
			return false;
		}
		// A 1, then a digit from 3 to 9, then nine more digits; matches covers the whole string.
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 将bitmap对象存在SD卡的 glass/share/ 目录
	 * @return 保存的文件路径，失败时为空字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String savePhotoToSDCard(Bitmap bmp) {
		String filename = "";
		try {
			String path = Environment.getExternalStorageDirectory() + "/glass/share/";
			File fileFolder = new File(path);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			// Names have one-second resolution, so saves in the same second get the same name.
			filename = path + dateFormat.format(new Date()) + ".jpg";
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename));
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
			filename = "";
		}
		return filename;
	}
}
