package com.prilenia.glasses.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ArticleContentActivity;
import com.prilenia.glasses.activity.CouponGainActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.JsonParse;

import java.util.List;

/**
 * Article rows (photo and title). The hosts set no item click listener, so each row opens its own
 * target when tapped: a coupon link opens the coupon, another link the online shop page, and an
 * article without a link its content page.
 */
public class ArticleAdapter extends MyBaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ArticleModel> articleList;
	private MyApplication myApp;
	
	/**
	 * true uses the square item_article_square row, false the item_article row.
	 */
	private boolean isSquare = false;

	public ArticleAdapter(Context context, List<ArticleModel> articleList) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.articleList = articleList;
		myApp = (MyApplication) mContext.getApplicationContext();
	}

	public ArticleAdapter(Context context, List<ArticleModel> articleList, boolean isSquare) {
		this(context, articleList);
		this.isSquare = isSquare;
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

	private class ViewHolder {
		ImageView photoIv;
		TextView titleTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			if (isSquare) {
				convertView = inflater.inflate(R.layout.item_article_square, null);
			} else {
				convertView = inflater.inflate(R.layout.item_article, null);
			}
			holder = new ViewHolder();
			holder.photoIv = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ArticleModel article = articleList.get(position);
		myApp.getImageLoader().displayImage(article.getPhoto(), holder.photoIv, myApp.getOptions());
		holder.titleTv.setText(article.getTitle());

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (article.getUrl() != null && !"".equals(article.getUrl())) {
					String url = article.getUrl();
					// The hosts' banners test the same "coupon?id=" link, each under its own host.
					if (url.contains("/coupon?id=")) {
						// 优惠券
						String couponid = url.split("=")[1];
						Intent intent = new Intent(mContext, CouponGainActivity.class);
						intent.putExtra("couponid", couponid);
						mContext.startActivity(intent);
					} else {
						// 外部连接
						Intent intent = new Intent(mContext, ShopOnlineActivity.class);
						intent.putExtra("url", JsonParse.trans(url));
						mContext.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(mContext, ArticleContentActivity.class);
					intent.putExtra("articleid", article.getArticleId());
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

}
