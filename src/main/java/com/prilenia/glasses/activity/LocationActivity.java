/*
 * Shows one map position passed in by the starting Intent as "lat" and "lng" double extras.
 * onCreate reads them and binds the title bar through initViews. Only when both are valid does it
 * build a Baidu MapView in code, centre it on the point, drop a marker and animate to zoom 15;
 * otherwise it shows a toast and no map exists. The lifecycle callbacks forward to the MapView
 * when it was created and report the page to Umeng analytics as "LocationScreen".
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.prilenia.glasses.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 地图信息
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout locationLayout;
	
	//返回按钮
	private ImageButton gobackBtn;
	//标题
	private TextView titleTv;
	
	//baidu地图
	private MapView locationMapView;
	//百度地图实例化对象
	private BaiduMap mBaiduMap;
	//经度纬度
	private double lat, lng;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        
        //获取经纬度坐标
        Intent intent = getIntent();
    	// -1 is the default when an extra is absent and serves below as the "missing" marker, so a
    	// coordinate of exactly -1 is treated the same way.
    	lat = intent.getDoubleExtra("lat", -1);
    	lng = intent.getDoubleExtra("lng", -1);
        
        // Must run before the map branch, because the MapView is added into the locationLayout
        // found there.
        initViews();
        
        // Both values must differ from -1; if either is missing the else branch shows a toast and
        // locationMapView stays null, which every lifecycle method checks.
        if (lat != -1 && lng != -1) {
        	LatLng p = new LatLng(lat, lng);
    		// Putting the target into the options makes the map open centred on the point.
    		BaiduMapOptions options = new BaiduMapOptions()
    				.mapStatus(new MapStatus.Builder().target(p).build());
    		locationMapView = new MapView(this, options);
    		locationLayout.addView(locationMapView,
    				new ViewGroup.LayoutParams(
    						ViewGroup.LayoutParams.MATCH_PARENT,
    						ViewGroup.LayoutParams.MATCH_PARENT));
    		
    		mBaiduMap = locationMapView.getMap();
    		
    		LatLng point = new LatLng(lat, lng);
    		// 构建Marker图标
    		BitmapDescriptor bitmap = BitmapDescriptorFactory
    				.fromResource(R.drawable.ic_location);
    		// 构建MarkerOption，用于在地图上添加Marker

    		OverlayOptions option = new MarkerOptions().position(point).icon(
    				bitmap);
    		// 在地图上添加Marker，并显示
    		mBaiduMap.addOverlay(option);
    		
    		// zoomTo changes only the zoom level, so the centre set in the options stays on the
    		// marker.
    		MapStatusUpdate u = MapStatusUpdateFactory
    				.zoomTo(15);
    		mBaiduMap.animateMapStatus(u);
        } else {
        	Toast.makeText(this, "经纬度获取错误，请重新再试", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 初始化控件
     */
    private void initViews() {
    	locationLayout = (LinearLayout) this.findViewById(R.id.location_layout);
    	
    	gobackBtn = (ImageButton) this.findViewById(R.id.goback_btn);
    	gobackBtn.setOnClickListener(this);
    	titleTv = (TextView) this.findViewById(R.id.title_tv);
    	titleTv.setText("地图信息");
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.goback_btn:
			//返回按钮的响应
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//经纬度错误时没有创建地图
		if (locationMapView != null) {
			locationMapView.onDestroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView was created in code, so pause, resume and destroy are forwarded to it by
		// hand; the null checks cover the missing-coordinates case.
		if (locationMapView != null) {
			locationMapView.onPause();
		}
		MobclickAgent.onPageEnd("LocationScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locationMapView != null) {
			locationMapView.onResume();
		}
		MobclickAgent.onPageStart("LocationScreen"); 
		MobclickAgent.onResume(this);
	}
}
