/*
 * lists optometry points near the device in a pull-to-refresh list, page by page, and opens a shop
 * page or the booking screen on tap. A first-page request (onRefresh, getDataFromDistance, or
 * submitData while pagex is 1) only starts locating through MyApplication. The shop request goes
 * out when updateLocationData receives coordinates, and it carries the kilometre value read from
 * the parent fragment's button. onLoadMore skips locating and asks for the next page with the last
 * coordinates. resultData appends each page, and on page 1 it rebuilds the list headers and counts
 * them in headerNum so taps can be mapped back to shopList indexes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.OptometristBookingActivity;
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

/**
 * must be nested in a parent fragment whose view already holds km_btn, since onCreateView looks
 * the button up there
 */
@SuppressLint("ValidFragment") public class NearbyOptometryFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView mListView;
    private TextView headerSubtitleTv;
    private ShopAdapter shopAdapter;
    private List<ShopModel> shopList;
    private DataGetTask dataGetTask;
    private MyApplication myApp;
    private double lat,lng;
    /**
     * isInit is true only for the first request after creation or a distance change; getLocation
     * is false while a getShopList request awaits its result; isFirst limits the
     * visibility-triggered refresh to once
     */
    private boolean isInit=true,getLocation=true,isFirst=true;
    private View headerView,optometristHeaderView;
    /**
     * headers resultData attached on the current first page, 0 to 2, not counting the list's own
     * refresh header
     */
    private int headerNum;
    private Button kmBtn;

    public NearbyOptometryFragment() {
        super();
    }

    /**
     * the button kept here is replaced in onCreateView, so it only matters before the view exists
     */
    public NearbyOptometryFragment(Button button) {
        super();
        kmBtn=button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApplication) getActivity().getApplicationContext();
        shopList = new ArrayList<ShopModel>();
        headerNum=0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_common, container, false);
        // the parent's button, also when the system recreated this page through the empty constructor
        kmBtn=(Button)getParentFragment().getView().findViewById(R.id.km_btn);

        // both headers are inflated for each new view but attached only in resultData, depending
        // on the reply
        optometristHeaderView=inflater.inflate(R.layout.header_subtitle_optometrist,null,false);
        headerView=inflater.inflate(R.layout.header_subtitle, null, false);
        headerSubtitleTv=(TextView)headerView.findViewById(R.id.header_subtitle_tv);
        headerSubtitleTv.setText("以下为店面验光点");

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
                // position 0 is the list's refresh header, the headers added in resultData follow it
                int itemIndex=position-headerNum-1;
                if(itemIndex<0){
                    // with both headers, position 1 is the booking header; with one header and no
                    // shops, that header can only be the booking one, because the subtitle is
                    // added only when shops exist; any other negative index is the subtitle and is
                    // ignored
                    if(position==1&&headerNum==2||position==1&&headerNum==1&&shopList.size()==0){
                        Intent intent=new Intent(getActivity(), OptometristBookingActivity.class);
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        startActivity(intent);
                    }
                }else{
                    // e.g. headerNum 2 and position 3 give index 0, the first shop
                    ShopModel shop=shopList.get(itemIndex);
                    String shopid=shop.getShopid();
                    String pic=shop.getPic();

                    Intent intent=new Intent(getActivity(), ShopActivity.class);
                    intent.putExtra("shopid", shopid);
                    intent.putExtra("pic", pic);
                    startActivity(intent);
                }

            }

        });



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
        StringBuilder exist=new StringBuilder();
        // exist is filled by the parser and is compared with "true" below to decide on the booking
        // header
        List<ShopModel> list=JsonParse.getShopList(result,exist);
        // e.g. len 10 and 7 shops returned means there is no further page, so load-more is turned
        // off
        if(list.size()<len){
            mListView.setPullLoadEnable(false);
        }else{
            mListView.setPullLoadEnable(true);
        }
        if(pagex==1){
            headerNum=0;
            // both headers are removed first so repeated refreshes never stack duplicates
            if(optometristHeaderView!=null)
                mListView.removeHeaderView(optometristHeaderView);
            if(headerView!=null)
                mListView.removeHeaderView(headerView);
            if("true".equals(exist.toString())&&optometristHeaderView!=null){
                // the booking header is selectable, so its clicks reach the item listener
                mListView.addHeaderView(optometristHeaderView,null,true);
                headerNum++;
            }
            shopList.clear();
            if(list.size()==0){
                Toast.makeText(getActivity(), "附近没有验光点，请扩大搜索范围", Toast.LENGTH_SHORT).show();
            }else{
                if(headerView!=null){
                    mListView.removeHeaderView(headerView);
                    // the subtitle header is not selectable and only appears above a non-empty
                    // list
                    mListView.addHeaderView(headerView,null,false);
                    headerNum++;
                }
            }

        }
        // pages after the first are appended to what is already shown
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
        String postfix="?pagex="+pagex+"&len="+len+"&lng="+lng+"&lat="+lat+"&s1=1&km="+km;
        urlString="http://apps.vendor.example/api/shop_optometry_near.php"+postfix;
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // loads the first time the page is shown, not when the fragment is created
        if (isVisibleToUser&&isFirst) {
            refreshData(true);
            isFirst=false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        // stops locating so no coordinates arrive while paused; the indicators are stopped because
        // a pending reply may never reach onLoad
        myApp.stopLocate();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        super.onPause();
        MobclickAgent.onPageEnd("NearbyOptometryScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NearbyOptometryScreen");
    }
}
