/*
 * Binds glass models to rows showing a photo or an empty label, a name and a booking checkbox, and
 * records which row positions are checked. getView restores each checkbox from positionList and
 * attaches a listener that keeps that list sorted ascending and capped at five entries. The list
 * holds adapter positions, not glass ids, so it matches glassList only while that list keeps its
 * order. getPositionList hands the same list object to callers.
 */
package com.prilenia.glasses.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.GlassModel;

import java.util.ArrayList;
import java.util.List;

public class GlassInShopAdapter extends MyBaseAdapter {
	
	private class ViewHolder
	{
		ImageView photoIv;
		TextView emptyTv;
		TextView nameTv;
		CheckBox bookingCb;
	}
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<GlassModel> glassList;
	private List<Integer> positionList; //预约试戴镜框的position列表
	
	private MyApplication myApp;
	
	public GlassInShopAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Chains to the one-argument constructor for the context and inflater, then creates the empty
	 * selection list. It also fetches the application object whose image loader and display
	 * options getView uses.
	 */
	public GlassInShopAdapter(Context context, List<GlassModel> glassList)
	{
		this(context);
		this.glassList = glassList;
		positionList = new ArrayList<Integer>();
		
		myApp = (MyApplication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return glassList.size();
	}

	@Override
	public Object getItem(int position) {
		return glassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_glass_in_shop, null);
			holder = new ViewHolder();
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.emptyTv = (TextView) convertView.findViewById(R.id.empty_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.bookingCb = (CheckBox) convertView.findViewById(R.id.booking_cb);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		String photo = glassList.get(position).getPhoto1();
		// A photo that is null, empty or exactly this fixed address counts as missing, so the
		// empty label is shown instead of loading an image, and a recycled row's image and its
		// pending load are dropped.
		if (photo == null || "".equals(photo) || "http://apps.optics.example".equals(photo))
		{
			myApp.getImageLoader().cancelDisplayTask(holder.photoIv);
			holder.photoIv.setImageDrawable(null);
			holder.emptyTv.setVisibility(View.VISIBLE);
		}
		else
		{
			myApp.getImageLoader().displayImage(photo, holder.photoIv, myApp.getOptions());
			holder.emptyTv.setVisibility(View.GONE);
		}
		
		holder.nameTv.setText(glassList.get(position).getGlassName());
		
		// Drops the listener a recycled row still carries before restoring its checked state, so
		// setChecked does not add or remove a position for the wrong row.
		holder.bookingCb.setOnCheckedChangeListener(null);
		boolean isChk = false;
		// Linear search of the selection, which holds at most five entries.
		for (int i = 0; i < positionList.size(); i++)
		{
			if (position == positionList.get(i))
			{
				isChk = true;
				break;
			}
		}
		holder.bookingCb.setChecked(isChk);
		holder.bookingCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				if (!isChecked)
				{
					for (int i = 0; i < positionList.size(); i++)
					{
						if (position == positionList.get(i))
						{
							positionList.remove(i);
							break;
						}
					}
				}
				else
				{
					// Five stored entries means the cap is reached. Unchecking the box again
					// re-enters this listener with isChecked false, and the removal loop finds
					// nothing because this position was never added.
					if (positionList.size() > 4)
					{
						v.setChecked(false);
						Toast.makeText(mContext, "最多选择5副眼镜", Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (positionList.size() == 0)
							positionList.add(position);
						else
						{
							boolean inserted = false;
							// Inserts before the first larger value to keep ascending order, e.g.
							// [1, 4, 7] with position 5 becomes [1, 4, 5, 7]. A position larger
							// than all entries falls through to the append below.
							for (int i = 0; i < positionList.size(); i++)
							{
								if (position < positionList.get(i))
								{
									inserted = true;
									positionList.add(i, position);
									break;
								}
							}
							if (!inserted)
								positionList.add(position);
						}
					}
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Returns the adapter's own list, so changes made by callers affect which boxes getView shows
	 * as checked.
	 */
	public List<Integer> getPositionList() {
		return positionList;
	}

}
