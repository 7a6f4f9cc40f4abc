/*
 * Shows coupons on two swipeable pages, each a MyCouponFragment (the second built with false). Two
 * buttons select a page, and an underline image slides under the active one. Page indices follow
 * fragmentsList: 0 is unuseFragment and 1 is passFragment. Page changes go through
 * MyOnPageChangeListener, which animates the underline by delta from its start x and records
 * currIndex.
 */
package com.prilenia.glasses.activity;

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
import com.prilenia.glasses.fragment.MyCouponFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyCouponActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private MyApplication myApp;

	private ImageButton gobackBtn;
	private TextView titleTv;

	private Button unuseBtn;
	private Button passBtn;
	private ImageView bottomLineIv;

	private int screenW;// 屏幕宽度
	private int positionOne;// 页卡初始位置
	private int delta;// 移动偏移量
	private int currIndex = 0;// 当前页卡编号

	private ArrayList<Fragment> fragmentsList;
	private Fragment unuseFragment;
	private Fragment passFragment;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon);
		myApp = (MyApplication) getApplicationContext();

		fragmentsList = new ArrayList<Fragment>();
		unuseFragment = new MyCouponFragment();
		passFragment = new MyCouponFragment(false);
		// The order of adds fixes the page indices that the two buttons and the listener rely on.
		fragmentsList.add(unuseFragment);
		fragmentsList.add(passFragment);

		initViews();
	}

	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("我的优惠券");

		unuseBtn = (Button) findViewById(R.id.unuse_btn);
		unuseBtn.setOnClickListener(this);
		passBtn = (Button) findViewById(R.id.pass_btn);
		passBtn.setOnClickListener(this);

		bottomLineIv = (ImageView) findViewById(R.id.bottom_line_iv);

		mPager = (ViewPager) findViewById(R.id.coupon_vPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 2 keeps both fragments alive when the user switches
		// between them.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);

		// Must run before the underline is sized and placed, because both steps read screenW and
		// positionOne.
		initWidth();

		ViewGroup.LayoutParams params = bottomLineIv.getLayoutParams();
		// With screenW 1080 the line is 216 wide and starts at x 162, so its centre is at 270, a
		// quarter of the width, under the left button.
		params.width = screenW / 5;
		bottomLineIv.setLayoutParams(params);
		bottomLineIv.setX(positionOne);
	}

	/**
	 * 初始滑动条效果
	 */
	private void initWidth() {
		screenW = myApp.getWindowWidth(this);
		// Because 3/20 plus half of 1/5 equals 1/4, the line is centred in the left half. A delta
		// of half the width moves its centre to three quarters, e.g. 810 for a width of 1080.
		positionOne = (int) (screenW * 3.0F / 20.0F);
		delta = (int) (screenW / 2.0F);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			this.finish();
			break;

		case R.id.unuse_btn:
			mPager.setCurrentItem(0);
			break;
		case R.id.pass_btn:
			mPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// The translation is relative to the x set in initViews, and fillAfter keeps the line
			// at its end offset, so going back to page 0 animates from delta to 0.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(delta, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, delta, 0, 0);
				}
				break;
			}

			// Records the page the line now sits under; the next change uses it to pick the
			// direction.
			currIndex = position;

			animation.setFillAfter(true);
			animation.setDuration(300);
			bottomLineIv.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
