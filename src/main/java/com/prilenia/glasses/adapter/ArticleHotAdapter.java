/*
 * Feeds a grid of article photos: each cell shows only the article's photo, loaded through the
 * application's shared image loader and options, in a size worked out once from the screen width
 * so that two cells fit across. The two-argument constructor sets the list, the application and
 * the cell size that getCount and getView read. getView reuses a recycled cell's holder and
 * applies that size on every bind.
 */
package com.prilenia.glasses.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.DensityUtil;

import java.util.List;

/**
 * 发现-热门
 */
public class ArticleHotAdapter extends MyBaseAdapter {
	private LayoutInflater inflater;

	private List<ArticleModel> articleList;
	private Context mContext;
	private MyApplication myApp;
	
	private int width;
	private int height;

	public ArticleHotAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only this constructor sets articleList, myApp, width and height; the one-argument form sets
	 * just the context and inflater.
	 */
	public ArticleHotAdapter(Context context, List<ArticleModel> articleList) {
		this(context);
		mContext = context;
		this.articleList = articleList;
		myApp = (MyApplication) mContext.getApplicationContext();
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Each cell is half the screen width minus 20dp converted to pixels, and its height is two
		// thirds of that. For example, on a 1080 px display where 20dp is 60 px, width is 480 and
		// height is 320.
		width = wm.getDefaultDisplay().getWidth()/2 - DensityUtil.dip2px(mContext, 20);
		height = width*2/3;
	}

	@Override
	public int getCount() {
		return articleList.size();
	}

	@Override
	public Object getItem(int position) {
		return articleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The null parent means the layout's own root layout params are not applied from the
			// grid. A new holder is made only here and is found again through the view tag.
			convertView = inflater.inflate(R.layout.item_article_hot, null);
			holder = new ViewHolder();
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ViewGroup.LayoutParams params = holder.photoIv.getLayoutParams(); 
		params.width = width;
		params.height = height;
		holder.photoIv.setLayoutParams(params);
		
		myApp.getImageLoader().displayImage(articleList.get(position).getPhoto(), holder.photoIv,
				myApp.getOptions());
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView photoIv;
	}
}
