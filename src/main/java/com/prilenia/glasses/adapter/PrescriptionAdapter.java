/*
 * Binds prescription records to rows in one of two modes, chosen by isPass at construction. In
 * pass mode each row shows the upload time and six left/right fields: myopia and astigmia degrees
 * formatted to two decimals, and astigmia directions as given. Any null or empty field shows "--".
 * In the other mode each row shows the upload time and a thumbnail loaded through the
 * application's image loader. Because the mode never changes, a recycled row always carries the
 * layout and holder fields of the same mode.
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
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.util.DateUtil;

import java.util.List;

public class PrescriptionAdapter extends MyBaseAdapter {
	
	/**
	 * Holds views for both layouts. Pass mode fills the title and the six text fields, while
	 * verify mode fills only the title and the photo, so the remaining fields stay null.
	 */
	private class ViewHolder
	{
		TextView titleTv;
		
		ImageView photoIv;
		
		TextView leftMyopiaDegreeTv;
		TextView rightMyopiaDegreeTv;
		
		TextView leftAstigmiaDegreeTv;
		TextView rightAstigmiaDegreeTv;
		
		TextView leftAstigmiaDirectionTv;
		TextView rightAstigmiaDirectionTv;
	}
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<PrescriptionModel> prescriptionList;
	private boolean isPass;
	
	private MyApplication myApp;
	
	/**
	 * Sets only the context and inflater, leaving the list, the mode and the application unset.
	 */
	public PrescriptionAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Repeats the one-argument setup inline instead of chaining to it, then stores the list, the
	 * mode and the application.
	 */
	public PrescriptionAdapter(Context context, List<PrescriptionModel> prescriptionList, boolean isPass)
	{
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		
		this.prescriptionList = prescriptionList;
		
		this.isPass = isPass;
		
		myApp = (MyApplication) mContext.getApplicationContext();
	}

	@Override
	public int getCount() {
		return prescriptionList.size();
	}

	@Override
	public Object getItem(int position) {
		return prescriptionList.get(position);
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
			// The layout is picked only when a new row is inflated; because isPass is fixed,
			// reused rows already have the matching layout.
			if (isPass)
			{
				convertView = inflater.inflate(R.layout.item_prescription_pass, null);
				
				holder = new ViewHolder();
				
				holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				
				holder.leftMyopiaDegreeTv = (TextView) convertView.findViewById(R.id.left_myopia_degree_tv);
				holder.rightMyopiaDegreeTv = (TextView) convertView.findViewById(R.id.right_myopia_degree_tv);
				
				holder.leftAstigmiaDegreeTv = (TextView) convertView.findViewById(R.id.left_astigmia_degree_tv);
				holder.rightAstigmiaDegreeTv = (TextView) convertView.findViewById(R.id.right_astigmia_degree_tv);
				
				holder.leftAstigmiaDirectionTv = (TextView) convertView.findViewById(R.id.left_astigmia_direction_tv);
				holder.rightAstigmiaDirectionTv = (TextView) convertView.findViewById(R.id.right_astigmia_direction_tv);
			}
			else
			{
				convertView = inflater.inflate(R.layout.item_prescription_verify, null);
				
				holder = new ViewHolder();
				
				holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
				
				holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			}
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		
		if (isPass)
		{
			// The numeric time is turned into a string by appending "" and formatted with a year,
			// month, day and hour pattern followed by an upload label.
			String title = DateUtil.transformToFormat(prescriptionList.get(position).getTime() + "", "yyyy年MM月dd日HH时上传");
			holder.titleTv.setText(title);
			
			// Null or empty shows "--". Otherwise the string is parsed and formatted with two
			// decimals, e.g. "-1.5" gives "-1.50" and "2" gives "2.00". A non-numeric value makes
			// parseFloat throw NumberFormatException. The next three degree fields follow the same
			// rule.
			if (prescriptionList.get(position).getLeftMyopiaDegree() == null 
					|| "".equals(prescriptionList.get(position).getLeftMyopiaDegree()))
				holder.leftMyopiaDegreeTv.setText("--");
			else
			{
				float leftMyopiaDegree = Float.parseFloat(prescriptionList.get(position).getLeftMyopiaDegree());
				holder.leftMyopiaDegreeTv.setText(String.format("%.2f", leftMyopiaDegree));
			}
			
			if (prescriptionList.get(position).getRightMyopiaDegree() == null 
					|| "".equals(prescriptionList.get(position).getRightMyopiaDegree()))
				holder.rightMyopiaDegreeTv.setText("--");
			else
			{
				float rightMyopiaDegree = Float.parseFloat(prescriptionList.get(position).getRightMyopiaDegree());
				holder.rightMyopiaDegreeTv.setText(String.format("%.2f", rightMyopiaDegree));
			}
			
			if (prescriptionList.get(position).getLeftAstigmiaDegree() == null 
					|| "".equals(prescriptionList.get(position).getLeftAstigmiaDegree()))
				holder.leftAstigmiaDegreeTv.setText("--");
			else
			{
				float leftAstigmiaDegree = Float.parseFloat(prescriptionList.get(position).getLeftAstigmiaDegree());
				holder.leftAstigmiaDegreeTv.setText(String.format("%.2f", leftAstigmiaDegree));
			}
			
			if (prescriptionList.get(position).getRightAstigmiaDegree() == null 
					|| "".equals(prescriptionList.get(position).getRightAstigmiaDegree()))
				holder.rightAstigmiaDegreeTv.setText("--");
			else
			{
				float rightAstigmiaDegree = Float.parseFloat(prescriptionList.get(position).getRightAstigmiaDegree());
				holder.rightAstigmiaDegreeTv.setText(String.format("%.2f", rightAstigmiaDegree));
			}
			
			// Directions are shown as stored, without parsing, with the same "--" fallback.
			if (prescriptionList.get(position).getLeftAstigmiaDirection() == null 
					|| "".equals(prescriptionList.get(position).getLeftAstigmiaDirection()))
				holder.leftAstigmiaDirectionTv.setText("--");
			else
			{
				holder.leftAstigmiaDirectionTv.setText(prescriptionList.get(position).getLeftAstigmiaDirection());
			}
			
			if (prescriptionList.get(position).getRightAstigmiaDirection() == null 
					|| "".equals(prescriptionList.get(position).getRightAstigmiaDirection()))
				holder.rightAstigmiaDirectionTv.setText("--");
			else
			{
				holder.rightAstigmiaDirectionTv.setText(prescriptionList.get(position).getRightAstigmiaDirection());
			}
		}
		else
		{
			String title = DateUtil.transformToFormat(prescriptionList.get(position).getTime() + "", "yyyy年MM月dd日HH时上传");
			holder.titleTv.setText(title);
			
			// Loads the record's thumb address with the shared display options from the
			// application.
			myApp.getImageLoader().displayImage(prescriptionList.get(position).getThumb(), holder.photoIv, myApp.getOptions());
		}
		
		return convertView;
	}

}
