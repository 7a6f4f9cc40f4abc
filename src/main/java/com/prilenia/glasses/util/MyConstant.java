/*
 * Holds the shared string keys: broadcast action names that activities send and listen for, plus
 * the name of one SharedPreferences file and the keys stored in it.
 */
package com.prilenia.glasses.util;

public class MyConstant {

	// 广播
	public static final String ACTIVITY_FINISH = "com.prilenia.glasses.ACTIVITY_FINISH";
	/**
	 * Each action string starts with the app's package name, so it does not clash with broadcasts
	 * from other apps.
	 */
	public static final String ACTIVITY_IDENTIFY_PASS = "com.prilenia.glasses.ACTIVITY_IDENTIFY_PASS";
	public static final String ACTIVITY_LOCATION = "com.prilenia.glasses.ACTIVITY_LOCATION";
	public static final String ACTIVITY_PAY = "com.prilenia.glasses.ACTIVITY_PAY";
	public static final String ACTIVITY_UPDATE_COMMENT_COUNT = "com.prilenia.glasses.ACTIVITY_UPDATE_COMMENT_COUNT";
	public static final String ACTIVITY_UPDATE_LIKE = "com.prilenia.glasses.ACTIVITY_UPDATE_LIKE";
	public static final String ACTIVITY_WEB_LOGIN = "com.prilenia.glasses.ACTIVITY_WEB_LOGIN";

	// SharedPreferences
	public static final String SharedPreferencesName = "glasses";
	/**
	 * The keys below are read and written in the file named above; renaming one makes values saved
	 * under the old key unreachable.
	 */
	public static final String SharedPreferencesPath = "path";
	public static final String SharedPreferencesMidX = "midX";
	public static final String SharedPreferencesMidY = "midY";
	public static final String SharedPreferencesEyeDistant = "eyeDistant";
	/** 前缀，后接 0 到 8：眼镜矩阵的九个值 */
	public static final String SharedPreferencesMatrix = "matrix";
	public static final String SharedPreferencesUserId = "userId";
	public static final String SharedPreferencesPhone = "phone";
	public static final String SharedPreferencesPwd = "pwd";
	public static final String SharedPreferencesCookieString = "cookieString";
}
