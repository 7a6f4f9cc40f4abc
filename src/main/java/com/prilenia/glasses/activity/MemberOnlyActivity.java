/*
 * Shows the members-only article list: a pull-to-refresh list filled page by page, with an
 * optional header of promotional images above it. onCreate builds the views and requests page 1.
 * onRefresh and onLoadMore set the inherited pagex counter and call submitData, which starts a
 * DataGetTask with the inherited handler; resultData then receives the response text. On page 1,
 * resultData also fills stage1 and stage2 and rebuilds the header from them; later pages only
 * append articles. Tapping a header image opens a coupon screen, an in-app web page or an article,
 * depending on that item's URL.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.ArticleAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * “会员”独享Activity
 */
public class MemberOnlyActivity extends BaseNetActivity implements View.OnClickListener, XListView.IXListViewListener
{
	
	private ImageButton gobackBtn;// 页面左上角返回按钮
	private TextView titleTv; // 页面标题

	/**
	 * Application object that supplies the window width, the image loader and its display options
	 * used for every header image.
	 */
	private MyApplication myApp;
	
	private DataGetTask dataGetTask;
	/**
	 * Backing list of articleAdapter. It is changed in place and then notifyDataSetChanged is
	 * called, so it must stay the same instance the adapter was given.
	 */
	private List<ArticleModel> articleList;
	private ArticleAdapter articleAdapter;
	
	private XListView mListView;
	
	private View headerView; // 列表headerview
	/**
	 * Both stage lists are filled only from page-1 responses and are read again by the click
	 * listeners at tap time, so they must hold the data that the current header was built from.
	 */
	private List<ArticleModel> stage1; // 顶部广告详情list
	private List<ArticleModel> stage2; // 底部广告详情list
	
	/**
	 * Screen width in pixels, read once; the header image heights are derived from it.
	 */
	private int width;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_only);
		
		myApp = (MyApplication) getApplicationContext();
		articleList = new ArrayList<ArticleModel>();
		
		stage1 = new ArrayList<ArticleModel>();
		stage2 = new ArrayList<ArticleModel>();
		
		width = myApp.getWindowWidth(this); // 屏幕宽度
		
		initViews();
		// The first load shows a progress dialog. Refresh and load-more pass false because the
		// list shows its own indicator.
		submitData(true);
	}
	
	/**
	 * 页面控件初始化
	 */
	private void initViews()
	{
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("会员独享");
		
		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until resultData sees a full page.
		mListView.setPullLoadEnable(false);
		
		articleAdapter = new ArticleAdapter(this, articleList);
		mListView.setAdapter(articleAdapter);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.goback_btn:
			finish(); // 返回
			break;
			
		}
	}
	
	@Override
	public void submitData(boolean isShowDialog)
	{
		// The query carries the current page number from the inherited pagex and a fixed type
		// value.
		String params = "?pagex=" + pagex + "&type=3";
		dataGetTask = new DataGetTask(this, 
				"http://apps.shop.example/api/article_list.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}
	
	@Override
	public void onLoad()
	{
		// Stops both indicators, because either a refresh or a load-more may have started the
		// request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void resultData(String data)
	{
		List<ArticleModel> articles = null;
		// Page 1 means either the first load or a pull-to-refresh.
		if(pagex == 1)
		{
			// Emptied before parsing so the header reflects only the banners in this response.
			stage1.clear();
			stage2.clear();
			
			articles = JsonParse.getArticleList(data, stage1, stage2);
			
			// The old header is removed before a new one may be added; without this, each refresh
			// would stack another header above the list.
			if(headerView != null)
			{
				mListView.removeHeaderView(headerView);
			}
			
			// 有上/下边广告时才添加headerview
			if(stage1.size() > 0 || stage2.size() > 0)
			{
				headerView = LayoutInflater.from(this).inflate(R.layout.header_article, null);
				// The shared header layout also has a second pager and its point indicator, which
				// this screen does not use, so both are hidden.
				ViewPager stage2Vp = (ViewPager) headerView.findViewById(R.id.stage2_vPager);
				stage2Vp.setVisibility(View.GONE);
				View pointLayout = headerView.findViewById(R.id.point_layout);
				pointLayout.setVisibility(View.GONE);
				
				ImageView photoTopIv = (ImageView) headerView.findViewById(R.id.photo_top_iv);
        		ViewGroup.LayoutParams photoTopLp = photoTopIv.getLayoutParams();
	        	// The top banner is two fifths of the screen width tall, e.g. 432 px on a 1080 px
	        	// wide screen.
	        	photoTopLp.height = width*2/5;
	        	photoTopIv.setLayoutParams(photoTopLp);
				
				TableLayout stage3Layout = (TableLayout) headerView.findViewById(R.id.stage3_layout);
				
				// 顶部广告
				if(stage1.size() > 0)
				{
					myApp.getImageLoader().displayImage(stage1.get(0).getPhoto(), 
							photoTopIv, myApp.getOptions());
					photoTopIv.setOnClickListener(new View.OnClickListener()
		    		{
			
						@Override
						public void onClick(View v)
						{
							// 进入分享详情
							ArticleModel article = stage1.get(0);
							// A non-empty URL is handled as a link. Otherwise the article is
							// opened by its id.
							if(article.getUrl() != null && !"".equals(article.getUrl()))
							{
								// 外部连接
			        			String url = article.getUrl();
			        			if(url.contains("http://apps.shop.example/coupon?id="))
			        			{
			        				// 优惠券
			        				String couponid = url.split("=")[1];
			        				Intent intent = new Intent(
			        						MemberOnlyActivity.this, CouponGainActivity.class);
									intent.putExtra("couponid", couponid);
									startActivity(intent);
			        			}
			        			else
			        			{
			        				Intent intent = new Intent(
			        						MemberOnlyActivity.this, ShopOnlineActivity.class);
									// Any other link opens in the in-app web page after conversion
									// by JsonParse.trans.
									intent.putExtra("url", JsonParse.trans(article.getUrl()));
									startActivity(intent);
			        			}
							}
							else
							{
			        			String articleid = article.getArticleId();
								Intent intent = new Intent(
										MemberOnlyActivity.this, ArticleContentActivity.class);
								intent.putExtra("articleid", articleid);
								startActivity(intent);
							}
						}
		    		});
				}
				else
				{
					// With only bottom images, the empty top banner is hidden.
					photoTopIv.setVisibility(View.GONE);
				}
				
				// 底部列表
				if(stage2.size() > 0)
				{
					// Each grid cell is a quarter of the screen width tall, e.g. 270 px on a 1080
					// px screen.
					int h = width/4; // 高度为适配屏幕定义
					// Builds two images per row. For example, 5 items give the rows (0,1), (2,3)
					// and (4, filler).
					for(int i=0;i<stage2.size();i=i+2)
					{
						// Final copy of the loop index for the listeners. The left cell opens
						// position, and the right cell opens position+1.
						final int position = i;
						TableRow tb = new TableRow(this); // 一行

						ImageView leftIv = new ImageView(this);
						// Width 0 with weight 1 splits the row into equal halves whatever the
						// image sizes.
						TableRow.LayoutParams leftLp = new TableRow.LayoutParams(0, h, 1);
						leftIv.setLayoutParams(leftLp);
						leftIv.setScaleType(
								ImageView.ScaleType.CENTER_CROP); // 填充效果
						myApp.getImageLoader().displayImage(stage2.get(i).getPhoto(), 
								leftIv, myApp.getOptions());
						leftIv.setOnClickListener(new View.OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// 进入分享详情
			        			ArticleModel article = stage2.get(position);
			        			if(article.getUrl() != null && !"".equals(article.getUrl()))
								{
			        				String url = article.getUrl();
			        				if(url.contains("http://apps.shop.example/coupon?id="))
				        			{
				        				// 优惠券
				        				String couponid = url.split("=")[1];
				        				Intent intent = new Intent(
				        						MemberOnlyActivity.this, CouponGainActivity.class);
										intent.putExtra("couponid", couponid);
										startActivity(intent);
				        			}
				        			else
				        			{
				        				// 外部连接
				        				Intent intent = new Intent(
				        						MemberOnlyActivity.this, ShopOnlineActivity.class);
										intent.putExtra("url", JsonParse.trans(article.getUrl()));
										startActivity(intent);
				        			}
								}
								else
								{
				        			String articleid = article.getArticleId();
									Intent intent = new Intent(
											MemberOnlyActivity.this, ArticleContentActivity.class);
									intent.putExtra("articleid", articleid);
									startActivity(intent);
								}
							}
						});
						tb.addView(leftIv);
						
						// A 1 dp wide spacer separates the two cells.
						View span = new View(this);
						TableRow.LayoutParams splp = new TableRow.LayoutParams(
								DensityUtil.dip2px(this, 1), 
								ViewGroup.LayoutParams.MATCH_PARENT);
						span.setLayoutParams(splp);
						tb.addView(span);
						
						// False only on the last row when stage2 has an odd count.
						if(i+1 < stage2.size())
						{
							ImageView rightIv = new ImageView(this);
							TableRow.LayoutParams rightLp = new TableRow.LayoutParams(0, h, 1);
							rightIv.setLayoutParams(rightLp);
							rightIv.setScaleType(ImageView.ScaleType.CENTER_CROP); // 填充效果
							myApp.getImageLoader().displayImage(stage2.get(i+1).getPhoto(), 
									rightIv, myApp.getOptions());
							rightIv.setOnClickListener(new View.OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									// 进入分享详情
				        			ArticleModel article = stage2.get(position+1);
				        			if(article.getUrl() != null && !"".equals(article.getUrl()))
									{
				        				String url = article.getUrl();
				        				if(url.contains("http://apps.shop.example/coupon?id="))
					        			{
					        				// 优惠券
					        				String couponid = url.split("=")[1];
					        				Intent intent = new Intent(
					        						MemberOnlyActivity.this, CouponGainActivity.class);
											intent.putExtra("couponid", couponid);
											startActivity(intent);
					        			}
					        			else
					        			{
					        				// 外部连接
					        				Intent intent = new Intent(
					        						MemberOnlyActivity.this, ShopOnlineActivity.class);
											intent.putExtra("url", JsonParse.trans(article.getUrl()));
											startActivity(intent);
					        			}
									}
									else
									{
					        			String articleid = article.getArticleId();
										Intent intent = new Intent(
												MemberOnlyActivity.this, ArticleContentActivity.class);
										intent.putExtra("articleid", articleid);
										startActivity(intent);
									}
								}
							});
							tb.addView(rightIv);
						}
						else
						{
							// An empty weighted filler keeps the lone image at half width instead
							// of letting it stretch across the row.
							View filler = new View(this);
							TableRow.LayoutParams fillerLp = new TableRow.LayoutParams(0, h, 1);
							filler.setLayoutParams(fillerLp);
							tb.addView(filler);
						}
						
						TableLayout.LayoutParams tblp = new TableLayout.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT, 
								TableRow.LayoutParams.WRAP_CONTENT);
						// Leaves a 1 dp gap below each row.
						tblp.setMargins(0, 0, 0, DensityUtil.dip2px(this, 1));
						tb.setLayoutParams(tblp);
						
						stage3Layout.addView(tb);
					}
				}
				else
				{
					stage3Layout.setVisibility(View.GONE);
				}
				
				// The header is added only when there is at least one banner, top or bottom.
				mListView.addHeaderView(headerView);
			}
		}
		else
		{
			// Later pages parse only the article list; the header and the stage lists are left as
			// they are.
			articles = JsonParse.getArticleList(data);
		}
		
		// A page shorter than len is treated as the last one, so load-more is turned off.
		if(articles.size() < len)
		{
			mListView.setPullLoadEnable(false);
		}
		else
		{
			mListView.setPullLoadEnable(true);
		}
		
		// A refresh replaces the list, and any other page appends to it.
		if(pagex == 1)
		{
			articleList.clear();
		}
		articleList.addAll(articles);
		articleAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRefresh()
	{
		// Resets to the first page so that resultData rebuilds the header and replaces the list.
		pagex = 1;
		submitData(false);
	}

	@Override
	public void onLoadMore()
	{
		// Advances the page before the request, so the query asks for the next page.
		pagex++;
		submitData(false);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Ends the analytics page view that onResume started.
		MobclickAgent.onPageEnd("MemberOnlyScreen");
		MobclickAgent.onPause(MemberOnlyActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("MemberOnlyScreen");
		MobclickAgent.onResume(MemberOnlyActivity.this);
	}

	
}
