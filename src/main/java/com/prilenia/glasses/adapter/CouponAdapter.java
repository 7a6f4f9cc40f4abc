/*
 * Binds a list of coupons to item_coupon rows and keeps each row's views in a holder stored in the
 * row tag. The photo is loaded through MyApplication's shared ImageLoader and options. The end
 * time goes through DateUtil.transformToDate after the "有效期至" prefix. The adapter keeps the
 * caller's list itself, not a copy, so the caller's changes appear at the next redraw.
 */
package com.prilenia.glasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.util.DateUtil;

import java.util.List;

/**
 * A shop's coupons: photo, description, shop name and end date. The host handles row taps.
 */
public class CouponAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<CouponModel> couponList;
	private MyApplication myApp;

	public CouponAdapter(Context context, List<CouponModel> couponList) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.couponList = couponList;
		myApp = (MyApplication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return couponList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a coupon when the list changes.
		return position;
	}

	private class ViewHolder {
		ImageView photoIv;
		TextView descriptionTv;
		TextView shopnameTv;
		TextView timeTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A holder is created only with a new row. A recycled row brings its holder back through
		// getTag, which avoids repeating the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_coupon, null);
			holder = new ViewHolder();
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);
			holder.shopnameTv = (TextView) convertView.findViewById(R.id.shopname_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CouponModel coupon = couponList.get(position);
		myApp.getImageLoader().displayImage(coupon.getPhoto(), holder.photoIv, myApp.getOptions());
		// Every bind sets all four views, so a recycled row never keeps text from the previous
		// coupon.
		holder.descriptionTv.setText(coupon.getDescription());
		holder.shopnameTv.setText(coupon.getShopname());
		// The raw endtime value is passed unchanged to DateUtil, which decides how to read and
		// format it.
		holder.timeTv.setText("有效期至" + DateUtil.transformToDate(coupon.getEndtime()));

		return convertView;
	}

}
