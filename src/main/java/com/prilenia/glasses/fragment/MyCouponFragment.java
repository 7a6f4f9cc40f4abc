/*
 * Lists the user's unused or used coupons in a pull-to-refresh list that pages by page number, and
 * lets the user open or delete a coupon. submitData requests coupon_list with pagex, len and the
 * unUse flag. resultData reads the reply's request type and either applies a delete of the row at
 * delPos or merges a page. An empty-state header is shown whenever the list ends up empty, and the
 * used list waits for first visibility before loading.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.MyCouponDetailActivity;
import com.prilenia.glasses.adapter.MyCouponAdapter;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyCouponFragment extends BaseFragment implements XListView.IXListViewListener{

	private XListView mListView;
	private View headerView;
	private MyCouponAdapter couponAdapter;
	private List<CouponModel> couponList;
	private DataGetTask dataGetTask;
	/**
	 * True selects unused coupons and false selects used ones; it sets the unuse parameter, the
	 * adapter's mode and when the first load happens.
	 */
	private boolean unUse = true;
	private boolean isFirst = true;
	/**
	 * Index in couponList of the row being deleted, set by the delete dialog; -1 means none.
	 */
	private int delPos = -1;
	
	public MyCouponFragment(){
		super();
	}
	
	public MyCouponFragment(boolean unUse){
		this.unUse = unUse;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_coupon, container, false);
		// Empty-state view, added as a non-selectable list header whenever couponList is empty.
		headerView = inflater.inflate(R.layout.item_my_coupon_empty, null, false);

		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);

		couponList = new ArrayList<CouponModel>();
		couponAdapter = new MyCouponAdapter(getActivity(), couponList, unUse);
		mListView.setAdapter(couponAdapter);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   final int position, long arg3) {

				final String [] content={"删除"};
				AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
				builder.setTitle("选项");
				builder.setItems(content, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position 0 is the list's refresh header
						delPos = position - 1;
						String id = couponList.get(delPos).getCId();
						String params = "?cid=" + id;
						dataGetTask = new DataGetTask(getActivity(),
								"http://apps.eyewear-shop.example/api/coupon_delete.php" + params, handler, true);
						dataGetTask.execute();
					}
				});
				AlertDialog ad = builder.create();
				ad.show();
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Details are opened by getCouponId, while deletion sends getCId.
				String id = couponList.get(position - 1).getCouponId();
				Intent intent = new Intent(getActivity(), MyCouponDetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		if(unUse){
			submitData(true);
		}
		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// pagex and len are inherited fields; page 2 of the used list sends pagex=2, the len value
		// and unuse=0.
		String params = "?pagex=" + pagex + "&len=" + len;
		if(unUse){
			params += "&unuse=1";
		}else{
			params += "&unuse=0";
		}
		dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear-shop.example/api/coupon_list.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		delPos = -1;
	}

	@Override
	public void resultData(String data) {
		String request = JsonParse.getRequest(data);
		// Delete replies are recognised by the request field of the reply, not by any local flag.
		if("delete".equals(request)){
			if(delPos<couponList.size()&&delPos>-1){
				couponList.remove(delPos);
				couponAdapter.notifyDataSetChanged();
			}
			// Deleting the last coupon brings up the empty-state header.
			if(couponList.size()==0){
				mListView.addHeaderView(headerView, null, false);
			}
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
		}else {
			List<CouponModel> coupons = JsonParse.getMyCouponList(data);
			if (coupons.size() < len) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// Page 1, from the first load or a refresh, replaces the list; later pages are
			// appended.
			if (pagex == 1) {
				couponList.clear();
			}
			couponList.addAll(coupons);
			couponAdapter.notifyDataSetChanged();
			// The header is removed before the emptiness check, so a non-empty page hides it and
			// an empty one adds it back once.
			mListView.removeHeaderView(headerView);
			if (couponList.size() == 0) {
				mListView.addHeaderView(headerView, null, false);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The used list loads once, the first time it becomes visible, because onCreateView loads
		// only the unused list.
		if (isVisibleToUser&&isFirst&&!unUse) {
			submitData(true);
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void afterCheckInternet() {
		
	}
	
	@Override
	public void onRefresh() {
		pagex = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page, for example from pagex 1 to 2; since pagex is no longer 1, the
		// results are appended.
		pagex++;
		submitData(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCouponScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCouponScreen");
	}

}
