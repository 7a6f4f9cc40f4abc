/*
 * Shows the "my glasses plan" screen with one face image. If the "thumb" int extra is present,
 * that drawable id is shown. Otherwise the screen decodes the file at the path that
 * FacePreview.getThumbPath builds from the application state.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.FacePreview;

/**
 * 我的配镜方案，显示脸部缩略图（模特照片时为模特的缩略图）
 */
public class CustomizeGlassActivity extends Activity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private TextView titleTv;
	private ImageView faceTypeIv;

	private MyApplication myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_glass);

		myApp = (MyApplication) getApplicationContext();

		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("我的配镜方案");
		faceTypeIv = (ImageView) findViewById(R.id.face_type_iv);

		// -1 is the default meaning that no drawable id was passed. In that case
		// BitmapFactory.decodeFile returns null for a missing or unreadable file, and the image
		// view is then left empty instead of failing.
		int thumb = getIntent().getIntExtra("thumb", -1);
		if (thumb != -1) {
			faceTypeIv.setImageResource(thumb);
		} else {
			faceTypeIv.setImageBitmap(BitmapFactory.decodeFile(FacePreview.getThumbPath(myApp)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		}
	}
}
