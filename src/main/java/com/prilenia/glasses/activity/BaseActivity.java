/*
 * Base for screens that must close together. Each instance registers a receiver for
 * MyConstant.ACTIVITY_FINISH in onCreate and unregisters it in onDestroy. Sending that broadcast
 * therefore finishes every subclass screen that is still alive.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.prilenia.glasses.util.MyConstant;

/**
 * 拍照流程界面的基类，收到 ACTIVITY_FINISH 广播时关闭自己
 */
public class BaseActivity extends Activity {

	private FinishReceiveBroadCast finishReceiveBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishReceiveBroadCast = new FinishReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyConstant.ACTIVITY_FINISH);
		// This registration is paired with the unregister in onDestroy, so a subclass that
		// overrides either method must call super or the receiver leaks or is never added.
		registerReceiver(finishReceiveBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(finishReceiveBroadCast);
	}

	/**
	 * 接收关闭界面的广播
	 */
	private class FinishReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here, although the filter already limits delivery to it.
			if (MyConstant.ACTIVITY_FINISH.equals(intent.getAction())) {
				finish();
			}
		}
	}
}
