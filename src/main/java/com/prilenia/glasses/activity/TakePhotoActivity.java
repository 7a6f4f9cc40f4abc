/*
 * Shows a live camera preview for taking a face photo, sized to a 3:4 portrait frame and given the
 * glasses picture passed in as glassRes. The sex and glassRes extras come from the launching
 * Intent and are forwarded unchanged when the user skips to SelectFaceActivity, and the skip
 * button appears only when sex is non-empty. The shutter button hands off to
 * CameraPreview.takePhoto, and a canceled result from a launched activity restarts the camera.
 * Analytics page timing runs from onResume to onPause.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.widget.CameraPreview;
import com.umeng.analytics.MobclickAgent;

public class TakePhotoActivity extends BaseActivity implements OnClickListener {

	private MyApplication myApp;

	private CameraPreview mPreview;

	private FrameLayout contentLayout;
	
	private Button takePhotoBtn, skipBtn;

	private int windowsHeight, glassRes;

	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		
		myApp = (MyApplication) getApplicationContext();

		sex = getIntent().getStringExtra("sex");
		// -1 is the value when the extra is absent, and it is handed to the preview as is.
		glassRes = getIntent().getIntExtra("glassRes", -1);

		initViews();
	}

	private void initViews() {

		contentLayout = (FrameLayout) findViewById(R.id.content_layout);

		mPreview = new CameraPreview(this);
		mPreview.setGlassRes(glassRes);

		windowsHeight = myApp.getWindowHeight(this);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Width is three quarters of the window height minus 10dp, giving a 3:4 frame; e.g. height
		// 1280 with 10dp = 20px gives (1280 - 20) * 3 / 4 = 945px.
		params.width = (int) ((windowsHeight - DensityUtil.dip2px(this, 10)) * 3 / 4.0f);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		// Index 0 puts the preview beneath the layout's buttons in the FrameLayout's drawing
		// order.
		contentLayout.addView(mPreview, 0, params);
		
		takePhotoBtn = (Button) findViewById(R.id.take_photo_btn);
		takePhotoBtn.setOnClickListener(this);
		
		skipBtn = (Button) findViewById(R.id.skip_btn);
		skipBtn.setOnClickListener(this);
		
		if(sex == null || "".equals(sex)) {
			skipBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo_btn:
			mPreview.takePhoto();
			break;
		case R.id.skip_btn:
			Intent intent = new Intent(this, SelectFaceActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("glassRes", glassRes);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_CANCELED) {
			mPreview.startCamera();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TakePhotoScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TakePhotoScreen");
		MobclickAgent.onResume(this);
	}
}
