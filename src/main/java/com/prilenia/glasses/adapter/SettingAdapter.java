/*
 * Binds a list of SettingModel rows to item_setting views and turns a tap on each row into
 * navigation. The destination is chosen by the row's position in the list, not by any field of the
 * model. getView fills a recycled ViewHolder from the model and attaches a fresh click listener
 * that compares the captured position with the fixed index fields. Most destinations open only
 * when MyApplication.hasLogin() is true. The optical-plan row also reads the shared myApp.path to
 * pick a face thumbnail, and the about row builds a dialog showing the app name and package
 * version.
 */
package com.prilenia.glasses.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.CustomizeGlassActivity;
import com.prilenia.glasses.activity.EyeHealthyActivity;
import com.prilenia.glasses.activity.MemberOnlyActivity;
import com.prilenia.glasses.activity.MyBookingActivity;
import com.prilenia.glasses.activity.MyCouponActivity;
import com.prilenia.glasses.activity.MyPrescriptionActivity;
import com.prilenia.glasses.activity.PromotionActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.SettingModel;
import com.prilenia.glasses.util.FacePreview;

import java.io.File;
import java.util.List;

public class SettingAdapter extends MyBaseAdapter {	
	private Context mContext;
	private MyApplication myApp;
	private LayoutInflater mInflater;
	private List<SettingModel> settingList;
	/**
	 * Row indexes that the click handler matches against the clicked position, so the settings
	 * list must keep this order from 0 (booking) to 8 (app recommendation); rows past index 8 do
	 * nothing when tapped.
	 */
	private int BOOKING = 0;
	private int MY_ORDER = 1;
	private int MY_COUPON = 2;
    private int MEMBER = 3;
    private int OPTOMETRY = 4;
	private int OPTICAL_PLAN = 5;
	private int EYE_HEALTHY = 6;
	private int ABOUT = 7;
	private int APP_RECOMMEND = 8;
	
	public SettingAdapter(Context context, List<SettingModel> settingList) {
		mContext = context;
		// The cast requires the application object to be MyApplication; the login flag and the
		// saved photo path are read from it on each click.
		myApp = (MyApplication) mContext.getApplicationContext();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.settingList = settingList;				
	}

	@Override
	public int getCount() {
		return settingList.size();			
	}

	@Override
	public Object getItem(int position) {
		return settingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The holder is stored as the view's tag so that a recycled row skips the findViewById
			// lookups on later binds.
			convertView = mInflater.inflate(R.layout.item_setting, null);
			holder.splitView = convertView.findViewById(R.id.split_view);
			holder.settingLayout = convertView.findViewById(R.id.setting_layout);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);			
			holder.infoTv = (TextView) convertView.findViewById(R.id.info_tv);
			holder.descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);			
			convertView.setTag(holder);		                       
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches because a recycled row may still show the divider of
		// the item it held before.
		if (settingList.get(position).getIsSplit())
			holder.splitView.setVisibility(View.VISIBLE);			
		else 
			holder.splitView.setVisibility(View.GONE);
		holder.iconIv.setImageResource(settingList.get(position).getIcon());
		holder.infoTv.setText(settingList.get(position).getInfo());
		holder.descriptionTv.setText(settingList.get(position).getDescription());
				
		// A new listener is attached on every bind, so the captured position always matches the
		// row currently shown and not the one the recycled view was first inflated for.
		holder.settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position == BOOKING) {
					// When the user is not logged in, this and the other gated branches do
					// nothing: no activity starts and no message is shown.
					if (myApp.hasLogin()) {
						Intent intent = new Intent(mContext, MyBookingActivity.class);
						mContext.startActivity(intent);
					}					
				} else if (position == MY_ORDER) {
					if (myApp.hasLogin()) {
						// Order history opens in the web-page activity, with the page address
						// passed in the url extra.
						Intent intent = new Intent(mContext, ShopOnlineActivity.class);
			        	intent.putExtra("url", "http://shop.prilenia.cn/");
			        	mContext.startActivity(intent);
					}				
				} else if (position == MY_COUPON) {
					if (myApp.hasLogin()) {
						Intent intent = new Intent(mContext, MyCouponActivity.class);
						mContext.startActivity(intent);
					}
				} else if (position == MEMBER) {
					if (myApp.hasLogin()) {
						Intent intent = new Intent(mContext, MemberOnlyActivity.class);
						mContext.startActivity(intent);
					}
				} else if (position == OPTOMETRY) {
					if (myApp.hasLogin()) {
						Intent intent = new Intent(mContext, MyPrescriptionActivity.class);
						mContext.startActivity(intent);
					}	
				} else if (position == OPTICAL_PLAN) {
					if (myApp.hasLogin()) {
						// A path under one of the bundled model folders means a stock model photo
						// is in use; any other path is treated as a photo the user took.
						if (myApp.path.contains("/glass/model/male") || myApp.path.contains("/glass/model/female")) {
							Intent intent = new Intent(mContext, CustomizeGlassActivity.class);
							// The numbered names are tested in order to pick the small drawable
							// sent as thumb. For example, a path containing /glass/model/female2
							// fails the three earlier checks and gets img_female2_s.
							if (myApp.path.contains("/glass/model/male1"))
								intent.putExtra("thumb", R.drawable.img_male1_s);
							else if (myApp.path.contains("/glass/model/male2"))
								intent.putExtra("thumb", R.drawable.img_male2_s);
							else if (myApp.path.contains("/glass/model/female1"))
								intent.putExtra("thumb", R.drawable.img_female1_s);
							else if (myApp.path.contains("/glass/model/female2"))
								intent.putExtra("thumb", R.drawable.img_female2_s);
							else {
								// A model-folder path that matches none of the four numbered
								// models shows a retake-photo toast and returns before any
								// activity starts.
								Toast.makeText(mContext, "照片已经丢失，请重新拍摄", Toast.LENGTH_SHORT).show();
								return;
							}
							mContext.startActivity(intent);
						} else {
							// For a user photo no thumb extra is sent; the activity starts only
							// when the thumbnail file from FacePreview exists, otherwise the same
							// retake-photo toast is shown.
							String path = FacePreview.getThumbPath(myApp);
							File file = new File(path);
							if (!file.exists()) {
								Toast.makeText(mContext, "照片已经丢失，请重新拍摄", Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(mContext, CustomizeGlassActivity.class);
								mContext.startActivity(intent);
							}
						}
						
					}
				} else if (position == EYE_HEALTHY) {
					// The eye-health and recommendation rows open without a login check.
					Intent intent = new Intent(mContext, EyeHealthyActivity.class);
					mContext.startActivity(intent);						
				} else if (position == ABOUT) {
					View layout = mInflater.inflate(R.layout.dialog_about, null);
					TextView versionTv = (TextView) layout.findViewById(R.id.version_tv);
					PackageManager packageManager = mContext.getPackageManager();
					// Stays empty if the package lookup fails, so the dialog then shows the app
					// name alone; otherwise it becomes a space, V and the versionName, appended
					// directly after the name.
					String version = "";
				    try {
				    	PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
				    	version = " V" + packInfo.versionName;
				    } catch (PackageManager.NameNotFoundException e) {	
				    	e.printStackTrace();
				    }
					versionTv.setText(mContext.getResources().getString(R.string.app_name) + version);
					new AlertDialog.Builder(mContext).setView(layout).show();
				} else if (position == APP_RECOMMEND) {
					Intent intent = new Intent(mContext, PromotionActivity.class);
					mContext.startActivity(intent);				
				}	
			}
		});	  
		return convertView;
	}
		
	/**
	 * Caches the row's child views; splitView is toggled by getIsSplit and settingLayout receives
	 * the click listener.
	 */
	private class ViewHolder {
		public View splitView;
		public View settingLayout;
		public ImageView iconIv;
		public TextView infoTv;
		public TextView descriptionTv;	
	}
}
