/*
 * Shows one status's bookings in a pull-to-refresh list that pages by id, and lets the user open
 * or delete a booking. submitData builds the booking_list request from len, status and maxId.
 * resultData either merges a page into bookingList or, when the delete dialog has set delAction,
 * removes the row at delPos. Refresh resets maxId so the next page replaces the list, while
 * load-more keeps it so paging continues below the lowest id seen.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.prilenia.glasses.activity.MyBookingDetailActivity;
import com.prilenia.glasses.adapter.MyBookingAdapter;
import com.prilenia.glasses.model.BookingModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyBookingFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView mListView;

	private List<BookingModel> bookingList;
	private MyBookingAdapter myBookingAdapter;

	/**
	 * Lowest booking id loaded so far, sent as maxid for the next page; -1 means no page has been
	 * merged yet, so the next result replaces the list.
	 */
	private int maxId = -1;
	private DataGetTask dataGetTask;
	/**
	 * Booking status filter sent with every list request; status 0 loads when the view is created,
	 * other values wait until the page first becomes visible.
	 */
	private int status = 0;
	/**
	 * Set when a delete request is sent, so that resultData treats the reply as a delete
	 * confirmation rather than as a page of bookings.
	 */
	private boolean delAction = false;
	private boolean isFirst = true;
	private int delPos = -1;

	public MyBookingFragment() {
		super();
	}

	public MyBookingFragment(int status) {
		this.status = status;
		Bundle args = new Bundle(); // 系统重建页面时用无参构造，status 从参数取回
		args.putInt("status", status);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			status = getArguments().getInt("status");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_booking, container,
				false);

		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		bookingList = new ArrayList<BookingModel>();

		myBookingAdapter = new MyBookingAdapter(getActivity(), bookingList);
		mListView.setAdapter(myBookingAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position 0 is the list's refresh header
				Intent intent = new Intent(getActivity(),
						MyBookingDetailActivity.class);
				intent.putExtra("bookingid", bookingList.get(position - 1)
						.getBookingid());
				intent.putExtra("iscoupon",bookingList.get(position - 1)
						.getIsCoupon());
				// Request code 0; onActivityResult drops the booking locally if the detail screen
				// returns RESULT_OK with its id.
				startActivityForResult(intent, 0);
			}
		});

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

						delAction = true;
						// The header offset is applied here too, so delPos indexes bookingList
						// directly.
						delPos = position - 1;
						String bookingId = bookingList.get(delPos).getBookingid();
						String params = "?id=" + bookingId;
						dataGetTask = new DataGetTask(getActivity(),
								"http://apps.eyewear-shop.example/api/booking_delete.php" + params, handler, true);
						dataGetTask.execute();
					}
				});
				AlertDialog ad = builder.create();
				ad.show();
				return true;
			}
		});

		if (status == 0) {
			submitData(true);
		}

		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		String params = "?len=" + len;
		params += "&status=" + status;
		// Left out on the first page; after a page whose lowest id was 50, the next request
		// carries maxid=50.
		if (maxId != -1) {
			params += "&maxid=" + maxId;
		}
		dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear-shop.example/api/booking_list.php"
				+ params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
		delAction = false;
		delPos = -1;
	}

	@Override
	public void resultData(String data) {

		if(!delAction) {
			List<BookingModel> bookings = JsonParse.getBookingList(data);
			// A short page means nothing more to load: if len were 10, a reply of 7 bookings
			// disables load-more.
			if (bookings.size() < len) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// maxId still at -1 marks an initial load or a refresh, so the old rows are dropped
			// before the new ones are added.
			if (maxId == -1) {
				bookingList.clear();
			}

			// keep the smallest id seen so the next page continues below it
			for (int i = 0; i < bookings.size(); i++) {
				// Ids are parsed as integers; a first page with ids 57, 54 and 50 leaves maxId at
				// 50.
				int bookingId = Integer.parseInt(bookings.get(i).getBookingid());
				if (maxId == -1) {
					maxId = bookingId;
				} else {
					if (bookingId < maxId) {
						maxId = bookingId;
					}
				}
			}
			bookingList.addAll(bookings);

			myBookingAdapter.notifyDataSetChanged();
		}else{
			// Only removes a row when delPos still indexes one; -1 means no delete is pending.
			if(delPos<bookingList.size()&&delPos>-1){
				bookingList.remove(delPos);
				myBookingAdapter.notifyDataSetChanged();
			}
			Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void afterCheckInternet() {

	}

	@Override
	public void onRefresh() {
		// Clearing maxId makes submitData omit maxid and makes resultData clear the list before
		// adding the reply.
		maxId = -1;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		submitData(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads only the first time the page becomes visible, and only for non-zero statuses,
		// because onCreateView loads status 0 itself.
		if (isVisibleToUser&&isFirst&&status!=0) {
			submitData(true);
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Removes only the first booking whose id matches, then returns without calling super.
		if(resultCode==Activity.RESULT_OK){
			String bookingid = data.getStringExtra("bookingid");
			for(int i=0;i<bookingList.size();i++){
				BookingModel bm = bookingList.get(i);
				if(bm.getBookingid().equals(bookingid)){
					bookingList.remove(i);
					myBookingAdapter.notifyDataSetChanged();
					return;
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyBookingScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyBookingScreen");
	}

}
