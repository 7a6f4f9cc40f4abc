/*
 * Process-wide state that screens read and write through public fields. onCreate restores login
 * data, the photo path, the eye midpoint and distance, and a nine-value glasses matrix from
 * private SharedPreferences. It then creates the DBManager and sets up the shared image loader
 * with memory and disk caching. startLocate runs a one-shot location lookup: it chooses providers,
 * sends the newest cached fix or waits for the first new one, and broadcasts the result.
 */
package com.prilenia.glasses.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

	// 用户登录信息
	public String userId;
	public String phone;
	public String pwd;
	/**
	 * Unlike the other login fields, this one defaults to null rather than "", so code reading it
	 * must test for null.
	 */
	public String cookieString;

	// 当前照片及眼镜位置（由 DealPhotoActivity 保存）
	public String path;
	public float midX;
	public float midY;
	public float eyeDistant;
	/**
	 * Stays the identity matrix unless saved values are restored in onCreate.
	 */
	public Matrix glassMatrix = new Matrix();

	public DBManager dbManager;

	// 友盟分享
	public UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private LocationManager locationManager;
	private LocationListener locationListener;

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences mSp = getMySharedPreferences();
		userId = mSp.getString(MyConstant.SharedPreferencesUserId, "");
		phone = mSp.getString(MyConstant.SharedPreferencesPhone, "");
		pwd = mSp.getString(MyConstant.SharedPreferencesPwd, "");
		cookieString = mSp.getString(MyConstant.SharedPreferencesCookieString, null);

		path = mSp.getString(MyConstant.SharedPreferencesPath, "");
		midX = mSp.getFloat(MyConstant.SharedPreferencesMidX, 0);
		midY = mSp.getFloat(MyConstant.SharedPreferencesMidY, 0);
		eyeDistant = mSp.getFloat(MyConstant.SharedPreferencesEyeDistant, 0);
		// 九个矩阵值存在 SharedPreferencesMatrix + 0 到 8
		if (mSp.contains(MyConstant.SharedPreferencesMatrix + 0)) {
			float[] f = new float[9];
			for (int i = 0; i < f.length; i++) {
				f[i] = mSp.getFloat(MyConstant.SharedPreferencesMatrix + i, 0);
			}
			glassMatrix.setValues(f);
		}

		dbManager = new DBManager(this);

		// The options are built first because the loader configuration uses them as its default,
		// and adapters also pass them to displayImage.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		imageLoader = ImageLoader.getInstance();
		// The loader is a library-wide singleton, so it must be initialised here before any
		// adapter calls displayImage.
		imageLoader.init(config);
	}

	public SharedPreferences getMySharedPreferences() {
		return getSharedPreferences(MyConstant.SharedPreferencesName, Context.MODE_PRIVATE);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	/**
	 * Reads the full display metrics each time, without caching, and returns the width in pixels.
	 * getWindowHeight does the same for the height.
	 */
	public int getWindowWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getWindowHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public boolean hasLogin() {
		// When no user was saved, userId is the "" default from preferences, which counts as not
		// logged in.
		return userId != null && !"".equals(userId);
	}

	/**
	 * 开始定位。openGps 为 true 时也用 GPS（附近的店），否则用网络定位（城市、天气）。
	 * 每次只发出一个位置：有最近一次已知的位置时发出它，否则发出第一个新的定位结果，之后停止。
	 * 位置以广播 MyConstant.ACTIVITY_LOCATION 发出，double 型 extra "lat"、"lng"。
	 */
	public void startLocate(boolean openGps) {
		// Removing any earlier listener first means only the newest request can deliver a fix.
		stopLocate();
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		List<String> providers = new ArrayList<String>();
		// GPS is added only when the caller asks for it and it is enabled. Network is added
		// whenever it is enabled. The list is built in that order.
		if (openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		// 没有网络定位时用其它可用的方式
		if (providers.isEmpty()) {
			// getProviders(true) lists all enabled providers. If it is also empty, nothing is
			// requested and nothing is broadcast.
			providers = locationManager.getProviders(true);
		}
		try {
			Location lastLocation = null;
			for (String provider : providers) {
				Location location = locationManager.getLastKnownLocation(provider);
				// The newest cached fix across the providers wins, judged by getTime. For example,
				// a network fix at time 1000 beats a GPS fix at time 900. The age of the fix is
				// not checked.
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
					lastLocation = location;
				}
			}
			if (lastLocation != null) {
				sendLocation(lastLocation);
			} else if (providers.size() > 0) {
				// One listener is registered on every chosen provider, so the first fix from any
				// of them ends the request.
				locationListener = new MyLocationListener();
				for (String provider : providers) {
					// A minimum time and distance of 0 ask for updates as soon as the provider has
					// them.
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限
			e.printStackTrace();
		}
	}

	public void stopLocate() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		// The field is cleared even when there was nothing to remove, which marks that no request
		// is active.
		locationListener = null;
	}

	private void sendLocation(Location location) {
		Intent intent = new Intent();
		intent.setAction(MyConstant.ACTIVITY_LOCATION);
		// Both extras are doubles, so receivers must read them with getDoubleExtra.
		intent.putExtra("lat", location.getLatitude());
		intent.putExtra("lng", location.getLongitude());
		sendBroadcast(intent);
	}

	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// A fix that arrives after stopLocate has cleared or replaced this listener is
			// dropped. For example, a second provider's callback after the first fix is ignored,
			// so each request broadcasts once.
			if (locationListener != this) {
				return;
			}
			// Updates are stopped before sending, so a receiver that calls startLocate again
			// starts from a clean state.
			stopLocate();
			sendLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
