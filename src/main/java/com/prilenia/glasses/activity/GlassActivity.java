/*
 * Glasses purchase screen with two pages: a try-on page built from the user's face photo and a
 * shop page. onCreate reads the photo from the application's path, scales it to the screen width
 * and passes it, with the glass id and the overlay views, to the try-on fragment. The buttons and
 * swiping move between page 0 (online) and page 1 (shop), and an underline slides by delta to mark
 * the current page. Location broadcasts go to the shop fragment only while the activity is started
 * and page 1 is current.
 */
package com.prilenia.glasses.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.MyFragmentPagerAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.fragment.GlassOnlineFragment;
import com.prilenia.glasses.fragment.GlassShopFragment;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 眼镜
 */
public class GlassActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private TextView titleTv;
	private ImageView faceIv, bottomLineIv;
	private View selectLayout;
	private Button buyShopBtn, buyOnlineBtn;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	
	private MyApplication myApp;
	private String path, glassId;
	/**
	 * Screen width divided by the width of the decoded photo, so that scaling by it makes the
	 * photo exactly screen-wide.
	 */
	private float rate;
	private Bitmap face;
	
	/**
	 * Index of the shown page; onPageSelected reads the old value to pick the slide direction
	 * before overwriting it.
	 */
	private int currIndex = 0;
	private int positionOne;//下方横线的初始位置
	/**
	 * How far the underline slides between the two tab positions, 100dp in pixels.
	 */
	private int delta;
	
	private boolean isActive = true;
	private MainReceiveBroadCast mainReceiveBroadCast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glass);
		
		myApp = (MyApplication) getApplicationContext();
		glassId = getIntent().getStringExtra("glassid");
		
		//读取并缩放相片
		path = myApp.path;
		int screenWidth = myApp.getWindowWidth(this);
		
		// First pass reads only the photo size; inSampleSize is then the integer ratio to the
		// screen width. Example: a 3000px photo on a 1080px screen gives 3000/1080 = 2, decoding
		// 1500px wide. A photo narrower than the screen gives 0, which the decoder treats as 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int w = options.outWidth;
		options.inSampleSize = w/screenWidth;
		options.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		face = BitmapFactory.decodeFile(path, options);
		
		// Continuing the example, 1080/1500 = 0.72, which brings the 1500px bitmap to 1080px; a
		// narrow photo gets a rate above 1 and is enlarged.
		rate = (float)screenWidth / face.getWidth();
		Matrix matrix1 = new Matrix();
		matrix1.postScale(rate, rate);
		
		face = Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), matrix1, true);
		
		initViews();
		
		mainReceiveBroadCast = new MainReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();     
		intentFilter.addAction(MyConstant.ACTIVITY_LOCATION);
		registerReceiver(mainReceiveBroadCast, intentFilter); 
	}

	private void initViews() {
		gobackBtn = (ImageButton)findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		titleTv = (TextView)findViewById(R.id.title_tv);
		titleTv.setText("眼镜购买");
		
		faceIv = (ImageView)findViewById(R.id.face_iv);
		selectLayout = findViewById(R.id.select_layout);
		selectLayout.setVisibility(View.INVISIBLE);
		
		buyShopBtn = (Button)findViewById(R.id.buy_shop_btn);
		buyShopBtn.setOnClickListener(this);
		
		buyOnlineBtn = (Button)findViewById(R.id.buy_online_btn);
		buyOnlineBtn.setOnClickListener(this);
		
		bottomLineIv = (ImageView)findViewById(R.id.bottom_line_iv);
		
		fragmentsList = new ArrayList<Fragment>();
		// List order fixes the page indexes that onClick, onPageSelected and updateLocationData
		// rely on: 0 for online, 1 for shop.
		Fragment glassOnlineFragment = new GlassOnlineFragment(faceIv, face, selectLayout, glassId);
		Fragment glassShopFragment = new GlassShopFragment(glassId);
		fragmentsList.add(glassOnlineFragment);
		fragmentsList.add(glassShopFragment);
		
		mPager = (ViewPager)findViewById(R.id.shop_vPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(currIndex);
		// With a limit of 2, both pages stay created, so the shop fragment exists when location
		// arrives.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		// Must run before setX below, which reads positionOne.
		initWidth();
		
		//初始化下方的横线宽度
		ViewGroup.LayoutParams params = bottomLineIv.getLayoutParams();
		params.width = DensityUtil.dip2px(this, 60);
		bottomLineIv.setLayoutParams(params);
		
		// The underline starts under the first tab; the page animations move it relative to this
		// spot.
		bottomLineIv.setX(positionOne);
	}
	
	private void initWidth() {
		positionOne = DensityUtil.dip2px(this, 20);
		delta = DensityUtil.dip2px(this, 100);
	}
	
	//定位更新，更新附近门店
	public void updateLocationData(double latitude, double longitude) {
		// Location is passed on only while the shop page is shown.
		if(currIndex == 1) {
			if(fragmentsList.get(1)!=null) {
				((GlassShopFragment)fragmentsList.get(1)).updateLocationData(latitude, longitude);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.goback_btn: {
				finish();
				break;
			}
			case R.id.buy_online_btn: {
				mPager.setCurrentItem(0);
				break;
			}
			case R.id.buy_shop_btn: {
				mPager.setCurrentItem(1);
				break;
			}
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		public void onPageSelected(int position) {
			Animation animation = null;
			
			switch (position) {
				case 0:
					if(currIndex == 1) {
						// Slides from the shop offset back to the starting position.
						animation = new TranslateAnimation(delta, 0f, 0f, 0f);
					}
					break;
				case 1:
					if(currIndex == 0) {
						animation = new TranslateAnimation(0f, delta, 0f, 0f);
					}
					break;
			}
			currIndex = position;
			// Keeps the line where the animation ends; without it the line would snap back to
			// positionOne.
			animation.setFillAfter(true);
			animation.setDuration(300);
			bottomLineIv.startAnimation(animation);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mainReceiveBroadCast);
	}

	@Override
	protected void onStart() {
		isActive = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		isActive = false;
		super.onStop();
	}

	
	public class MainReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(isActive) {
				String action = intent.getAction();
				if(MyConstant.ACTIVITY_LOCATION.equals(action)) {
					double latitude = intent.getDoubleExtra("lat", 0);
					double longitude = intent.getDoubleExtra("lng", 0);
					
					updateLocationData(latitude, longitude);
				}
			}
		}	
	}
	
	@Override
	protected void onPause() {
		// Location stops on every pause, and onResume here does not start it again.
		myApp.stopLocate();
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
}
