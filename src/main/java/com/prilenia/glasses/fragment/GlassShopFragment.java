/*
 * Lists the shops that sell one glass, sorted by the user's position on the server side of the
 * request. A refresh does not query straight away: with pagex at 1 it starts location through
 * MyApplication, and updateLocationData then receives the coordinates, stores them and sends the
 * request with glass id, latitude and longitude. resultData replaces the list, or shows an
 * empty-message header when no shop comes back. The first load happens the first time the page
 * becomes visible to the user.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ShopActivity;
import com.prilenia.glasses.adapter.ShopAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GlassShopFragment extends BaseFragment implements XListView.IXListViewListener {

	private String glassId;
	
	private MyApplication myApp;

	private XListView mListView;

	private List<ShopModel> shopList;
	private ShopAdapter shopAdapter;

	/**
	 * Only the first shop request shows a loading dialog; getShopList clears this flag after that
	 * request is sent.
	 */
	private boolean isInit = true;// 是否是初始化调用,如果是 ，显示加载中对话框
	
	private DataGetTask dataGetTask;

	private View emptyLayout;
	
	/**
	 * Makes setUserVisibleHint trigger the load only once, the first time the page becomes
	 * visible.
	 */
	private boolean isFirst = true;

	public GlassShopFragment() {
	}

	@SuppressLint("ValidFragment")
	public GlassShopFragment(String glassId) {
		this.glassId = glassId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		shopList = new ArrayList<ShopModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common, container, false);

		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Pull-to-load-more is turned off, so in this setup the list changes only through
		// pull-to-refresh.
		mListView.setPullLoadEnable(false);

		shopAdapter = new ShopAdapter(getActivity(), shopList);
		mListView.setAdapter(shopAdapter);

		// mListView添加itemClick事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Item positions include one header row ahead of the shops, so the first shop is
				// at position 1 and index 0 in shopList.
				ShopModel shop = shopList.get(position - 1);
				String shopid = shop.getShopid();
				String pic = shop.getPic();
				Intent intent = new Intent(getActivity(), ShopActivity.class);
				intent.putExtra("shopid", shopid);
				intent.putExtra("pic", pic);
				startActivity(intent);
			}
		});
		
		// Inflated once and reused; resultData adds it as a non-selectable header whenever the
		// result is empty.
		emptyLayout = inflater.inflate(R.layout.item_empty_message, null, false);
		TextView messageTv = (TextView) emptyLayout.findViewById(R.id.message_tv);
		messageTv.setText("暂时没有实体店销售");

		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// 刷新时首先定位
		if (pagex == 1) {
			myApp.startLocate(true);
		}
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}


	@Override
	public void resultData(String data) {
		List<ShopModel> list = JsonParse.getGlassShop(data);
		shopList.clear();
		// The header is removed before each result is applied, so repeated empty results never
		// stack two empty messages.
		mListView.removeHeaderView(emptyLayout);
		if (list != null && list.size() > 0) {
			shopList.addAll(list);
			shopAdapter.notifyDataSetChanged();
		} else {
			mListView.addHeaderView(emptyLayout, null, false);
		}
	}

	@Override
	public void afterCheckInternet() {
		if(checkInternet()){
			refreshData(true);
		}
	}

	/**
	 * These coordinates stay 0.0 until updateLocationData is first called.
	 */
	private double lat;
	private double lng;

	// 获取商店列表
	private void getShopList() {
		String url = "http://apps.glassshop.example/api/glass_one.php";
    	String params = "?glassid="+glassId+"&latitude="+lat+"&longitude="+lng;
		dataGetTask = new DataGetTask(getActivity(),url+params, handler,isInit);
		dataGetTask.execute();
		
		if(isInit){
			isInit = false;
		}
	}

	/**
	 * Called with the located coordinates; it stores them and sends the shop request that uses
	 * them.
	 */
	public void updateLocationData(double lat, double lng) {

		this.lat = lat;
		this.lng = lng;
		getShopList();
	}

	/**
	 * 下拉刷新事件
	 */
	@Override
	public void onRefresh() {
		pagex = 1;
		submitData(false);
	}

	/**
	 * 上拉加载更多事件
	 */
	@Override
	public void onLoadMore() {
		// Moves to the next page and requests again with the stored coordinates, without locating
		// again.
		pagex++;
		getShopList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser&&isFirst) {
			refreshData(true);
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	
	@Override
	public void onPause() {
		// Stops location and any running refresh or load-more indicator while the page is off
		// screen.
		myApp.stopLocate();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		super.onPause();
	    MobclickAgent.onPageEnd("GlassShopScreen"); 
	}

	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("GlassShopScreen"); 
	}


}
