/*
 * Shows a titled screen whose ad container is handed to the Alimama MMU SDK in onCreate, with a
 * back button that finishes the activity and Umeng page tracking around pause and resume.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alimama.mobile.sdk.MmuSDK;
import com.alimama.mobile.sdk.config.ContainerProperties;
import com.alimama.mobile.sdk.config.MmuSDKFactory;
import com.prilenia.glasses.R;
import com.umeng.analytics.MobclickAgent;

public class PromotionActivity extends Activity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private TextView titleTv;
	private ViewGroup ad;
	private MmuSDK mmuSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);

		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("应用推荐");
		
		ad = (ViewGroup) findViewById(R.id.ad);
		String slotId = "YOUR_SLOT_ID";
		setupAlimama(slotId);
	}

	
	/**
	 * Initializes the SDK with the application object, then attaches a ContainerProperties that
	 * binds the slot id and the ad ViewGroup to this activity; ad must already be found, so this
	 * runs after findViewById in onCreate.
	 */
	private void setupAlimama(String slotId){
		mmuSDK = MmuSDKFactory.getMmuSDK();
		mmuSDK.init(this.getApplication());
		ContainerProperties conProps = new ContainerProperties(this, slotId, ad);
		mmuSDK.attach(conProps);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PromotionScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PromotionScreen");
        MobclickAgent.onResume(this);
	}
}
