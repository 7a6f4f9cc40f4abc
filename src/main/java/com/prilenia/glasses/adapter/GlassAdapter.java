/*
 * Binds glasses entries into grid cells, loading each glasses photo through ImageManager2 at a
 * 60dp square. An entry with an empty glass id becomes a load-more cell instead. The constructor
 * decodes the face picture at path once, shrinking it by sampling and then scaling it to exactly
 * the window width. The same path goes to ImageManager2 with every photo.
 */
package com.prilenia.glasses.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.GlassModel;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.ImageManager2;
import com.prilenia.glasses.widget.RoundCornerImageView;

import java.util.List;

public class GlassAdapter extends MyBaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<GlassModel> glassList;
	private MyApplication myApp;
	/**
	 * Face picture path, read in the constructor and passed to every displayImage call.
	 */
	private String path;
	private Bitmap face;
	/**
	 * 60dp in pixels, used as both the width and the height of loaded photos.
	 */
	private int pixel;

	@SuppressWarnings("deprecation")
	public GlassAdapter(Context context, List<GlassModel> glassList, String path) {

		myApp = (MyApplication) context.getApplicationContext();
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.glassList = glassList;
		this.path = path;
		
		pixel = DensityUtil.dip2px(mContext, 60);
		// The context must be an Activity for this cast.
		int width = myApp.getWindowWidth((Activity) mContext);

		// Decode the face picture downsampled to roughly the screen width
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Integer ratio of picture width to window width; e.g. 3000 / 1080 = 2 decodes at 1500px
		// wide. A ratio of 0 or 1, from a picture less than twice the window width, decodes at
		// full size.
		options.inSampleSize = options.outWidth / width;
		options.inJustDecodeBounds = false;
		// RGB_565 uses 2 bytes per pixel instead of 4 and keeps no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		face = BitmapFactory.decodeFile(path, options);

		// Factor that brings the sampled width to the window width, e.g. 1080 / 1500 = 0.72; both
		// axes use it, so the aspect ratio is kept.
		float rate = (float) width / face.getWidth();

		Matrix screenMatrix = new Matrix();
		screenMatrix.postScale(rate, rate);
		face = Bitmap.createBitmap(face, 0, 0, face.getWidth(), face.getHeight(), screenMatrix, true);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_glass, null);
			holder.glassIv = (RoundCornerImageView) convertView.findViewById(R.id.glass_iv);
			holder.loadmoreTv = (TextView) convertView.findViewById(R.id.loadmore_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An empty glass id marks the load-more entry, which hides the image and shows the text
		// instead.
		if (!"".equals(glassList.get(position).getGlassId())) {
			holder.glassIv.setBackgroundResource(R.drawable.ic_launcher);
			// Only the first cell falls back to the launcher icon; the others use bg_icon.
			if(position == 0) {
				ImageManager2.from(mContext).displayImage(holder.glassIv, path, glassList.get(position).getPhoto1(), R.drawable.ic_launcher, pixel, pixel);
			} else {
				// Entries whose photo1 is the fixed placeholder address skip loading and show
				// bg_icon directly.
				if(!glassList.get(position).getPhoto1().equals("http://apps.vendor.example")) {
					
					// ImageManager2 drops a late picture of an item this recycled row no longer shows.
					ImageManager2.from(mContext).displayImage(holder.glassIv, path, glassList.get(position).getPhoto1(), R.drawable.bg_icon, pixel, pixel);
				} else {
					holder.glassIv.setImageResource(R.drawable.bg_icon);
				}
			}
			holder.glassIv.setVisibility(View.VISIBLE);
			holder.loadmoreTv.setVisibility(View.GONE);
		} else {
			holder.glassIv.setVisibility(View.GONE);
			holder.loadmoreTv.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		public RoundCornerImageView glassIv;
		public TextView loadmoreTv;
	}

}
