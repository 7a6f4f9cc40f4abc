/*
 * Start screen that routes the user. It opens MainActivity when MyApplication holds a saved photo
 * path, otherwise SelectSexActivity, and then finishes so Back does not return to it.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;

/**
 * 启动界面：已保存脸部照片时进入主界面，否则从选择性别开始
 */
public class WelcomeActivity extends Activity {

	private MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		myApp = (MyApplication) getApplicationContext();
		Intent intent;
		// MyApplication loads path with a default of "", so a first launch with nothing saved goes
		// to SelectSexActivity.
		if (myApp.path != null && !"".equals(myApp.path)) {
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, SelectSexActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
