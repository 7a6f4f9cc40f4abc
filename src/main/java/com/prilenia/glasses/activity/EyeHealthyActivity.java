/*
 * Shows the weather and UV level for the user's current location, with a line of eye-care advice.
 * onResume asks the application to locate, and the fix comes back as an ACTIVITY_LOCATION
 * broadcast, which is handled only while the activity is started. updateLocationData then requests
 * a reverse geocode, and resultData uses the status field to tell the two responses apart. The
 * city from the geocode starts the weather request, and the weather response fills the views and
 * sets status back to 0.
 */
package com.prilenia.glasses.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.WeatherModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

/**
 * 护眼
 */
public class EyeHealthyActivity extends BaseNetActivity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private View weatherLayout, ultravioletLayout;
	private TextView loadingTv, degreeTv, cityTv, weatherTv, gradeTv, needSunglassTv;
	
	private DataGetTask dataGetTask;
	
	private MyApplication myApp;
	private String city;
	/**
	 * Tips shown at random when the UV text does not contain 强.
	 */
	private String[] sentence = new String[]{"多去户外走走,保持心情舒畅,也能保护视力", "泡一杯菊杞茶，能使眼睛疲劳全无",  "上网不要超过4小时，要时常让眼睛歇一歇", "每天眨眼300次，告别眼睛干燥酸涩", "极目远眺，心情舒畅，更能护眼", "热敷眼部，替眼睛做有氧运动，可快速消除眼部疲劳"};
	
	
	/**
	 * True between onStart and onStop; the receiver drops location broadcasts while it is false.
	 */
	private boolean isActive = true;
	private MainReceiveBroadCast mainReceiveBroadCast;
	
	/**
	 * 0 means idle, 1 means waiting for the geocode response and 2 means waiting for the weather
	 * response; resultData dispatches on it and onResume only locates again at 0.
	 */
	private int status = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_eye_healthy);
		
		myApp = (MyApplication) getApplicationContext();
		
		mainReceiveBroadCast = new MainReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();    
		intentFilter.addAction(MyConstant.ACTIVITY_UPDATE_LIKE);
		intentFilter.addAction(MyConstant.ACTIVITY_LOCATION);
		// Paired with unregisterReceiver in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mainReceiveBroadCast, intentFilter);  
		
		initViews();
	}

	private void initViews() {
		gobackBtn = (ImageButton)findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);

		weatherLayout = findViewById(R.id.weather_layout);
		ultravioletLayout = findViewById(R.id.ultraviolet_layout);
		
		loadingTv = (TextView)findViewById(R.id.loading_tv);
		
		degreeTv = (TextView)findViewById(R.id.degree_tv);
		cityTv = (TextView)findViewById(R.id.city_tv);
		weatherTv = (TextView)findViewById(R.id.weather_tv);
		gradeTv = (TextView)findViewById(R.id.grade_tv);
		needSunglassTv = (TextView)findViewById(R.id.need_sunglass_tv);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.goback_btn: {
				finish();
				break;
			}
		}
	}

	@Override
	public void submitData(boolean showDialog) {
		
	}

	@Override
	public void onLoad() {
		
	}

	@Override
	public void resultData(String data) {
		// Works out which request a response belongs to from status, which is set just before each
		// request starts.
		if(status == 1) {			//定位
			city = JsonParse.getLocationCity(data);
			// A null or empty city ends the lookup at status 0, and the loading text stays
			// visible, so the next onResume locates again.
			if(city!=null && !"".equals(city)) {
				//请求天气信息
				status = 2;
				String url = "http://api.map.baidu.com/telematics/v3/weather?location=" + city
						+ "&output=json&ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE;com.prilenia.glasses";
				dataGetTask = new DataGetTask(this, url, handler, false);
				dataGetTask.execute();
			}
			else {
				status = 0;
			}
		}
		else if(status == 2) {			//天气信息
			WeatherModel weather = JsonParse.getWeather(data);
			// Views are filled only when temperature, weather and UV are all non-empty; otherwise
			// the loading text stays, and the status reset below allows a retry on the next
			// resume.
			if(!"".equals(weather.getTemperature()) && !"".equals(weather.getWeather()) && !"".equals(weather.getUv())) {
				loadingTv.setVisibility(View.GONE);
				
				degreeTv.setText(weather.getTemperature());
				cityTv.setText(city);
				weatherTv.setText(weather.getWeather());
				gradeTv.setText(weather.getUv());
				weatherLayout.setVisibility(View.VISIBLE);
				
				// Strong UV gets the fixed sunglasses line instead of a random tip.
				if(weather.getUv().contains("强")) {
					needSunglassTv.setText("今日适合佩戴太阳镜");
				}
				else {
					Random rand = new Random();
					// nextInt(sentence.length) gives an index from 0 to 5, one of the six tips in
					// sentence.
					needSunglassTv.setText(sentence[rand.nextInt(sentence.length)]);
				}
				ultravioletLayout.setVisibility(View.VISIBLE);
			}
			// Reset on both branches so a later location can start a new lookup.
			status = 0;
		}
	}

	private void updateLocationData(double latitude, double longitude) {
		status = 1;
		// Cleared so a city from an earlier lookup is not shown with new weather.
		city = "";
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE;com.prilenia.glasses&location="
				+ latitude + "," + longitude + "&output=json&pois=0";
		dataGetTask = new DataGetTask(this, url, handler, false);
		dataGetTask.execute();
	}

	@Override
	public void onDestroy() {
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
					// A missing extra defaults to 0 for that coordinate.
					double latitude = intent.getDoubleExtra("lat", 0);
					double longitude = intent.getDoubleExtra("lng", 0);
					
					updateLocationData(latitude, longitude);
				}
			}
		}	
	}
	
	@Override
	protected void onPause() {
		// Location is stopped on every pause; onResume starts it again while nothing is shown yet.
		myApp.stopLocate();
		super.onPause();
		MobclickAgent.onPageEnd("EyeHealthyScreen");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location results come back through the ACTIVITY_LOCATION broadcast, registered in
		// onCreate. Located again only while the loading text shows and no lookup is under way.
		if(loadingTv.getVisibility() == View.VISIBLE && status == 0) {
			myApp.startLocate(false);
		}
		MobclickAgent.onPageStart("EyeHealthyScreen");
	    MobclickAgent.onResume(this);
	}
}
