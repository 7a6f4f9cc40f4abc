/*
 * Shows one article. onCreate reads the "articleid" extra and calls submitData, which starts a
 * DataGetTask for the article URL using the base class's handler. The handler passes a successful
 * reply to resultData, which parses it with JsonParse and fills the title and the WebView.
 */
package com.prilenia.glasses.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.model.ArticleModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.JsonParse;

/**
 * 文章内容，按 articleid 从服务器取文章
 */
public class ArticleContentActivity extends BaseNetActivity implements View.OnClickListener {

	private ImageButton gobackBtn;
	private TextView titleTv;
	private WebView contentWv;

	private String articleid;

	private DataGetTask dataGetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_content);

		articleid = getIntent().getStringExtra("articleid");

		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("文章");
		contentWv = (WebView) findViewById(R.id.content_wv);

		submitData(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The id is appended without URL encoding. A missing extra produces the query
		// "?articleid=null".
		String params = "?articleid=" + articleid;
		dataGetTask = new DataGetTask(this, "http://apps.shop.example/api/article_one.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void resultData(String result) {
		ArticleModel article = JsonParse.getArticle(result);
		titleTv.setText(article.getTitle());
		// The base URL is null, so the HTML loads with no server origin and relative links or
		// image paths inside the content are not resolved against the server.
		contentWv.loadDataWithBaseURL(null, article.getContent(), "text/html", "utf-8", null);
	}

	/**
	 * Nothing has to happen after a request ends, because this screen has no list or refresh state
	 * to reset.
	 */
	@Override
	public void onLoad() {

	}
}
