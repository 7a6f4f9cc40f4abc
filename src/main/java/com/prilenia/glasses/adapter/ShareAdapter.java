/*
 * Shows glass photos with checkboxes and keeps the caller's selectedList in step with the boxes,
 * allowing at most four selected items. selectedList is shared with whoever built the adapter, so
 * changes made here are seen there. positionList is a private companion that holds, at the same
 * index, the adapter position of each selected entry. New picks are inserted so that both lists
 * stay sorted by position, which keeps the selection in display order.
 */
package com.prilenia.glasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.ImageManager2;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends MyBaseAdapter {	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GlassModel> glassList;
	private List<GlassModel> selectedList;
	private List<Integer> positionList;
	private String path;
	private int pixel;
	
	public ShareAdapter(Context context, List<GlassModel> glassList, List<GlassModel> selectedList, String path) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.glassList = glassList;
		this.selectedList = selectedList;
		positionList = new ArrayList<Integer>();
		this.path = path;
		// Size for the loaded thumbnails: 80 dp converted to pixels for this display, used for
		// both width and height.
		pixel = DensityUtil.dip2px(mContext, 80);
	}
	
	@Override
	public int getCount() {  	
		return glassList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the GlassModel at that position.
		return position;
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
			convertView = mInflater.inflate(R.layout.item_share, null);
			holder.faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
			holder.shareCb = (CheckBox) convertView.findViewById(R.id.share_cb);
			convertView.setTag(holder);		                       
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageManager2.from(mContext).displayImage(holder.faceIv, path, glassList.get(position).getPhoto1(), R.color.hint_grey, pixel, pixel);
		// The checked state is worked out by matching glassId against the selection rather than
		// kept in the view, so recycled rows show the correct state.
		boolean isSelected = false;
		for (int i = 0; i < selectedList.size(); i++) {
			if (selectedList.get(i).getGlassId().equals(glassList.get(position).getGlassId())) {
				isSelected = true;
				break;
			}
		}
		// The listener is cleared before setChecked so that restoring the state does not fire the
		// previous bind's listener and change the selection.
		holder.shareCb.setOnCheckedChangeListener(null);
		holder.shareCb.setChecked(isSelected);
		final ViewHolder holderRef = holder;
		holder.shareCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking removes the entry at the same index from both lists, which relies on
				// the two lists staying aligned.
				if (!isChecked) {
					for (int i = 0; i < selectedList.size(); i++) {
						if (glassList.get(position).getGlassId().equals(selectedList.get(i).getGlassId())) {
							selectedList.remove(i);
							positionList.remove(i);
							break;
						}
					}
				} else {
					// At four selections the box is switched back off. That re-enters this
					// listener with isChecked false, which finds no matching glassId and so
					// removes nothing.
					if (selectedList.size() == 4) {
						holderRef.shareCb.setChecked(false);
						Toast.makeText(mContext, "最多选择4张图片", Toast.LENGTH_SHORT).show();
					} else {
						if (positionList.size() == 0) {
							positionList.add(position);
							selectedList.add(glassList.get(position));
						} else {
							// Inserts before the first stored position that is larger, keeping
							// ascending order. For example, with positions [2, 5], picking 3
							// inserts at index 1 and gives [2, 3, 5].
							for (int i = 0; i < positionList.size(); i++) {
								if (position < positionList.get(i)) {
									positionList.add(i, position);
									selectedList.add(i, glassList.get(position));
									break;
								}									
							}
							// A position larger than every stored one is not placed by the loop,
							// so it is appended here; picking 7 with [2, 5] gives [2, 5, 7]. A
							// position inserted by the loop is smaller than the last entry and
							// skips this step.
							if (position > positionList.get(positionList.size() - 1)) {
								positionList.add(position);
								selectedList.add(glassList.get(position));
							}	
						}	
					}										
				}	
			}
		});
		return convertView;
	}
			
	private class ViewHolder {
		public ImageView faceIv;
		public CheckBox shareCb;
	}	
}
