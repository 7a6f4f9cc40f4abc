/*
 * Shows a pull-to-refresh list of articles, with a header built from the first page of each reply.
 * Refresh resets the page number to 1 and load-more increments it, then both call submitData,
 * which sends the page number and type 1 to the article-list endpoint. The reply text is handled
 * in resultData. On page one, JsonParse splits the reply into three stage lists plus the list
 * articles, and the header is rebuilt: a single banner, a swipeable strip of three-image pages
 * with dot indicators, and a two-column image grid. Later pages only append to the list.
 */
package com.prilenia.glasses.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ArticleContentActivity;
import com.prilenia.glasses.activity.CouponGainActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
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

public class DiscoveryFragment extends BaseFragment implements XListView.IXListViewListener{
	/**
	 * Kept so the header added on one first-page reply can be removed before the next is built;
	 * otherwise a refresh would stack a second header.
	 */
	private View headerView;
	
	/**
	 * Window width in pixels, the base for the banner height (two fifths) and the grid cell height
	 * (one quarter).
	 */
	private int width;
	
	private MyApplication myApp;
	private DataGetTask dataGetTask;
	
	private XListView mListView;
	
	private ArticleAdapter articleAdapter;
	private List<ArticleModel> articleList;
	
	/**
	 * Filled only from first-page replies. Click listeners look items up here by index when
	 * tapped, so these lists must keep the order used when the header was built.
	 */
	private List<ArticleModel> stage1, stage2, stage3;
	
	/**
	 * Index of the enabled indicator dot in the stage2 strip. The page-change listener uses it to
	 * disable the previous dot.
	 */
	private int currentIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		articleList = new ArrayList<ArticleModel>();
		stage1 = new ArrayList<ArticleModel>();
		stage2 = new ArrayList<ArticleModel>();
		stage3 = new ArrayList<ArticleModel>();
		width = myApp.getWindowWidth(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =	inflater.inflate(R.layout.fragment_discovery, container, false);
		
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until the first reply shows whether a full page came back.
		mListView.setPullLoadEnable(false);
		
		// The adapter shares articleList, so resultData changes that same list and then calls
		// notifyDataSetChanged instead of setting a new adapter.
		articleAdapter = new ArticleAdapter(getActivity(), articleList, true);
		mListView.setAdapter(articleAdapter);
		
		refreshData(true);
		
		return view;
	}


	@Override
	public void submitData(boolean isShowDialog) {
		// Only the page number varies; type is always 1 here.
		String params = "?pagex=" + pagex + "&type=" + 1;
		// A reply still pending is dropped: it would be read against the new page number.
		if (dataGetTask != null) {
			dataGetTask.cancel(true);
		}
		dataGetTask = new DataGetTask(getActivity(), "http://apps.shop.example/api/article_list.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		// Ends both the refresh and load-more indicators, since this method does not know which
		// gesture started the request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}


	@Override
	public void resultData(String data) {
		List<ArticleModel> articles;
		// A first-page reply replaces everything: the stage lists are emptied before parsing so
		// items from an earlier refresh do not carry over.
		if(pagex == 1){
			stage1.clear();
			stage2.clear();
			stage3.clear();
			articles = JsonParse.getArticleList(data, stage1, stage2, stage3);
			
			if(headerView != null){
				mListView.removeHeaderView(headerView);
			}
			
			// If all three stage lists are empty, no header is added, and the old one has already
			// been removed above.
			if(stage1.size() > 0 || stage2.size() > 0 || stage3.size() > 0){
				headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_article, null);
				ImageView photoTopIv = (ImageView) headerView.findViewById(R.id.photo_top_iv);
				ViewGroup.LayoutParams photoTopLp = photoTopIv.getLayoutParams();
				// For example, a 1080 px wide window gives a 432 px banner.
				photoTopLp.height= width*2/5;
				photoTopIv.setLayoutParams(photoTopLp);
				ViewPager stage2Vp = (ViewPager) headerView.findViewById(R.id.stage2_vPager);
				View pointLayout = headerView.findViewById(R.id.point_layout);
				TableLayout stage3Layout = (TableLayout) headerView.findViewById(R.id.stage3_layout);
				if(stage1.size() > 0){
					myApp.getImageLoader().displayImage(stage1.get(0).getPhoto(),
							photoTopIv,  myApp.getOptions());
					// A tap with a non-empty url opens the coupon screen when the url has the
					// coupon link prefix, passing the text after the first "=". For example,
					// "...coupon?id=42" gives "42". Any other url opens the shop page with the url
					// passed through JsonParse.trans. A null or empty url opens the article by its
					// id. The same logic is repeated for the stage2 and stage3 images.
					photoTopIv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ArticleModel article = stage1.get(0);
							if(article.getUrl() != null && !"".equals(article.getUrl())){
								String url = article.getUrl();
								if(url.contains("http://apps.shop.example/coupon?id=")){
									String couponid = url.split("=")[1];
									Intent intent = new Intent(getActivity(), CouponGainActivity.class);
									intent.putExtra("couponid", couponid);
									startActivity(intent);
								}else {
									Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
									intent.putExtra("url", JsonParse.trans(article.getUrl()));
									startActivity(intent);
								}
							}else {
								String articleid = article.getArticleId();
								Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
								intent.putExtra("articleid", articleid);
								startActivity(intent);
							}
						}
					});

				}else {
					// Without a stage1 item the banner is removed from the layout, so it takes no
					// space.
					photoTopIv.setVisibility(View.GONE);
				}
				
				if(stage2.size() > 0){
					final ArrayList<View> viewContainer = new ArrayList<View>();
					// 每页最多显示三张图片
					for(int i = 0; i < stage2.size(); i = i + 3){
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_stage2, null);
						View[] viewArray = {view.findViewById(R.id.one_layout),
								view.findViewById(R.id.two_layout),
								view.findViewById(R.id.three_layout)
						};
						ImageView[] ivArray = {(ImageView) view.findViewById(R.id.one_iv),
								(ImageView) view.findViewById(R.id.two_iv),
								(ImageView) view.findViewById(R.id.three_iv)};
						for(int j = i; j < i + 3; j ++){
							if(j >= stage2.size()){
								// INVISIBLE rather than GONE keeps the empty slots' space, so a
								// short last page lines its images up with full pages.
								viewArray[j - i].setVisibility(View.INVISIBLE);
								continue;
							}
							ImageView tmpIv = ivArray[j - i];
							// Copied into a final local so each listener keeps its own index; the
							// loop variable j changes on later passes.
							final int itemIndex = j;
							tmpIv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ArticleModel article = stage2.get(itemIndex);
									if(article.getUrl() != null && !"".equals(article.getUrl())){
										String url = article.getUrl();
										if(url.contains("http://apps.shop.example/coupon?id=")){
											String couponid = url.split("=")[1];
											Intent intent = new Intent(getActivity(), CouponGainActivity.class);
											intent.putExtra("couponid", couponid);
											startActivity(intent);
										}else {
											Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
											intent.putExtra("url", JsonParse.trans(article.getUrl()));
											startActivity(intent);
										}
									}else {
										String articleid = article.getArticleId();
										Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
										intent.putExtra("articleid", articleid);
										startActivity(intent);
									}
									
								}
							});
							
							myApp.getImageLoader().displayImage(stage2.get(j).getPhoto(),
									tmpIv, myApp.getOptions());
								
						}
						viewContainer.add(view);
					}
					
					LinearLayout point2Layout = (LinearLayout) headerView.findViewById(R.id.point2_layout);
					// One dot per page, in the same order as viewContainer, so a ViewPager
					// position indexes both arrays.
					final ImageView[] points = new ImageView[viewContainer.size()];
					for(int i = 0; i < viewContainer.size(); i++){
						points[i] = new ImageView(getActivity());
						LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ll.setMargins(5, 0, 5, 0);
						points[i].setLayoutParams(ll);
						points[i].setImageResource(R.drawable.dot_selector);
						// Starts the selection at the first page, matching the dot enabled just
						// below.
						currentIndex = 0; 
				        if (i == 0) 
				        	points[i].setEnabled(true); 
				        else 
				        	
				        	points[i].setEnabled(false);
				        point2Layout.addView(points[i]);
					}
					
					stage2Vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						
						@Override
						public void onPageSelected(int position) {
							// 选中的position有效且与当前不同时切换指示点
					        if (position >= 0 && position <= viewContainer.size() - 1
					        		&& currentIndex != position) {
					            points[position].setEnabled(true); 
					            
					            points[currentIndex].setEnabled(false);

					            currentIndex = position;
					        }
						}
						
						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							
						}
						
						@Override
						public void onPageScrollStateChanged(int arg0) {
							
						}
					});
					
					stage2Vp.setAdapter(new PagerAdapter() {
						
						@Override
						public boolean isViewFromObject(View arg0, Object arg1) {
							return arg0 == arg1;
						}
						
						@Override
						public int getItemPosition(Object object) {
							return super.getItemPosition(object);
						}
						
						@Override
						public int getCount() {
							return viewContainer.size();
						}
						
						// Pages are prebuilt and only attached and detached here. The object
						// returned is the view itself, which is why isViewFromObject compares by
						// identity.
						@Override
						public Object instantiateItem(ViewGroup container, int position) {
							container.addView(viewContainer.get(position));
							return viewContainer.get(position);
						}
						
						@Override
						public void destroyItem(ViewGroup container, int position,
								Object object) {
							container.removeView(viewContainer.get(position));
						}
					});
				}else {
					stage2Vp.setVisibility(View.GONE);
					// The dot row is hidden with the pager, so no empty indicator strip remains.
					pointLayout.setVisibility(View.GONE);
				}
				
				if(stage3.size() > 0){

					// Rows are width/4 tall. For example, a 1080 px window gives 270 px cells.
					int cellHeight = width/4;
					// Items are laid out two per row. For 5 items, rows start at 0, 2 and 4, and
					// the last row has only a left image.
					for(int i = 0; i < stage3.size(); i = i + 2){
						final int itemIndex = i;
						TableRow tb = new TableRow(getActivity());
						ImageView leftIv = new ImageView(getActivity());
						// Zero width with weight 1 splits the row evenly between the two cells.
						// The 1 dp spacer between them has a fixed width and no weight.
						leftIv.setLayoutParams(new TableRow.LayoutParams(0, cellHeight, 1));
						leftIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						myApp.getImageLoader().displayImage(stage3.get(i).getPhoto(),
								leftIv, myApp.getOptions());
						leftIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ArticleModel article = stage3.get(itemIndex);
								if(article.getUrl() != null && !"".equals(article.getUrl())){
									String url = article.getUrl();
									if(url.contains("http://apps.shop.example/coupon?id=")){
										String couponid = url.split("=")[1];
										Intent intent = new Intent(getActivity(), CouponGainActivity.class);
										intent.putExtra("couponid", couponid);
										startActivity(intent);
									}else {
										Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
										intent.putExtra("url", JsonParse.trans(article.getUrl()));
										startActivity(intent);
									}
								}else {
									String articleid = article.getArticleId();
									Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
									intent.putExtra("articleid", articleid);
									startActivity(intent);
								}
								
							}
						});
						tb.addView(leftIv);
						View span = new View(getActivity());
						span.setLayoutParams(new TableRow.LayoutParams(DensityUtil.dip2px(getActivity(), 1), TableRow.LayoutParams.MATCH_PARENT));
						tb.addView(span);
						if(i + 1 < stage3.size()){
							ImageView rightIv = new ImageView(getActivity());
							rightIv.setLayoutParams(new TableRow.LayoutParams(0, cellHeight, 1));
							rightIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							myApp.getImageLoader().displayImage(stage3.get(i + 1).getPhoto(),
									rightIv, myApp.getOptions());
							rightIv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// itemIndex is the row's left item, so the right image reads
									// the next one.
									ArticleModel article = stage3.get(itemIndex + 1);
									if(article.getUrl() != null && !"".equals(article.getUrl())){
										String url = article.getUrl();
										if(url.contains("http://apps.shop.example/coupon?id=")){
											String couponid = url.split("=")[1];
											Intent intent = new Intent(getActivity(), CouponGainActivity.class);
											intent.putExtra("couponid", couponid);
											startActivity(intent);
										}else {
											Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
											intent.putExtra("url", JsonParse.trans(article.getUrl()));
											startActivity(intent);
										}
									}else {
										String articleid = article.getArticleId();
										Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
										intent.putExtra("articleid", articleid);
										startActivity(intent);
									}
									
								}
							});
							tb.addView(rightIv);
						}else {
							// A weighted empty cell keeps a lone left image at half width instead
							// of stretching across the row.
							View filler = new View(getActivity());
							filler.setLayoutParams(new TableRow.LayoutParams(0, cellHeight, 1));
							tb.addView(filler);
						}
						TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
						int margin = DensityUtil.dip2px(getActivity(), 1);
						// A 1 dp bottom margin separates rows, matching the 1 dp gap between
						// columns.
						lp.setMargins(0, 0, 0, margin);
						tb.setLayoutParams(lp);
						stage3Layout.addView(tb);
					}
				}else {
					stage3Layout.setVisibility(View.GONE);
				}
				
				mListView.addHeaderView(headerView);
			}
		
		}else {
			// Later pages are parsed without stage lists, so the header stays as built from page
			// one.
			articles = JsonParse.getArticleList(data);
		}
		
		// A reply shorter than len is taken as the last page, so load-more is turned off; a full
		// page turns it back on.
		if(articles.size() < len){
			mListView.setPullLoadEnable(false);
		}else {
			mListView.setPullLoadEnable(true);
		}
		
		// Cleared only for page one; later pages are appended after the items already shown.
		if(pagex == 1){
			articleList.clear();
		}
		
		articleList.addAll(articles);
		
		articleAdapter.notifyDataSetChanged();
	}


	@Override
	public void afterCheckInternet() {
		// Reloads only when checkInternet passes; otherwise nothing is requested.
		if(checkInternet()){
			refreshData(true);
		}
	}


	@Override
	public void onRefresh() {
		// Resetting to 1 sends the reply down resultData's first-page branch, which rebuilds the
		// header and replaces the list.
		pagex = 1;
		submitData(false);
	}


	@Override
	public void onLoadMore() {
		// The page number moves forward before the request, so the reply is appended as the next
		// page.
		pagex++;
		submitData(false);
	}

	@Override
	public void onPause() {
		// Stops any running pull indicator so it is not left spinning while the fragment is
		// paused.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		super.onPause();
		// The page name must match the one passed to onPageStart in onResume for the analytics
		// start and end to pair.
		MobclickAgent.onPageEnd("DiscoveryChooseScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DiscoveryChooseScreen");
	}
}
