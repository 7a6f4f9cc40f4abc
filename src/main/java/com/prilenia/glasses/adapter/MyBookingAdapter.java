/*
 * Binds a list of bookings to item_my_booking rows, with a view holder stored in each row's tag.
 * Each bind fills all five text views from the BookingModel at that position. The two times are
 * formatted through DateUtil.TimeStampDate. The adapter keeps the caller's list, not a copy, so
 * the caller's changes appear at the next redraw.
 */
package com.prilenia.glasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.model.BookingModel;
import com.prilenia.glasses.util.DateUtil;

import java.util.List;

/**
 * My shop bookings: when it was made, the shop, its address and phone, and the booked time. The
 * host handles taps and long presses.
 */
public class MyBookingAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Set once in the constructor and never replaced. getCount, getItem and getView all read this
	 * same list.
	 */
	private List<BookingModel> bookingList;

	public MyBookingAdapter(Context context, List<BookingModel> bookingList) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.bookingList = bookingList;
	}

	@Override
	public int getCount() {
		return bookingList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a booking when the list is reordered or
		// shortened.
		return position;
	}

	private class ViewHolder {
		TextView shopTitleTv;
		TextView shopNameTv;
		TextView addressTv;
		TextView phoneTv;
		TextView timeTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated and the views are looked up only for a new row. Recycled rows get
		// their holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_booking, null);
			holder = new ViewHolder();
			holder.shopTitleTv = (TextView) convertView.findViewById(R.id.shop_title_tv);
			holder.shopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BookingModel booking = bookingList.get(position);
		// Both times are epoch seconds, shown as the detail screen shows them.
		holder.shopTitleTv.setText(DateUtil.TimeStampDate(booking.getRequesttime()) + "预订");
		holder.shopNameTv.setText(booking.getShopname());
		holder.addressTv.setText(booking.getAddress());
		holder.phoneTv.setText(booking.getPhone());
		// The booked time uses the same formatter as the title, so the two dates read alike.
		holder.timeTv.setText(DateUtil.TimeStampDate(booking.getTime()));

		return convertView;
	}

}
