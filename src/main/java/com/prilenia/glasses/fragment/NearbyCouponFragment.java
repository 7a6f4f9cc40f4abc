/*
 * Shows a pull-to-refresh list of coupon articles for one city, and locates the user first when no
 * city is known yet. On page one with an empty city, submitData starts location. The parent then
 * passes the fix to updateLocationData, which sends a reverse-geocoding request, and resultData
 * reads the city from that reply and requests the article list. Geocoding replies and article
 * replies both reach resultData through the same handler, so canGetArticle and city decide how
 * each reply is read. Page one also rebuilds a list header from the stage1 and stage2 lists that
 * the parser fills.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

@SuppressLint("ValidFragment")
public class NearbyCouponFragment extends BaseFragment implements XListView.IXListViewListener {

	private MyApplication myApp;
	
	private XListView mListView;
	
	private View headerView;

	/**
	 * Backs articleAdapter, so it is changed in place: it is cleared on page one and appended to
	 * on later pages.
	 */
	private List<ArticleModel> articleList;
	
	/**
	 * Filled by JsonParse.getArticleList on page one; only its first entry is used, as the
	 * header's top image.
	 */
	private List<ArticleModel> stage1;
	
	/**
	 * Also filled on page one; its entries are laid out two per row in the header grid.
	 */
	private List<ArticleModel> stage2;
	
	private ArticleAdapter articleAdapter;
	
	private DataGetTask dataGetTask;
	
	/**
	 * Window width as MyApplication reports it, read once in onCreate; the header image sizes are
	 * fractions of it.
	 */
	private int width;

	/**
	 * Passed as the dialog flag to the geocoding request and to the first article request after
	 * it, then cleared, so only that first load shows a dialog.
	 */
	private boolean isInit = true;
	
	/**
	 * 阻止在动态请求数据时发送两次数据请求
	 */
	private boolean canGetArticle = false;

	/**
	 * 为 true 时 onLoad 停止刷新和加载更多。
	 */
	private boolean updateOnLoad = false;

	/**
	 * Stays empty until a city is geocoded or chosen; while it is empty, page one starts location
	 * instead of asking for articles.
	 */
	private String city = "";

	private Button locationBtn;

	/**
	 * Set only while a location fix is awaited, so one location request leads to at most one
	 * geocoding request.
	 */
	private boolean isLocate = false;
	
	/**
	 * Lets the first load run when the page first becomes visible, not when it is created.
	 */
	private boolean isFirst = true;

	public NearbyCouponFragment() {

	}

	public NearbyCouponFragment(Button locationBtn) {
		this.locationBtn = locationBtn;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		stage1 = new ArrayList<ArticleModel>();
		stage2 = new ArrayList<ArticleModel>();
		articleList = new ArrayList<ArticleModel>();
		width = myApp.getWindowWidth(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_common, container, false);
		// The parent's button, also when the system recreated this page through the empty
		// constructor.
		locationBtn = (Button) getParentFragment().getView().findViewById(R.id.location_btn);
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more starts off; resultData turns it on once a full page arrives.
		mListView.setPullLoadEnable(false);
		articleAdapter = new ArticleAdapter(getActivity(), articleList);
		mListView.setAdapter(articleAdapter);
		return view;
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// Only page one may need a location; later pages reuse the city that is already set.
		if (pagex == 1 && "".equals(city)) {
			isLocate = true;
			myApp.startLocate(true);
		} else {
			// Marks the next reply as an article list, so resultData does not read it as a
			// geocoding reply.
			canGetArticle = true;
			String params = "?pagex=" + pagex + "&city=" + city + "&type=2";
			// A reply still pending is dropped: it would be read against the new page number.
			if (dataGetTask != null) {
				dataGetTask.cancel(true);
			}
			dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear.example/api/article_list.php"
					+ params, handler, false);
			dataGetTask.execute();
		}
	}

	@Override
	public void onLoad() {
		// Stays false until the first article request with a city has been sent; from then on,
		// each call ends the refresh and load-more animations.
		if (updateOnLoad) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void resultData(String data) {
		// A reply is read as geocoding only when canGetArticle is false and no city is known, as
		// after onRefresh with an empty city.
		if (!canGetArticle && "".equals(city)) {
			canGetArticle = true;
			updateOnLoad = true;
			city = JsonParse.getLocationCity(data);
			// When no city is parsed, the button keeps its earlier text.
			if (city != null && !"".equals(city)) {
				locationBtn.setText(city);
			}
			String params = "?pagex=" + pagex + "&city=" + city + "&type=2";
			// This request goes out with canGetArticle already true, so its reply takes the
			// article branch below.
			dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear.example/api/article_list.php"
					+ params, handler, isInit);
			dataGetTask.execute();
			if (isInit) {
				isInit = false;
			}
		} else {
			List<ArticleModel> articles;
			// Page one replaces both the list and the header; later pages only append rows.
			if (pagex == 1) {
				stage1.clear();
				stage2.clear();
				articles = JsonParse.getArticleList(data, stage1, stage2);
				// The old header is removed first, so repeated refreshes do not stack headers.
				if (headerView != null) {
					mListView.removeHeaderView(headerView);
				}
				if (stage1.size() > 0 || stage2.size() > 0) {
					headerView = LayoutInflater.from(getActivity()).inflate(
							R.layout.header_article, null);
					ViewPager stage2Vp = (ViewPager) headerView
							.findViewById(R.id.stage2_vPager);
					stage2Vp.setVisibility(View.GONE);
					View pointLayout = headerView.findViewById(R.id.point_layout);
					pointLayout.setVisibility(View.GONE);
					ImageView photoTopIv = (ImageView) headerView
							.findViewById(R.id.photo_top_iv);
					ViewGroup.LayoutParams photoTopLp = photoTopIv.getLayoutParams();
					// The top image is two fifths of the width, so a width of 1080 gives a height
					// of 432.
					photoTopLp.height = width * 2 / 5;
					photoTopIv.setLayoutParams(photoTopLp);
					TableLayout stage3Layout = (TableLayout) headerView
							.findViewById(R.id.stage3_layout);
					if (stage1.size() > 0) {
						myApp.getImageLoader().displayImage(
								stage1.get(0).getPhoto(), photoTopIv,
								myApp.getOptions());
						// An article with no url opens its content by id. A url with the coupon
						// prefix opens coupon gain with the text after the first '=', so a link
						// ending in id=42 gives 42. Any other url opens in the in-app browser
						// after JsonParse.trans. Each grid image below repeats the same rule.
						photoTopIv.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ArticleModel article = stage1.get(0);
								if (article.getUrl() == null
										|| "".equals(article.getUrl())) {
									String articleid = article.getArticleId();
									Intent intent = new Intent(getActivity(),
											ArticleContentActivity.class);
									intent.putExtra("articleid", articleid);
									startActivity(intent);
								} else {
									String url = article.getUrl();
									if (url
											.contains("http://apps.shop.example/coupon?id=")) {
										// 优惠券网址
										String couponid = url.split("=")[1];
										Intent intent = new Intent(getActivity(),
												CouponGainActivity.class);
										intent.putExtra("couponid", couponid);
										startActivity(intent);
									} else {
										// 浏览器
										Intent intent = new Intent(getActivity(),
												ShopOnlineActivity.class);
										intent.putExtra("url", JsonParse.trans(article.getUrl()));
										startActivity(intent);
									}
								}
							}
						});
					} else {
						photoTopIv.setVisibility(View.GONE);
					}
					if (stage2.size() > 0) {
						// Grid cells are a quarter of the width tall, 270 for a width of 1080.
						// Each row splits its width equally between its two weighted cells.
						int h = width / 4;
						// The loop steps by two, one row per pair, so five entries give rows at i
						// = 0, 2 and 4.
						for (int i = 0; i < stage2.size(); i+=2) {
							final int index = i;
							TableRow tb = new TableRow(getActivity());
							ImageView leftIv = new ImageView(getActivity());
							leftIv.setLayoutParams(new TableRow.LayoutParams(
									0, h, 1.0f));
							leftIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							myApp.getImageLoader().displayImage(
									stage2.get(i).getPhoto(), leftIv,
									myApp.getOptions());
							leftIv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ArticleModel article = stage2.get(index);
									if (article.getUrl() == null
											|| "".equals(article.getUrl())) {
										String articleid = article.getArticleId();
										Intent intent = new Intent(getActivity(),
												ArticleContentActivity.class);
										intent.putExtra("articleid", articleid);
										startActivity(intent);
									} else {
										String url = article.getUrl();
										if (url
												.contains("http://apps.shop.example/coupon?id=")) {
											// 优惠券网址
											String couponid = url.split("=")[1];
											Intent intent = new Intent(getActivity(),
													CouponGainActivity.class);
											intent.putExtra("couponid", couponid);
											startActivity(intent);
										} else {
											// 浏览器
											Intent intent = new Intent(getActivity(),
													ShopOnlineActivity.class);
											intent.putExtra("url", JsonParse.trans(article.getUrl()));
											startActivity(intent);
										}
									}
								}
							});
							tb.addView(leftIv);
							// A divider one dip wide sits between the two cells of a row.
							View span = new View(getActivity());
							span.setLayoutParams(new TableRow.LayoutParams(DensityUtil
									.dip2px(getActivity(), 1), ViewGroup.LayoutParams.MATCH_PARENT));
							tb.addView(span);
							if (i+1 < stage2.size()) {
								ImageView rightIv = new ImageView(getActivity());
								rightIv.setLayoutParams(new TableRow.LayoutParams(
										0, h, 1.0f));
								rightIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
								myApp.getImageLoader().displayImage(
										stage2.get(i+1).getPhoto(), rightIv,
										myApp.getOptions());
								rightIv.setOnClickListener(new View.OnClickListener() {
								
									@Override
									public void onClick(View v) {
										ArticleModel article = stage2.get(index+1);
										if (article.getUrl() == null
												|| "".equals(article.getUrl())) {
											String articleid = article.getArticleId();
											Intent intent = new Intent(getActivity(),
													ArticleContentActivity.class);
											intent.putExtra("articleid", articleid);
											startActivity(intent);
										} else {
											String url = article.getUrl();
											if (url
													.contains("http://apps.shop.example/coupon?id=")) {
												// 优惠券网址
												String couponid = url.split("=")[1];
												Intent intent = new Intent(getActivity(),
														CouponGainActivity.class);
												intent.putExtra("couponid", couponid);
												startActivity(intent);
											} else {
												// 浏览器
												Intent intent = new Intent(getActivity(),
														ShopOnlineActivity.class);
												intent.putExtra("url", JsonParse.trans(article.getUrl()));
												startActivity(intent);
											}
										}
									}
								});
								tb.addView(rightIv);
							} else {
								// With an odd count, the last row gets an empty weighted cell, so
								// its single image stays half width instead of stretching.
								View filler = new View(getActivity());
								filler.setLayoutParams(new TableRow.LayoutParams(
										0, h, 1.0f));
								tb.addView(filler);
							}
							TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
									ViewGroup.LayoutParams.WRAP_CONTENT);
							// A one-dip gap goes below every row but the last; with five entries,
							// rows 0 and 2 get it and row 4 does not.
							if (i+2 < stage2.size()) {
								lp.setMargins(0, 0, 0, DensityUtil.dip2px(getActivity(), 1));
							}
							tb.setLayoutParams(lp);
							stage3Layout.addView(tb);
						}
					} else {
						stage3Layout.setVisibility(View.GONE);
					}
					mListView.addHeaderView(headerView);
				}
			} else {
				articles = JsonParse.getArticleList(data);
			}
			// A page shorter than len turns load-more off, and a full page turns it on.
			if (articles.size() < len) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			if (pagex == 1) {
				// The list is cleared only here, after parsing, so the old rows stay visible until
				// the new page has arrived.
				articleList.clear();
			}
			articleList.addAll(articles);
			articleAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void afterCheckInternet() {
		if (checkInternet()) {
			refreshData(true);
		}
	}
	
	/**
	 * The parent calls this with a city from the city picker. It restarts at page one with a
	 * dialog and skips location, since city is no longer empty, and it sets updateOnLoad so onLoad
	 * ends the animations.
	 */
	public void getDataFromCity(String city) {
		this.city = city;
		canGetArticle = true;
		updateOnLoad = true;
		pagex = 1;
		String params = "?pagex=" + pagex + "&city=" + city + "&type=2";
		locationBtn.setText(city);
		dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear.example/api/article_list.php"
				+ params, handler, true);
		dataGetTask.execute();
	}
	
	/**
	 * The parent calls this with a fix. The fix is ignored unless submitData asked for one, and
	 * the flag is cleared so a later fix sends nothing.
	 */
	public void updateLocationData(double lat, double lng) {
		if (isLocate) {
			isLocate = false;
			String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE&location="
					+ lat + "," + lng + "&output=json&pois=0";
			// The reply reaches resultData with canGetArticle false and city empty, which is how
			// it is told apart from an article list.
			dataGetTask = new DataGetTask(getActivity(), url, handler, isInit);
			dataGetTask.execute();
		}
	}

	@Override
	public void onRefresh() {
		// Clearing canGetArticle lets a refresh with no city yet treat the coming reply as
		// geocoding.
		pagex = 1;
		canGetArticle = false;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		pagex++;
		canGetArticle = true;
		submitData(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The first load runs only once, the first time this page is shown to the user.
		if (isVisibleToUser && isFirst) {
			refreshData(true);
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onPause() {
		// Clearing isLocate drops any fix that arrives after the pause, so no geocoding request
		// starts then.
		isLocate = false;
		myApp.stopLocate();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		super.onPause();
		MobclickAgent.onPageEnd("NearbyCouponScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NearbyCouponScreen");
	}

}
