/*
 * Shows a photo whose file path arrives in the "photoPath" intent extra, and lets the user open it
 * in the PGEditSDK editor, share it, or save a copy. The path is the state everything shares: the
 * editor gets it as both source and destination, onResume decodes it again into bm, and the share
 * listener and the save branch both read from it. Page analytics start in onResume and end in
 * onPause under the same screen name.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import us.pinguo.edit.sdk.PGEditActivity;
import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 * 美化照片
 */
public class BeautifyPhotoActivity extends Activity implements
		View.OnClickListener {
	private MyApplication myApp;
	private UMSocialService mController;
	private TextView titleTv;
	private Button saveBtn;
	private ImageButton gobackBtn;
	/**
	 * File path from the "photoPath" extra; the editor launch, every decode and the save branch
	 * all read it.
	 */
	private String path;

	/**
	 * Most recent decode of the photo, replaced on every resume and on save; the share listener
	 * sends whatever it holds when tapped.
	 */
	private Bitmap bm;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beautify_photo);
		myApp = (MyApplication) getApplicationContext();
		mController = myApp.mController;
		image = (ImageView) findViewById(R.id.beautifyPhoto);
		beautifyBtn = (Button) findViewById(R.id.goToBeautify);
		shareBtn = (Button) findViewById(R.id.goToShare);
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("分享图片");

		saveBtn = (Button) findViewById(R.id.operator_btn);
		saveBtn.setText("保存");
		saveBtn.setOnClickListener(this);
		saveBtn.setVisibility(View.VISIBLE);

		path = getIntent().getStringExtra("photoPath");

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks the decoder for a subsampled image so the first preview needs less memory; the
		// decoder may round this value down to a power of two.
		options.inSampleSize = 3;
		bm = BitmapFactory.decodeFile(path, options);
		image.setImageBitmap(bm);
		
		// 启动美肤、美型页面
		beautifyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same path is given as input and output, so the edited result overwrites the
				// original file, and the next onResume shows it.
				PGEditSDK.instance().startEdit(BeautifyPhotoActivity.this,
						PGEditActivity.class, path, path);
			}
		});
		
		// 分享
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The image is built at tap time from the current bm, not from the bitmap decoded
				// in onCreate.
				mController.setShareMedia(new UMImage(
						BeautifyPhotoActivity.this, bm));
				mController.openShare(BeautifyPhotoActivity.this, false);
			}
		});

	}

	private Button beautifyBtn;
	private Button shareBtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.operator_btn:
			// Decodes the file again at full size so the saved copy matches what is on disk now;
			// this also replaces bm.
			bm = BitmapFactory.decodeFile(path);
			String savedPath = DensityUtil.savePhotoToSDCard(bm);
			// savePhotoToSDCard reports failure as an empty string, and the break skips the
			// success toast.
			if ("".equals(savedPath)) {
				Toast.makeText(getApplicationContext(), "照片保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
			Toast.makeText(getApplicationContext(), "照片已存入：" + savedPath, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end is recorded before the activity-level pause, the reverse of the order in
		// onResume.
		MobclickAgent.onPageEnd("BeautifyPhotoScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Decoding on every resume picks up the file the editor rewrote. The first resume replaces
		// onCreate's smaller decode with the full-size one, which the share button sends.
		bm = BitmapFactory.decodeFile(path);
		image.setImageBitmap(bm);

		MobclickAgent.onPageStart("BeautifyPhotoScreen");
		MobclickAgent.onResume(this);
	}

}
