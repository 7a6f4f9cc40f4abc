/*
 * Binds coupons to rows showing a description, a shop name, an expiry line and a photo loaded
 * through the application's image loader. The unUse flag, fixed at construction, picks the mode.
 * When it is true the seal image is hidden; otherwise every row shows either a used seal or an
 * expired seal.
 */
package com.prilenia.glasses.adapter;

import android.annotation.SuppressLint;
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

public class MyCouponAdapter extends MyBaseAdapter {
	
	private class ViewHolder
	{
		TextView descriptionTv;
		TextView shopnameTv;
		TextView timeTv;
		ImageView photoIv;
		ImageView sealIv;
	}
	
	/**
	 * Stays true, which hides the seals, unless the three-argument constructor sets it.
	 */
	private boolean unUse = true;
	private Context mContext;
	private LayoutInflater inflater;
	private List<CouponModel> couponList;
	
	private MyApplication myApp;
	
	/**
	 * Sets only the context and inflater; the three-argument constructor chains here and then sets
	 * the list, the mode and the application.
	 */
	public MyCouponAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public MyCouponAdapter(Context context, List<CouponModel> couponList, boolean unUse)
	{
		this(context);
		this.couponList = couponList;
		this.unUse = unUse;
		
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
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_my_coupon, null);
			
			holder = new ViewHolder();
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);
			holder.shopnameTv = (TextView) convertView.findViewById(R.id.shopname_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.sealIv = (ImageView) convertView.findViewById(R.id.seal_iv);
			
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		holder.descriptionTv.setText(couponList.get(position).getDescription());
		holder.shopnameTv.setText(couponList.get(position).getShopname());
		// The end time is converted by DateUtil and shown after a validity-date label.
		holder.timeTv.setText("有效期至" + DateUtil.transformToDate(couponList.get(position).getEndtime()));
		myApp.getImageLoader().displayImage(couponList.get(position).getPhoto(), holder.photoIv, myApp.getOptions());
		
		// Seal visibility is set on every bind, and in seal mode so is the image, so a recycled
		// row never keeps the previous coupon's seal.
		if (unUse)
			holder.sealIv.setVisibility(View.GONE);
		else
		{
			// A used value of 1 picks the used seal; any other value, such as 0, picks the expired
			// seal.
			if (couponList.get(position).getUsed() == 1)
				holder.sealIv.setImageResource(R.drawable.image_used);
			else
				holder.sealIv.setImageResource(R.drawable.image_passed);
			holder.sealIv.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

}
