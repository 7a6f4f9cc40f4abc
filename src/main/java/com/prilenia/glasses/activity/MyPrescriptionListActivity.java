/*
 * Hosts two PrescriptionFragment pages in a ViewPager, the default-constructed one at index 0 and
 * one built with false at index 1, switched by swiping or by two tab buttons. An underline image
 * slides between the two tabs. initViews installs the adapter and page listener, then initWidth
 * derives the underline geometry from the window width. The listener reads currIndex to choose the
 * slide direction and then stores the new page there.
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
import com.prilenia.glasses.fragment.PrescriptionFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPrescriptionListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private MyApplication myApp;

	private ImageButton gobackBtn;
	private TextView titleTv;
	private Button passBtn, verifyBtn;
	private ImageView bottomLineIv; // 底部线条图片
	private ViewPager mPager; // 页卡

	private ArrayList<Fragment> fragmentsList;
	private Fragment prescriptionPassFragment;
	private Fragment prescriptionVerifyFragment;

	private int screenW; // 屏幕宽度
	private int positionOne, delta; // 初始位置与移动距离
	/**
	 * Holds the previously selected page so onPageSelected can tell which way to slide the
	 * underline.
	 */
	private int currIndex = 0; // 当前页卡编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_prescription_list);

		myApp = (MyApplication) getApplicationContext();
		
		fragmentsList = new ArrayList<Fragment>();
		prescriptionPassFragment = new PrescriptionFragment();
		prescriptionVerifyFragment = new PrescriptionFragment(false);
		fragmentsList.add(prescriptionPassFragment);
		fragmentsList.add(prescriptionVerifyFragment);

		initViews();
	}

	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("历史验光");
		
		passBtn = (Button) findViewById(R.id.pass_btn);
		passBtn.setOnClickListener(this);
		verifyBtn = (Button) findViewById(R.id.verify_btn);
		verifyBtn.setOnClickListener(this);
		bottomLineIv = (ImageView) findViewById(R.id.bottom_line_iv);
		
		mPager = (ViewPager) findViewById(R.id.prescription_vPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 2 keeps both fragments alive while the other one is
		// shown.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);

		initWidth();

		ViewGroup.LayoutParams params = bottomLineIv.getLayoutParams();
		// The underline is one fifth of the screen wide. A start of 3/20 centres it in the left
		// half, since (10/20 - 4/20) / 2 = 3/20. Shifting it by delta (half the screen) centres it
		// in the right half. With screenW 1080: width 216, x 162, and after the slide 702.
		params.width = screenW / 5;
		bottomLineIv.setLayoutParams(params);
		// The animations translate relative to this x position, so the underline must be placed
		// before any page is selected.
		bottomLineIv.setX(positionOne);
	}

	/**
	 * Fragment的切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/*
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
		 * (int)
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/*
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
		 * (int, float, int)
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/*
		 * @see
		 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
		 * (int)
		 */
		@Override
		public void onPageSelected(int position) {
			// An animation is built only for a move between page 0 and page 1, offset by delta in
			// the matching direction.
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

			// Updated before the animation starts so the next selection compares against this
			// page.
			currIndex = position;

			// The view's x is never changed, so fillAfter is what keeps the underline at the end
			// of the slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
			bottomLineIv.startAnimation(animation);
		}
	}

	/**
	 * 一次性初始化图片动画在水平方向的开始和结束的位置
	 */
	private void initWidth() {
		// Width comes from the application object; positionOne and delta are derived once here and
		// reused by every animation.
		screenW = myApp.getWindowWidth(this);
		positionOne = (int) (screenW * 3.0f / 20); // 初始位置
		delta = (int) (screenW / 2.0f); // 间距
	}

	/*
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.pass_btn:
			mPager.setCurrentItem(0);
			break;
		case R.id.verify_btn:
			mPager.setCurrentItem(1);
			break;
		default:
			break;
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
