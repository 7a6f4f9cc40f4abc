/*
 * Shows each glass model as a square face photo with a like checkbox. Photos load through
 * ImageManager2 using the stored base path, and tapping a photo opens GlassActivity for that glass
 * id. The checkbox reads and writes the like flag through the shared DBManager. Any toggle raises
 * two static flags on MainActivity so other screens know their data changed.
 */
package com.prilenia.glasses.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.GlassActivity;
import com.prilenia.glasses.activity.MainActivity;
import com.prilenia.glasses.database.DBManager;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.ImageManager2;

import java.util.List;

public class LikeAdapter extends MyBaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GlassModel> glassList;
	private String path;
	private int pixel; //图片宽度(像素)
	private DBManager dbManager;
	
	private class ViewHolder
	{
		public ImageView faceIv;
		public CheckBox likeCb;
	}
	
	public LikeAdapter(Context context, List<GlassModel> glassList, String path, DBManager dbManager)
	{
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.glassList = glassList;
		this.path = path;
		this.dbManager = dbManager;
		
		// 80 dp converted to pixels, passed as both the width and the height of each displayed
		// photo.
		pixel = DensityUtil.dip2px(mContext, 80);
	}
	
	@Override
	public int getCount() {
		return glassList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself rather than the model; the model is read from glassList by
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_like, null);
			holder.faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
			holder.likeCb = (CheckBox) convertView.findViewById(R.id.like_cb);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();

		// Passes the base path and the first photo name, with hint_grey as the placeholder and
		// pixel as both target sizes.
		ImageManager2.from(mContext).displayImage(holder.faceIv, path,
				glassList.get(position).getPhoto1(), R.color.hint_grey, pixel, pixel);
		
		holder.faceIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be a MainActivity, because the launch casts it to one; the
				// result for request code 103 comes back to that activity.
				Intent intent = new Intent(mContext, GlassActivity.class);
				intent.putExtra("glassid", glassList.get(position).getGlassId());
				intent.putExtra("path", path);
				((MainActivity) mContext).startActivityForResult(intent, 103);
			}
		});
		
		// Cleared first so that restoring the state from the database does not run the previous
		// row's listener and write a like for another glass.
		holder.likeCb.setOnCheckedChangeListener(null);
		holder.likeCb.setChecked(dbManager.queryIsLike(glassList.get(position).getGlassId()));
		holder.likeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the photo name along with the flag, then marks both the glass data and
				// the like data as changed on MainActivity.
				dbManager.updateIsLike(glassList.get(position).getGlassId(), 
						glassList.get(position).getPhoto1(), isChecked);
				MainActivity.glassIsUpdate = true;
				MainActivity.likeIsUpdate = true;
			}
		});
		
		return convertView;
	}

}
