/*
 * Shows a pull-to-refresh list of status-1 articles, paged through the inherited pagex counter.
 * onRefresh resets pagex to 1 and onLoadMore increments it; both call submitData, which starts a
 * DataGetTask with handler for that page. resultData parses the JSON reply, clears the list only
 * for page 1, appends the new items, and turns load-more on only when the reply has at least len
 * items. setUserVisibleHint calls refreshData(true) only the first time the fragment becomes
 * visible, and afterCheckInternet calls it when checkInternet passes.
 */
package com.prilenia.glasses.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ArticleContentActivity;
import com.prilenia.glasses.adapter.ArticleChooseAdapter;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现-精选
 */
public class DiscoveryChooseFragment extends BaseFragment implements XListView.IXListViewListener {
	private DataGetTask dataGetTask;
	private XListView mListView;

	private List<ArticleModel> articleList;
	private ArticleChooseAdapter articleAdapter;
	private boolean isFirst = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is created before onCreateView passes it to the adapter, and from then on it is
		// only cleared and refilled, never replaced.
		articleList = new ArrayList<ArticleModel>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discovery_choose,
				container, false);

		mListView = (XListView) view.findViewById(R.id.xListView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more starts off; only resultData turns it on.
		mListView.setPullLoadEnable(false);
		articleAdapter = new ArticleChooseAdapter(getActivity(), articleList);
		mListView.setAdapter(articleAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 does not map to an article. The article index is the position minus
				// one, and a tap at position 0 is ignored.
				int index = position - 1;
				if (index >= 0) {
					ArticleModel article = articleList.get(index);
					String articleid = article.getArticleId();
					Intent intent = new Intent(getActivity(), ArticleContentActivity.class);
					intent.putExtra("articleid", articleid);
					startActivity(intent);
				}
			}
		});

		return view;
	}
	
	@Override
	public void submitData(boolean isShowDialog) {
		// For example, page 2 sends ?pagex=2&status=1.
		String params = "?pagex=" + pagex + "&status=1";
		// A reply still pending is dropped: it would be read against the new page number.
		if (dataGetTask != null) {
			dataGetTask.cancel(true);
		}
		dataGetTask = new DataGetTask(getActivity(),
				"http://apps.eyewear.example/api/article_list.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void resultData(String data) {
		List<ArticleModel> articles = JsonParse.getArticleList(data);
		// A reply shorter than len is treated as the last page. For example, with len 10, a reply
		// of 7 items turns load-more off and a reply of 10 keeps it on.
		if (articles.size() < len) {
      mListView.setPullLoadEnable(false);
		} else {
      mListView.setPullLoadEnable(true);
		}
  	
		// Page 1 replaces the list, while later pages are appended to it.
		if (pagex == 1) {
			articleList.clear();
		}
		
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
	public void onLoadMore() {
		pagex++;
		submitData(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isFirst makes this initial refreshData(true) happen only once, the first time the
		// fragment is visible to the user.
		if (isVisibleToUser && isFirst) {
			refreshData(true);
			isFirst = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onPause() {
		// This ends any refresh or load-more indicator still showing when the fragment pauses.
		mListView.stopRefresh();
		mListView.stopLoadMore();
	
		super.onPause();
		MobclickAgent.onPageEnd("DiscoveryChooseScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DiscoveryChooseScreen");
	}
}
