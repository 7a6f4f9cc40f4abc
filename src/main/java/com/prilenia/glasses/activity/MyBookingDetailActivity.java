/*
 * Shows one booking, fetched by the "bookingid" intent extra, and lets the user cancel it, delete
 * it or comment on it. onCreate wires the views, which all start hidden, then submitData posts the
 * id to the detail endpoint. The response reaches resultData, which fills in and reveals each
 * section that has data. Cancel and delete send their own requests through the same inherited
 * handler, so the isCancel and isDelete flags, set just before those requests, make resultData
 * treat the next response as a confirmation: it sets RESULT_OK with the id and finishes. The
 * comment screen is started for a result, and onActivityResult shows the new rating in place.
 */
package com.prilenia.glasses.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.emoji.EmojiTextView;
import com.prilenia.glasses.model.BookingModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.DecriptUtil;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyBookingDetailActivity extends BaseNetActivity implements
		View.OnClickListener {

	/**
	 * Read from the launching intent, sent with every request, and returned to the caller after a
	 * cancel or delete.
	 */
	private String bookingId;
	private BookingModel bookingData;
	/**
	 * Goods lines returned by JsonParse.getBookingDetail; resultData joins them into goodsTv, one
	 * per line.
	 */
	private List<String> bookingList;

	private ImageButton gobackBtn;
	private TextView titleTv;
	private Button deleteBtn;

	private TextView shopTitleTv;
	private TextView shopNameTv;
	private TextView addressTv;
	private TextView timeTv;
	private TextView phoneTv;
	private TextView messageTv;
	private View bookingView;

	private TextView goodsTv;
	private View bookingListView;

	private TextView shopMsgTv;
	private View shopReplyView;

	private EmojiTextView shopCommentTv;
	private RatingBar shopCommentRb;
	private View shopCommentView;

	private Button cancelBtn;
	private Button commentBtn;

	private DataGetTask dataGetTask;
	private DataPostTask dataTask;

	/**
	 * Set only when the user confirms cancel or delete. resultData checks isDelete first, then
	 * isCancel, and parses the data as booking detail only when neither is set.
	 */
	private boolean isCancel = false;
	private boolean isDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_booking_detail);

		bookingId = getIntent().getStringExtra("bookingid");
		initViews();
		// true shows the task's progress dialog on the first load.
		submitData(true);
	}

	/**
	 * Every section and action button starts GONE, so nothing appears until resultData gets a
	 * booking with a non-empty id.
	 */
	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("预约详细信息");

		// The shared operator_btn in the title bar serves as the delete button on this screen.
		deleteBtn = (Button) findViewById(R.id.operator_btn);
		deleteBtn.setOnClickListener(this);
		deleteBtn.setText("删除");
		deleteBtn.setVisibility(View.GONE);

		shopTitleTv = (TextView) findViewById(R.id.shop_title_tv);
		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		addressTv = (TextView) findViewById(R.id.address_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		messageTv = (TextView) findViewById(R.id.message_tv);
		bookingView = findViewById(R.id.booking_view);
		bookingView.setVisibility(View.GONE);

		goodsTv = (TextView) findViewById(R.id.goods_tv);
		bookingListView = findViewById(R.id.booking_list_view);
		bookingListView.setVisibility(View.GONE);

		shopMsgTv = (TextView) findViewById(R.id.shop_msg_tv);
		shopReplyView = findViewById(R.id.shop_reply_view);
		shopReplyView.setVisibility(View.GONE);

		shopCommentTv = (EmojiTextView) findViewById(R.id.shop_comment_tv);
		shopCommentRb = (RatingBar) findViewById(R.id.shop_comment_rb);
		shopCommentView = findViewById(R.id.shop_comment_view);
		shopCommentView.setVisibility(View.GONE);

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(View.GONE);
		commentBtn = (Button) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);
		commentBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			this.finish();
			break;
		case R.id.cancel_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定取消预约/取消订单？");

			builder.setPositiveButton("确定",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The flag must be set before the request starts so its response is
							// read as a cancel confirmation rather than as booking detail.
							isCancel = true;
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair(
									"bookingid", bookingId));

							dataTask = new DataPostTask(
									MyBookingDetailActivity.this,
									"http://apps.optics.example/api/booking_cancel.php",
									nameValuePairs, handler, true);
							dataTask.execute();
						}
					});
			builder.setNegativeButton("取消",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

			break;
		case R.id.comment_btn:
			// Passes the texts already shown, so the comment screen gets the formatted time
			// strings rather than the raw timestamps.
			Intent intent = new Intent(this, MyBookingCommentActivity.class);
			intent.putExtra("bookingid", bookingId);
			intent.putExtra("title", shopTitleTv.getText().toString());
			intent.putExtra("shopname", shopNameTv.getText().toString());
			intent.putExtra("address", addressTv.getText().toString());
			intent.putExtra("time", timeTv.getText().toString());
			intent.putExtra("phone", phoneTv.getText().toString());
			intent.putExtra("message", messageTv.getText().toString());
			// onActivityResult does not check request code 0; any RESULT_OK is taken as a saved
			// comment.
			startActivityForResult(intent, 0);
			break;
		case R.id.operator_btn:
			AlertDialog.Builder delBuilder = new AlertDialog.Builder(this);
			delBuilder.setTitle("提示");
			delBuilder.setMessage("确定删除预约/删除订单？");

			delBuilder.setPositiveButton("确定",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isDelete = true;
							
							// Delete sends the id as the GET query parameter "id", while cancel
							// and detail post it as "bookingid".
							String params = "?id=" + bookingId;
							dataGetTask = new DataGetTask(
									MyBookingDetailActivity.this,
									"http://apps.optics.example/api/booking_delete.php"
											+ params, handler, true);
							dataGetTask.execute();
						}
					});
			delBuilder.setNegativeButton("取消",
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			delBuilder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("bookingid", bookingId));

		dataTask = new DataPostTask(this,
				"http://apps.optics.example/api/booking_detail.php",
				nameValuePairs, handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		// Clears both flags, so resultData reads the next response as booking detail again.
		isDelete = false;
		isCancel = false;
	}

	@Override
	public void resultData(String data) {
		// Delete is checked before cancel, so if both flags were set the delete message is the one
		// shown.
		if (isDelete) {
			Toast.makeText(this, "预约删除成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("bookingid", bookingId);
			// Returns the id with RESULT_OK so the calling screen knows which booking changed.
			setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		} else if (isCancel) {
			Toast.makeText(this, "预约取消成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("bookingid", bookingId);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return;
		}

		bookingData = new BookingModel();
		// getBookingDetail fills bookingData in place and returns the goods lines separately.
		bookingList = JsonParse.getBookingDetail(data, bookingData);

		// A null or empty booking id leaves the booking, reply and comment sections and all
		// buttons hidden, but the goods below are still shown if the list is non-empty.
		if (bookingData.getBookingid() != null
				&& !"".equals(bookingData.getBookingid())) {
			shopTitleTv.setText(DateUtil.TimeStampDate(bookingData
					.getRequesttime()) + "预订");
			shopNameTv.setText(bookingData.getShopname());
			addressTv.setText(bookingData.getAddress());
			timeTv.setText(DateUtil.TimeStampDate(bookingData.getTime()));
			phoneTv.setText(bookingData.getPhone());
			// An empty message is replaced by a placeholder text.
			messageTv
					.setText("".equals(bookingData.getMessage()) ? "无"
							: bookingData.getMessage());
			bookingView.setVisibility(View.VISIBLE);

			shopMsgTv.setText(bookingData.getShopmsg());
			shopReplyView.setVisibility(View.VISIBLE);

			String comment = bookingData.getComment();
			float score = bookingData.getScore();
			// A negative score counts as no comment, and the comment section stays hidden.
			if (comment != null && score >= 0) {

				if (comment.contains("u") && !comment.contains("\\")) {
					comment = comment.replace("u", "\\u");
				}
				shopCommentTv.setText(comment);
				shopCommentRb.setRating(score);
				shopCommentView.setVisibility(View.VISIBLE);
			}

			// The comment button needs an overtime booking with commentid 0, and the cancel button
			// needs one that is not overtime, so at most one of the two shows.
			if (bookingData.getIsOvertime()
					&& bookingData.getCommentid() == 0) {
				commentBtn.setVisibility(View.VISIBLE);
			}
			if (!bookingData.getIsOvertime()) {
				cancelBtn.setVisibility(View.VISIBLE);
			}
			deleteBtn.setVisibility(View.VISIBLE);
		}
		// Joins the lines with a newline between them: ["A", "B"] gives "A\nB".
		if (bookingList.size() > 0) {
			String goods = "";
			for (int i = 0; i < bookingList.size(); i++) {
				if (i > 0)
					goods += "\n";
				goods += bookingList.get(i);
			}
			goodsTv.setText(goods);
			bookingListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Hides the comment button once the comment screen reports success.
			commentBtn.setVisibility(View.GONE);

			// A missing score reads as -1 and keeps the comment section hidden.
			float score = data.getFloatExtra("score", -1);
			String comment = data.getStringExtra("comment");
			if (score > -1) {
				// The returned comment goes through DecriptUtil.string2Unicode before display,
				// like the escaped server text shown in resultData.
				comment = DecriptUtil.string2Unicode(comment);
				shopCommentTv.setText(comment);
				shopCommentRb.setRating(score);
				shopCommentView.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end here pairs with page start in onResume, so each visit is reported as one page
		// view.
		MobclickAgent.onPageEnd("MyBookingDetailScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyBookingDetailScreen");
		MobclickAgent.onResume(this);
	}
}
