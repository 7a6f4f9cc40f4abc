/*
 * Hosts three nearby tabs (shops, optometry and coupons) in a ViewPager with tab buttons and a
 * sliding underline, and passes events from its top bar to the page shown. The distance button and
 * its dialog serve the first two tabs, and the location button opens a city picker whose result
 * goes to the coupon tab. Location fixes go only to the current tab's updateLocationData. Each
 * relay casts the fragmentsList entry at that tab's index, so the list order must match
 * SHOP_INDEX, OPTOMETRY_INDEX and COUPON_INDEX.
 */
package com.prilenia.glasses.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.SelectCityActivity;
import com.prilenia.glasses.adapter.MyFragmentPagerAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class NearbyFragment extends BaseFragment implements View.OnClickListener {

	private MyApplication myApp;
	
	private View myView;
	
	/**
	 * kmBtn and locationBtn are handed to the child pages; onPageSelected shows only one of the
	 * two, depending on the tab.
	 */
	private Button kmBtn, locationBtn, shopBtn, optometryBtn, couponBtn;
	
	private ImageView bottomLineIv;
	
	private int screenW;
	
	/**
	 * Starting x of the underline, a fifteenth of the screen width.
	 */
	private int positionOne;
	
	private ViewPager mPager;
	
	private ArrayList<Fragment> fragmentsList;
	
	private final int SHOP_INDEX = 0;
	
	private final int OPTOMETRY_INDEX = 1;
	
	private final int COUPON_INDEX = 2;
	
	/**
	 * Choices for the distance dialog; the chosen text is put on kmBtn.
	 */
	private String[] content = new String[]{"1公里", "5公里", "10公里", "50公里", "100公里"};
	
	/**
	 * Index of the tab shown. Every relay reads it to choose which child gets an event, and
	 * onPageSelected reads it as the tab being left.
	 */
	private int currIndex = 0;
	
	/**
	 * The underline moves by this much per tab, a third of the screen width.
	 */
	private int delta;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_nearby, container, false);
		kmBtn = (Button) myView.findViewById(R.id.km_btn);
		kmBtn.setOnClickListener(this);
		locationBtn = (Button) myView.findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(this);
		shopBtn = (Button) myView.findViewById(R.id.shop_btn);
		optometryBtn = (Button) myView.findViewById(R.id.optometry_btn);
		couponBtn = (Button) myView.findViewById(R.id.coupon_btn);
		shopBtn.setOnClickListener(this);
		optometryBtn.setOnClickListener(this);
		couponBtn.setOnClickListener(this);
		bottomLineIv = (ImageView) myView.findViewById(R.id.bottom_line_iv);
		fragmentsList = new ArrayList<Fragment>();
		// The children get the top-bar buttons through their constructors.
		Fragment shopFragment = new NearbyShopFragment(kmBtn);
		Fragment optometryFragment = new NearbyOptometryFragment(kmBtn);
		Fragment couponFragment = new NearbyCouponFragment(locationBtn);
		fragmentsList.add(shopFragment);
		fragmentsList.add(optometryFragment);
		fragmentsList.add(couponFragment);
		mPager = (ViewPager) myView.findViewById(R.id.nearby_vPager);
		mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
		mPager.setCurrentItem(currIndex);
		// With only three pages, a limit of 3 keeps every tab alive, and the adapter puts the pages
		// that a restore gives back into fragmentsList, so the casts below reach the live ones.
		mPager.setOffscreenPageLimit(3);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		initWidth();
		ViewGroup.LayoutParams params = bottomLineIv.getLayoutParams();
		// The underline is a fifth of the width and starts at a fifteenth, so it is centred in the
		// first third. For a width of 1080 it is 216 wide at x 72, spanning 72 to 288 around the
		// centre at 180.
		params.width = screenW / 5;
		bottomLineIv.setLayoutParams(params);
		bottomLineIv.setX(positionOne);
		return myView;
	}

	private void initWidth() {
		screenW = myApp.getWindowWidth(getActivity());
		positionOne = (int)(screenW / 15.0f);
		// Each tab owns a third of the width, so moving by one tab shifts the underline by delta,
		// which is 360 for a width of 1080.
		delta = (int)(screenW / 3.0f);
	}
	
	@Override
	public void submitData(boolean isShowDialog) {
	}

	
	@Override
	public void onLoad() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.km_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("选择距离");
			builder.setItems(content,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							// getDataFromDistance takes no argument, so the choice reaches the
							// page only as kmBtn's text; the coupon tab is not asked to reload.
							kmBtn.setText(content[position]);
							if (currIndex == SHOP_INDEX) {
								((NearbyShopFragment)fragmentsList.get(SHOP_INDEX)).getDataFromDistance();
							} else if (currIndex == OPTOMETRY_INDEX) {
								((NearbyOptometryFragment)fragmentsList.get(OPTOMETRY_INDEX)).getDataFromDistance();
							}
						}
			});
			builder.create().show();
			break;
		case R.id.location_btn:
			Intent intent = new Intent(getActivity(), SelectCityActivity.class);
			// onActivityResult matches request code 105.
			startActivityForResult(intent, 105);
			break;
		case R.id.shop_btn:
			mPager.setCurrentItem(SHOP_INDEX);
			break;
		case R.id.optometry_btn:
			mPager.setCurrentItem(OPTOMETRY_INDEX);
			break;
		case R.id.coupon_btn:
			mPager.setCurrentItem(COUPON_INDEX);
			break;
		}
	}

	@Override
	public void resultData(String data) {
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageSelected(int position) {
			// Offsets are relative to the x set in onCreateView, with tab n at n times delta.
			// Going from shops to coupons animates from 0 to twice delta, which is 720 for a width
			// of 1080.
			Animation animation = null;
			switch (position) {
			case SHOP_INDEX:
				if (currIndex == OPTOMETRY_INDEX) {
					animation = new TranslateAnimation(delta, 0, 0, 0);
				} else if (currIndex == COUPON_INDEX) {
					animation = new TranslateAnimation(delta + delta, 0, 0, 0);
				}
				// The distance button shows for shops and optometry, and the location button shows
				// for coupons.
				kmBtn.setVisibility(View.VISIBLE);
				locationBtn.setVisibility(View.GONE);
				break;
			case OPTOMETRY_INDEX:
				if (currIndex == SHOP_INDEX) {
					animation = new TranslateAnimation(0, delta, 0, 0);
				} else if (currIndex == COUPON_INDEX) {
					animation = new TranslateAnimation(delta + delta, delta, 0, 0);
				}
				kmBtn.setVisibility(View.VISIBLE);
				locationBtn.setVisibility(View.GONE);
				break;
			case COUPON_INDEX:
				if (currIndex == SHOP_INDEX) {
					animation = new TranslateAnimation(0, delta + delta, 0, 0);
				} else if (currIndex == OPTOMETRY_INDEX) {
					animation = new TranslateAnimation(delta, delta + delta, 0, 0);
				}
				kmBtn.setVisibility(View.GONE);
				locationBtn.setVisibility(View.VISIBLE);
				break;
			}
			// currIndex is updated only after the switch, because the cases read it as the tab
			// being left.
			currIndex = position;
			// Fill-after keeps the underline at the end offset, since the view's own x stays at
			// the first tab.
			animation.setFillAfter(true);
			animation.setDuration(300);
			bottomLineIv.startAnimation(animation);
		}
	}
	
	@Override
	public void afterCheckInternet() {
		if (checkInternet()) {
			refreshData(true);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen city is passed on only while the coupon tab is shown; otherwise the result is
		// dropped.
		if (requestCode == 105) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				// 获取城市
				if (currIndex == COUPON_INDEX) {
					String city = data.getStringExtra("city");
					((NearbyCouponFragment)fragmentsList.get(COUPON_INDEX)).getDataFromCity(city);
				}
			}
		}
	}

	public void updateLocationData(double lat, double lng) {
		// Only the tab shown receives the fix; the other tabs never see it.
		if (currIndex == SHOP_INDEX && fragmentsList.get(SHOP_INDEX) != null) {
			((NearbyShopFragment)fragmentsList.get(SHOP_INDEX)).updateLocationData(lat, lng);
		} else if (currIndex == OPTOMETRY_INDEX && fragmentsList.get(OPTOMETRY_INDEX) != null) {
			((NearbyOptometryFragment)fragmentsList.get(OPTOMETRY_INDEX)).updateLocationData(lat, lng);
		} else if (currIndex == COUPON_INDEX && fragmentsList.get(COUPON_INDEX) != null) {
			((NearbyCouponFragment)fragmentsList.get(COUPON_INDEX)).updateLocationData(lat, lng);
		}
	}
	
	@Override
	public void onPause() {
		// Location stops whenever this screen pauses; the coupon page also stops it in its own
		// onPause.
		myApp.stopLocate();
		super.onPause();
		MobclickAgent.onPageEnd("NearbyScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NearbyScreen");
	}
}
