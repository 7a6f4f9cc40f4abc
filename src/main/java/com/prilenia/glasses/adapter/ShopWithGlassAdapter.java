/*
 * Binds a mixed list of shops to one row layout that holds two alternative sections: a store
 * section for entries whose URL is null, and an online-shop section for all others. A store row
 * shows its photo, name, address, distance or region, and optometry and coupon badges. Tapping it
 * starts ShopActivity for a result, and its button starts BookingActivity. An online row shows its
 * name and price, and a tap opens its URL in ShopOnlineActivity or, after a confirmation dialog,
 * through a system view intent. setBooking stores a value that the booking tap adds to its intent.
 */
package com.prilenia.glasses.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.BookingActivity;
import com.prilenia.glasses.activity.GlassActivity;
import com.prilenia.glasses.activity.ShopActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ShopModel;

import java.util.List;

public class ShopWithGlassAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;
	private List<ShopModel> shopList;
	private Context mContext;
	private MyApplication myApp;
	
	/**
	 * This is sent as the booking0 extra; when it is null or empty, the extra is left out.
	 */
	private String booking;

	public ShopWithGlassAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * This sets shopList and myApp, which getCount and getView depend on; the application object
	 * is reached through the context.
	 */
	public ShopWithGlassAdapter(Context context, List<ShopModel> shopList) {
		this(context);
		this.shopList = shopList;
		myApp = (MyApplication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop, null);
			holder = new ViewHolder();
			
			holder.shopLayout = convertView.findViewById(R.id.shop_layout);
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.kmTv = (TextView) convertView.findViewById(R.id.km_tv);
			holder.optometryTv = (TextView) convertView.findViewById(R.id.optometry_tv);
			holder.couponTv = (TextView) convertView.findViewById(R.id.coupon_tv);
			holder.bookingBtn = (Button) convertView.findViewById(R.id.booking_btn);
		
			holder.onlineShopLayout = convertView.findViewById(R.id.online_shop_layout);
			holder.spanLayout = convertView.findViewById(R.id.span_layout);
			holder.shopnameTv = (TextView) convertView.findViewById(R.id.shopname_tv);
			holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A null URL marks a physical store. Any non-null URL, even an empty one, takes the online
		// branch.
		if (shopList.get(position).getUrl() == null) {
			myApp.getImageLoader().displayImage(shopList.get(position).getPic(), holder.photoIv,
					myApp.getOptions());
			holder.nameTv.setText(shopList.get(position).getName());
			holder.addressTv.setText(shopList.get(position).getAddress());
			// getKm must be a numeric string, or parseDouble throws. A positive distance is shown
			// and the region separator is hidden; zero or less shows the province plus city
			// instead.
			if (Double.parseDouble(shopList.get(position).getKm()) > 0) {
				holder.kmTv.setText("距离你" + shopList.get(position).getKm() + "km");
				holder.spanLayout.setVisibility(View.GONE);
			} else {
				holder.kmTv.setText(shopList.get(position).getProvince() + shopList.get(position).getCity());
				// The separator shows only above a store that begins a new region. It stays hidden
				// at position 0, which also keeps position - 1 from being read, after an online
				// row with a non-empty URL, and when the previous row has the same province plus
				// city. For example, store rows SH, SH, BJ show it only on the third row.
				if (position == 0 || (shopList.get(position - 1).getUrl() != null && !"".equals(shopList.get(position - 1).getUrl())) 
						|| (shopList.get(position).getProvince() + shopList.get(position).getCity()).equals(shopList.get(position - 1).getProvince() 
								+ shopList.get(position - 1).getCity())) {
					holder.spanLayout.setVisibility(View.GONE);
				} else {
					holder.spanLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// Both the text and the background are set in each branch, so a recycled row never
			// keeps the other state.
			if (shopList.get(position).getIsOptometry()) {
				holder.optometryTv.setText("验光" + shopList.get(position).getOptometryMoney() + "元");
				holder.optometryTv
						.setBackgroundResource(R.drawable.textview_round_corner2_small);
			} else {
				holder.optometryTv.setText("单独验光");
				holder.optometryTv
						.setBackgroundResource(R.drawable.textview_round_corner_default_small);
			}
			holder.optometryTv.setVisibility(View.VISIBLE);
			
			if (shopList.get(position).getIsCoupon()) {
				holder.couponTv
						.setBackgroundResource(R.drawable.textview_round_corner1_small);
			} else {
				holder.couponTv
						.setBackgroundResource(R.drawable.textview_round_corner_default_small);
			}
			
			// Listeners are set again on every bind, so each one captures this row's position. The
			// cast requires the context to be a GlassActivity, and 104 is the request code that
			// activity gets back with the result.
			holder.shopLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String shopid = shopList.get(position).getShopid();
					String pic = shopList.get(position).getPic();
					Intent intent = new Intent(mContext, ShopActivity.class);
					intent.putExtra("shopid", shopid);
					intent.putExtra("pic", pic);
					((GlassActivity) mContext).startActivityForResult(intent, 104);
				}
			});
			
			holder.bookingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BookingActivity.class);
					intent.putExtra("shopid", shopList.get(position).getShopid());
					intent.putExtra("shopname", shopList.get(position).getName());
					intent.putExtra("address", shopList.get(position).getAddress());
					// booking is read at tap time, so a value set after binding still applies.
					if (booking != null && !"".equals(booking)) {
						intent.putExtra("booking0", booking);
					}
					mContext.startActivity(intent);
				}
			});
			
			// Both sections have their visibility set in each branch, because a recycled row may
			// come from the other kind of entry.
			holder.shopLayout.setVisibility(View.VISIBLE);
			holder.onlineShopLayout.setVisibility(View.GONE);
		} else {
			// Online rows never show the region separator.
			holder.spanLayout.setVisibility(View.GONE);
			holder.shopnameTv.setText(shopList.get(position).getName());
			// A null, empty or literal "null" price clears the label, so a recycled row does not
			// keep an old price.
			if (shopList.get(position).getPrice() != null
					&& !"".equals(shopList.get(position).getPrice())
					&& !"null".equals(shopList.get(position).getPrice())) {
				holder.priceTv.setText(shopList.get(position).getPrice());
			} else {
				holder.priceTv.setText("");
			}
			
			holder.onlineShopLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value is final so that the dialog's positive-button listener below can
					// use it.
					final String url = shopList.get(position).getUrl();
					// URLs that contain the in-app shop address open inside ShopOnlineActivity.
					// Any other URL first shows a confirmation dialog, then uses ACTION_VIEW so
					// the system picks a handler.
					if (url.contains("http://shop.eyewear.example")) {
						Intent intent = new Intent(mContext, ShopOnlineActivity.class);
						intent.putExtra("url", url);
						mContext.startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setTitle("提示");
						builder.setMessage("你正在前往第三方网站购买");
						builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								mContext.startActivity(intent);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			});
			
			holder.shopLayout.setVisibility(View.GONE);
			holder.onlineShopLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		View shopLayout;
		ImageView photoIv;
		TextView nameTv;
		TextView addressTv;
		TextView kmTv;
		TextView optometryTv;
		TextView couponTv;
		Button bookingBtn;
		
		View onlineShopLayout;
		View spanLayout;
		TextView shopnameTv;
		TextView priceTv;
	}

	/**
	 * Because the booking listener reads the field when tapped, a new value takes effect without
	 * rebinding the rows.
	 */
	public void setBooking(String booking) {
		this.booking = booking;
	}
	
}
