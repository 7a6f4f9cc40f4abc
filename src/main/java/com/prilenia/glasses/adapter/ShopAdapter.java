/*
 * Binds a list of ShopModel entries to item_shop rows, showing each shop's photo, name, address
 * and distance, plus an optional optometry price and coupon badge. Photos are loaded through the
 * image loader and display options held by MyApplication. getView and getCount therefore rely on
 * the two-argument constructor, which sets both the list and the application reference.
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
import com.prilenia.glasses.model.ShopModel;

import java.util.List;

public class ShopAdapter extends MyBaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private List<ShopModel> shopList;
	private MyApplication myApp;

	/**
	 * Sets only the context and inflater; the list and application reference stay unset until the
	 * two-argument constructor assigns them after calling this one.
	 */
	public ShopAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public ShopAdapter(Context context, List<ShopModel> shopList) {
		this(context);
		this.shopList = shopList;
		myApp = (MyApplication) mContext.getApplicationContext();
	}

	public int getCount() {
		return shopList.size();
	}

	public Object getItem(int position) {
		return shopList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	private static class ViewHolder {
		ImageView photoIv;
		TextView nameTv;
		TextView addressTv;
		TextView kmTv;
		TextView optometryTv;
		TextView couponTv;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop, null);
			holder = new ViewHolder();
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.kmTv = (TextView) convertView.findViewById(R.id.km_tv);
			holder.optometryTv = (TextView) convertView.findViewById(R.id.optometry_tv);
			holder.couponTv = (TextView) convertView.findViewById(R.id.coupon_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The photo URL from getPic is handed to the application's shared image loader together
		// with its shared display options.
		myApp.getImageLoader().displayImage(shopList.get(position).getPic(), holder.photoIv, myApp.getOptions());
		holder.nameTv.setText(shopList.get(position).getName());
		holder.addressTv.setText(shopList.get(position).getAddress());	
		// The distance text is the "distance from you" prefix followed by getKm and km; for
		// example, a km value of 1.2 gives 距离你1.2km.
		holder.kmTv.setText("距离你" + shopList.get(position).getKm() + "km");
		// Each badge is shown or hidden in both branches so a recycled row never keeps the badge
		// of the shop it showed before; the optometry label is the price followed by yuan.
		if (shopList.get(position).getIsOptometry()) {
			holder.optometryTv.setText("验光" + shopList.get(position).getOptometryMoney() + "元");
			holder.optometryTv.setVisibility(View.VISIBLE);
		} else {
			holder.optometryTv.setVisibility(View.GONE);
		}	
		
		if (shopList.get(position).getIsCoupon())
			holder.couponTv.setVisibility(View.VISIBLE);
		else 
			holder.couponTv.setVisibility(View.GONE);
		
		return convertView;
	}
}
