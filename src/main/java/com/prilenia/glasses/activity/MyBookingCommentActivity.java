/*
 * Lets the user rate and comment on one booking, then hands the result back to the calling screen.
 * The booking id and its display details arrive as Intent extras, are read once in onCreate and
 * are shown read-only. The commit button posts the id, rating and text through a DataPostTask.
 * resultData then shows a toast and finishes with RESULT_OK, putting the comment and the score in
 * the returned Intent.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.emoji.EmojiEditText;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DecriptUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表点评Activity
 */
public class MyBookingCommentActivity extends BaseNetActivity implements View.OnClickListener
{

	private ImageButton gobackBtn; // 页面左上角返回按钮
	private TextView titleTv; // 页面标题
	private Button commitBtn; // 提交按钮
	private RatingBar commentRb; // 评分
	private EmojiEditText contentEdt; // 评论信息
	// 以下显示从上一页面传过来的信息
	private TextView shopTitleTv; // 预约标题
	private TextView shopNameTv; // 预约门店信息
	private TextView addressTv; // 地址信息
	private TextView timeTv; // 预约时间
	private TextView phoneTv; // 店铺电话
	private TextView messageTv; // 预约内容
	
	/**
	 * The only extra sent to the server; the other extras are for display. It is null if the
	 * caller did not supply it.
	 */
	private String bookingId; // 预约id
	private String title; // 预约标题
	private String shopName; // 预约门店信息
	private String address; // 地址信息
	private String time; // 预约时间
	private String phone; // 店铺电话
	private String message; // 预约内容
	
	/**
	 * A new task is created on each submit.
	 */
	private DataPostTask dataTask; // 发表点评异步任务
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_comment);
		
		bookingId = getIntent().getStringExtra("bookingid");
		title = getIntent().getStringExtra("title");
		shopName = getIntent().getStringExtra("shopname");
		address = getIntent().getStringExtra("address");
		time = getIntent().getStringExtra("time");
		phone = getIntent().getStringExtra("phone");
		message = getIntent().getStringExtra("message");
		
		initViews();
	}
	
	/**
	 * 页面控件初始化
	 */
	private void initViews()
	{
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("发表点评");
		
		commitBtn = (Button) findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
		
		commentRb = (RatingBar) findViewById(R.id.comment_rb);
		
		contentEdt = (EmojiEditText) findViewById(R.id.content_edt);
		
		/**********以下显示从上一页面传过来的信息***********/
		shopTitleTv = (TextView) findViewById(R.id.shop_title_tv);
		shopTitleTv.setText(title);
		
		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		shopNameTv.setText(shopName);
		
		addressTv = (TextView) findViewById(R.id.address_tv);
		addressTv.setText(address);
		
		timeTv = (TextView) findViewById(R.id.time_tv);
		timeTv.setText(time);
		
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		phoneTv.setText(phone);
		
		messageTv = (TextView) findViewById(R.id.message_tv);
		messageTv.setText(message);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.goback_btn:
			// 返回
			finish();
			break;
		case R.id.commit_btn:
			// 提交发表的点评
			submitData(true);
			break;
		}
		
	}
	
	@Override
	public void submitData(boolean isShowDialog)
	{
		// 提交发表的点评
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("bookingid", bookingId));
		// The float rating is sent as text, e.g. 3.5 stars gives "3.5" and 4 stars gives "4.0".
		nameValuePairs.add(new BasicNameValuePair("score", commentRb.getRating()+""));
		// The text is passed through DecriptUtil.string2Unicode before posting. The extra returned
		// to the caller carries the unconverted text.
		String content = DecriptUtil.string2Unicode(contentEdt.getText().toString());
		nameValuePairs.add(new BasicNameValuePair("content", content)); // 点评内容
		dataTask = new DataPostTask(this, 
				"http://apps.shop.example/api/booking_comment.php",
				nameValuePairs, handler, isShowDialog);
		dataTask.execute();
	}


	@Override
	public void resultData(String data)
	{
		// Reaching this method is taken as success; the response text is not read.
		Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
		
		// 将点评信息传回上一页面
		Intent intent = new Intent(); // 用来传参数
		intent.putExtra("comment", contentEdt.getText().toString()); // 点评内容
		// The score is put as a float extra, so the caller must read it as a float.
		intent.putExtra("score", commentRb.getRating()); // 点评分数
		
		// RESULT_OK is set only here. Leaving through the back button finishes without a result,
		// which the caller receives as cancelled.
		setResult(RESULT_OK, intent);
		finish(); // 返回，结束该页面
	}

	/**
	 * Empty because this screen has no list indicators to stop.
	 */
	@Override
	public void onLoad()
	{
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Ends the analytics page view that onResume started, paired with the session pause.
		MobclickAgent.onPageEnd("MyBookingCommentScreen");
		MobclickAgent.onPause(MyBookingCommentActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("MyBookingCommentScreen");
		MobclickAgent.onResume(MyBookingCommentActivity.this);
	}

	
}
