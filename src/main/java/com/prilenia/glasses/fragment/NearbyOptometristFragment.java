/*
 * Tells the user whether an optometrist is near their position and offers a booking button.
 * Loading starts by asking the application to locate. updateLocationData then sends the
 * coordinates to a server check, and resultData shows the found layout only when the reply is
 * exactly "true". onLoad switches to the empty layout when no such reply has set existOptometrist.
 * The first load runs once, when the page first becomes visible to the user.
 */
package com.prilenia.glasses.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.OptometristBookingActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DataGetTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 附近验光师片段
 */
public class NearbyOptometristFragment extends BaseFragment implements View.OnClickListener {
	private MyApplication myApp;
	private View existLayout;
	private View emptyLayout;
	private Button bookingBtn;

	private DataGetTask dataGetTask;

	/**
	 * Cleared after the first visible load so that later visibility changes do not reload.
	 */
	private boolean isFirst = true; //第一次进入数据只操作一次

	private boolean existOptometrist = false; //是否附近有验光师

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearby_optometrist, container, false);
		existLayout = view.findViewById(R.id.exist_layout);
		emptyLayout = view.findViewById(R.id.empty_layout);
		bookingBtn = (Button) view.findViewById(R.id.booking_btn);
		bookingBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// Resetting the flag means each new search shows the empty layout unless its reply
		// confirms a match.
		existOptometrist = false;
		myApp.startLocate(true);
	}

	@Override
	public void onLoad() {
		// If no "true" reply has arrived, the empty layout is shown in place of the booking
		// section.
		if(!existOptometrist) {
			existLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void resultData(String result) {
		// Any other reply, including an empty one, leaves the current layout as it is.
		if("true".equals(result)) {
			existOptometrist = true;
			existLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterCheckInternet() {
		if(checkInternet()) {
			submitData(true);
		}
	}

	public void updateLocationData(double lat, double lng) {
		// Longitude comes before latitude in this query, unlike the order of the method
		// parameters.
		String params = "?lng="+lng+"&lat="+lat;
		dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear-shop.example/api/optometrist_exist.php"+params, handler, true);
		dataGetTask.execute();
	}

	/**
	 * Searches again from the current position, resetting the earlier result.
	 */
	public void getDataFromDistance() {
		submitData(true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.booking_btn:
				Intent intent = new Intent(getActivity(), OptometristBookingActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser) {
			// Runs the first load when the page is first shown rather than when it is created.
			if(isFirst) {
				submitData(true);
				isFirst = false;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		// Locating stops while the page is hidden; onPageEnd pairs with onPageStart in onResume.
		myApp.stopLocate();
		super.onPause();
		MobclickAgent.onPageEnd("NearbyOptometristScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NearbyOptometristScreen");
	}
}
