/*
 * Shows status-3 articles as a pull-to-refresh photo grid backed by ArticleHotAdapter. Pulling
 * sets pagex to 1 and calls submitData, which starts a DataGetTask with handler. resultData
 * replaces the whole list with the parsed reply and notifies the adapter, and onLoading does
 * nothing. Tapping a cell opens the link carried in the article title after a "##" marker in
 * ShopOnlineActivity. The first refreshData(true) runs only the first time the fragment becomes
 * visible, or from afterCheckInternet when checkInternet passes.
 */
package com.prilenia.glasses.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.adapter.ArticleHotAdapter;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import stay.pull.lib.PullToRefreshBase;
import stay.pull.lib.PullToRefreshGridView;

/**
 * 发现-热销
 */
public class DiscoveryHotFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener {
	private DataGetTask dataGetTask;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;

	private List<ArticleModel> articleList;
	private ArticleHotAdapter articleAdapter;
	private boolean isFirst = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		articleList = new ArrayList<ArticleModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery_hot,
				container, false);

		// The grid comes from inside the pull-to-refresh wrapper. The adapter and click listener
		// go on the inner GridView, while the refresh listener goes on the wrapper.
		mPullRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.article_gv);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(this);
		articleAdapter = new ArticleHotAdapter(getActivity(), articleList);
		mGridView.setAdapter(articleAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ArticleModel article = articleList.get(position);
				// The title is split on "##", and the second part, passed through JsonParse.trans,
				// becomes the URL. For example, "Frames##x" uses "x" before the call to trans, and
				// a title with no marker does nothing.
				String[] arr = article.getTitle().split("##");
				if (arr.length > 1) {
					Intent intent = new Intent(getActivity(), ShopOnlineActivity.class);
					intent.putExtra("url", JsonParse.trans(arr[1]));
					startActivity(intent);
				}
			}
		});

		return view;
	}
	
	@Override
	public void submitData(boolean isShowDialog) {
		// Nothing in this class increments pagex, so refreshes from this fragment always ask for
		// the page that onRefresh set.
		String params = "?pagex=" + pagex + "&status=3";
		dataGetTask = new DataGetTask(getActivity(),
				"http://apps.eyewear.example/api/article_list.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		// This ends the pull-to-refresh indicator.
		mPullRefreshGridView.onRefreshComplete();
	}

	@Override
	public void resultData(String data) {
		List<ArticleModel> articles = JsonParse.getArticleList(data);
  	
		// Every reply clears the list first, so each response replaces the grid instead of adding
		// to it.
		articleList.clear();
		articleList.addAll(articles);
		articleAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void afterCheckInternet() {
		// 有网络连接，刷新数据
		if (checkInternet()) {
			refreshData(true);
		}
	}

	@Override
	public void onRefresh() {
		pagex = 1;
		submitData(false);
	}

	@Override
	public void onLoading() {
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isFirst limits this initial refreshData(true) to the first time the fragment becomes
		// visible.
		if (isVisibleToUser && isFirst) {
			refreshData(true);
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DiscoveryHotScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DiscoveryHotScreen");
	}
}
