/*
 * lists glasses shops near the device in a pull-to-refresh list, page by page, and opens a shop
 * page on tap. The first page is requested as soon as the view is built: submitData only starts
 * locating through MyApplication, and updateLocationData then stores the coordinates and sends the
 * shop request with the kilometre value read from the parent fragment's button. onLoadMore skips
 * locating and fetches the next page with the last coordinates. resultData replaces the list on
 * page 1 and appends on later pages. getLocation is false while a shop request is pending, which
 * keeps onLoad from stopping the indicators early.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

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
public class NearbyShopFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView mListView;
    private ShopAdapter shopAdapter;
    private List<ShopModel> shopList;
    private DataGetTask dataGetTask;
    private MyApplication myApp;
    private double lat,lng;
    /**
     * isInit is true only for the first request after creation or a distance change; getLocation
     * is false while a getShopList request awaits its result
     */
    private boolean isInit=true,getLocation=true;
    private Button kmBtn;

    public NearbyShopFragment() {
        super();
    }

    /**
     * the button kept here is replaced in onCreateView, so it only matters before the view exists
     */
    public NearbyShopFragment(Button button) {
        super();
        kmBtn=button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApplication) getActivity().getApplicationContext();
        shopList = new ArrayList<ShopModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_common, container, false);
        // the parent's button, also when the system recreated this page through the empty constructor
        kmBtn=(Button)getParentFragment().getView().findViewById(R.id.km_btn);
        mListView=(XListView)v.findViewById(R.id.xListView);
        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        // load-more stays off until a page comes back full
        mListView.setPullLoadEnable(false);
        shopAdapter = new ShopAdapter(getActivity(), shopList);
        mListView.setAdapter(shopAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position 0 is the list's refresh header and no other header is added, so
                // position 1 is the first shop
                ShopModel shop=shopList.get(position-1);
                String shopid=shop.getShopid();
                String pic=shop.getPic();

                Intent intent=new Intent(getActivity(), ShopActivity.class);
                intent.putExtra("shopid", shopid);
                intent.putExtra("pic", pic);
                startActivity(intent);
            }

        });

        // unlike the optometry page, this page loads as soon as its view is created
        refreshData(true);

        return v;
    }

    @Override
    public void submitData(boolean isShowDialog) {
        // only the first page relocates; the request itself waits for updateLocationData
        if(pagex==1){
            myApp.startLocate(true);
        }

    }

    @Override
    public void onLoad() {
        // while getLocation is false a shop request is pending, so the refresh and load indicators
        // keep running
        if(getLocation){
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListView.setRefreshTime("刚刚");
        }
    }

    @Override
    public void resultData(String result) {
        List<ShopModel> list=JsonParse.getShopList(result);
        // e.g. len 10 and 7 shops returned turns load-more off; an empty first page also shows the
        // widen-range toast
        if(list.size()<len){
            mListView.setPullLoadEnable(false);
            if(list.size()==0&&pagex==1){
                Toast.makeText(getActivity(), "附近没有眼镜店，请扩大搜索范围", Toast.LENGTH_SHORT).show();
            }
        }else{
            mListView.setPullLoadEnable(true);
        }
        if(pagex==1){
            // only the first page replaces the list, later pages are appended
            shopList.clear();
        }
        shopList.addAll(list);
        shopAdapter.notifyDataSetChanged();
        // marks the request finished so onLoad stops the indicators
        getLocation=true;
    }

    @Override
    public void afterCheckInternet() {
        if(checkInternet()){
            refreshData(true);
        }
    }

    private void getShopList() {
        getLocation=false;
        // the button label carries the unit, only the number is sent
        String km=kmBtn.getText().toString().replace("公里", "");
        String urlString;
        String postfix="?pagex="+pagex+"&len="+len+"&lng="+lng+"&lat="+lat+"&km="+km;
        urlString="http://apps.vendor.example/api/shop_near.php"+postfix;
        dataGetTask = new DataGetTask(getActivity(),urlString , handler,isInit);
        dataGetTask.execute();
        // only the first request after creation or getDataFromDistance passes true to DataGetTask
        if(isInit){
            isInit=false;
        }
    }

    /**
     * coordinates are kept so onLoadMore can page without locating again
     */
    public void updateLocationData(double lat,double lng){
        this.lat=lat;
        this.lng=lng;
        getShopList();
    }

    public void getDataFromDistance(){
        pagex=1;
        // restarts paging and treats the next request like the first one
        isInit=true;
        getLocation=true;
        submitData(true);
    }

    @Override
    public void onRefresh() {
        pagex=1;
        getLocation=true;
        submitData(false);
    }

    @Override
    public void onLoadMore() {
        // reuses the stored coordinates and the current km label
        pagex++;
        getShopList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // stops locating so no coordinates arrive while paused; the indicators are stopped because
        // a pending reply may never reach onLoad
        myApp.stopLocate();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        super.onPause();
        MobclickAgent.onPageEnd("NearbyShopScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NearbyShopScreen");
    }
}
