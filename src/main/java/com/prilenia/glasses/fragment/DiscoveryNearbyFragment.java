/*
 * Shows a pull-to-refresh list of articles for the user's city, with a header of up to three image
 * tiles above the first page. When no city is known, submitData asks the application to start
 * locating. updateLocationData then sends a reverse-geocoding request, and resultData reads the
 * city from that reply and chains the article request. The canGetArticle flag decides how
 * resultData treats each reply: false with an empty city means a location reply, and anything else
 * means an article page. The pagex page counter and city are shared by refresh, load-more and
 * getDataFromCity, which lets the user pick a city directly.
 */
package com.prilenia.glasses.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ArticleContentActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.adapter.ArticleAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DiscoveryNearbyFragment extends BaseFragment implements XListView.IXListViewListener{
	private MyApplication myApp;
	private XListView mListView;
	private List<ArticleModel> articleList;
	private ArticleAdapter articleAdapter;//资讯适配器
	
	private List<ArticleModel> headerList;
	private View headerView;
	private Button locationBtn;
	
	private DataGetTask dataGetTask;
	
	/**
	 * Passed as the last DataGetTask argument for the location reply and for the article request
	 * that follows it, then cleared, so later requests made from resultData pass false.
	 */
	private boolean isInit = true; //初始进入获取数据
	/**
	 * Set before each article request so resultData parses the reply as articles, and reset to
	 * false once a page has been applied.
	 */
	private boolean canGetArticle = false; //能获取资讯，而不是获取所在城市
	/**
	 * Empty means no city yet, so a first-page load locates the user instead of fetching articles.
	 */
	private String city = "";
	
	public DiscoveryNearbyFragment() {}
	
	@SuppressLint("ValidFragment")
	public DiscoveryNearbyFragment(Button locationBtn) {
		this.locationBtn = locationBtn;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		articleList = new ArrayList<ArticleModel>();
		headerList = new ArrayList<ArticleModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common, container, false);
		// 父页面的按钮，系统用无参构造重建本页时也能取到
		locationBtn = (Button) getParentFragment().getView().findViewById(R.id.location_btn);
		
		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		articleAdapter = new ArticleAdapter(getActivity(), articleList);
		mListView.setAdapter(articleAdapter);
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Subtracting 2 turns the list position into an index into articleList by skipping
				// two leading rows, so position 2 opens article 0; rows above that do nothing.
				int current = position - 2;
				if(current >= 0) {
					ArticleModel article = articleList.get(current);
					String articleid = article.getArticleId();
					Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
					intent.putExtra("articleid", articleid);
					startActivity(intent);
				}
			}
		});
		refreshData(true);
		return view;
	}
	
	@Override
	public void submitData(boolean isShowDialog) {
		// Only page 1 with no city starts locating; after onLoadMore raises pagex to 2, articles
		// are fetched even when the city is still empty.
		if(pagex == 1 && "".equals(city)) {
			myApp.startLocate(true);
			
		} else {
			//获取资讯
			canGetArticle = true;
			// The query carries the page number, the current city and a fixed status of 2.
			String params = "?pagex="+pagex+"&city="+city+"&status=2";
			dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear-shop.example/api/article_list.php"+params, handler, false);
			dataGetTask.execute();
		}
	}
	
	@Override
	public void onLoad() {
		// While an article reply is pending the flag is true, so the refresh and load-more
		// indicators keep running until that reply sets it back to false.
		if(!canGetArticle) {
			mListView.stopRefresh();
	        mListView.stopLoadMore();
	        mListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void resultData(String result) {
		// A location reply only comes when no article request is pending and no city has been
		// chosen yet.
		if(!canGetArticle && "".equals(city)) {
			//获取所在城市
			canGetArticle = true;
			// The parsed value is stored even if it is empty, but only a non-empty name replaces
			// the button text.
			city = JsonParse.getLocationCity(result);
			if(city != null && !"".equals(city)) {
				locationBtn.setText(city); //改变按钮上方文字
			}
			String params = "?pagex=" + pagex + "&city=" + city + "&status=2";
			dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear-shop.example/api/article_list.php" + params, handler, isInit);
			dataGetTask.execute();

			if (isInit) {
				isInit = false;
			}
		} else {
			//获取资讯
			final List<ArticleModel> list = JsonParse.getArticleList(result);
			// A page shorter than len means no more pages, so pull-to-load is turned off; a full
			// page turns it back on.
			if(list.size() < len) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			// Page 1 replaces everything: the list, the header articles and any old header view.
			if(pagex == 1 ) { //刷新数据
				articleList.clear();
				headerList.clear();
				if (headerView != null) {
					mListView.removeHeaderView(headerView);					
				}
				if (list.size() > 0 ) {
					// If the fragment is no longer attached, no header is built; the flag is reset
					// and the page is dropped, leaving the list empty.
					if(getActivity() == null) {
						canGetArticle = false;
						return;
					}
					headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_article, null);
					ImageView photoTopIv = (ImageView) headerView.findViewById(R.id.photo_top_iv);
					// Each tile takes the next article from the page and moves it into headerList,
					// so tile articles do not also appear in the list below.
					myApp.getImageLoader().displayImage(list.get(0).getPhoto(), photoTopIv, myApp.getOptions());
					headerList.add(list.get(0));
					list.remove(0);
					photoTopIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(headerList.size() > 0) {
								ArticleModel article = headerList.get(0);
								// A title holding "##" sends the user to the shop screen, using
								// the part after the first "##" passed through JsonParse.trans;
								// otherwise the article screen opens.
								String[] arr = article.getTitle().split("##");
								if (arr.length > 1) {
									Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
									intent.putExtra("url", JsonParse.trans(arr[1]));
									startActivity(intent);
								} else {
									String articleid = article.getArticleId();
									Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
									intent.putExtra("articleid", articleid);
									startActivity(intent);
								}
							}
						}
					});
					
					// The left and right tiles are filled only when the page has a second and a
					// third article.
					if(list.size() > 0) {
						ImageView photoLeftIv = (ImageView) headerView.findViewById(R.id.photo_left_iv);
						myApp.getImageLoader().displayImage(list.get(0).getPhoto(), photoLeftIv, myApp.getOptions());
						headerList.add(list.get(0));
						list.remove(0);
						photoLeftIv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each tile checks that headerList still holds its index, because
								// a later refresh clears the list.
								if(headerList.size() > 1) {
									ArticleModel article = headerList.get(1);
									String[] arr = article.getTitle().split("##");
	                                if (arr.length > 1) {
	                                	Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
										intent.putExtra("url", JsonParse.trans(arr[1]));
	                                	startActivity(intent);
	                                } else {
	                                	String articleid = article.getArticleId();
										Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
										intent.putExtra("articleid", articleid);
										startActivity(intent);
	                                }
								}
							}
						});
						
						if(list.size() > 0) {
							ImageView photoRightIv = (ImageView) headerView.findViewById(R.id.photo_right_iv);
							myApp.getImageLoader().displayImage(list.get(0).getPhoto(), photoRightIv, myApp.getOptions());
							headerList.add(list.get(0));
							list.remove(0);
							photoRightIv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(headerList.size() > 2) {
										ArticleModel article = headerList.get(2);
										String[] arr = article.getTitle().split("##");
		                                if (arr.length > 1) {
		                                	Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
											intent.putExtra("url", JsonParse.trans(arr[1]));
		                                	startActivity(intent);
		                                } else {
		                                	String articleid = article.getArticleId();
											Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
											intent.putExtra("articleid", articleid);
											startActivity(intent);
		                                }
									}
								}
							});
						}
					}
					// The header is added only when page 1 returned at least one article.
					mListView.addHeaderView(headerView);
				}
			}
			// Whatever is left after filling the header is appended, so later pages add to the
			// list below page 1.
			if(list.size() > 0) {
				articleList.addAll(list);
				articleAdapter.notifyDataSetChanged();
			}
			canGetArticle = false;
		}

	}

	@Override
	public void afterCheckInternet() {
		// After a connectivity check passes, the list reloads from page 1.
		if(checkInternet()) {
			refreshData(true);
		}
	}
	
	//按选定城市获取资讯
	public void getDataFromCity(String city) {
		this.city = city;
		// The flag is set before the request so the reply is treated as articles, even though city
		// is now known.
		canGetArticle = true;
		pagex = 1;
		String params = "?pagex="+pagex+"&city="+city+"&status=2";
		locationBtn.setText(city); //改变按钮上方文字
		dataGetTask = new DataGetTask(getActivity(), "http://apps.eyewear-shop.example/api/article_list.php" + params, handler, true);
		dataGetTask.execute();
	}
	
	public void updateLocationData(double lat, double lng) {
		// Reverse-geocodes the coordinates as "lat,lng"; the reply reaches resultData while
		// canGetArticle is false and the city is empty.
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE&location="+lat+","+lng+"&output=json&pois=0";
		dataGetTask = new DataGetTask(getActivity(), url, handler, isInit);
		dataGetTask.execute();
	}
	
	/**************************下拉刷新和上拉加载***********************************/
	@Override
	public void onRefresh() {
		pagex = 1;
		// Clearing the flag means a refresh with no city goes through locating again; with a city
		// set, submitData fetches page 1 straight away.
		canGetArticle = false;
		submitData(false);
	}

	@Override
	public void onLoadMore() {
		// For example, page 1 becomes page 2, which skips the locating branch in submitData.
		pagex ++;
		canGetArticle = true;
		submitData(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public void onPause() {
        // Stops locating and any running refresh animation while the page is hidden; onPageEnd
        // pairs with onPageStart in onResume.
        myApp.stopLocate();
        mListView.stopRefresh();
        mListView.stopLoadMore();
        super.onPause();
        MobclickAgent.onPageEnd("DiscoveryNearbyScreen");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscoveryNearbyScreen"); 
    }
}
