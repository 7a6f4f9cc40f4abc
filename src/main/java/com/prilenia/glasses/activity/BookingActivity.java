/*
 * Collects a shop booking. Shop details, a coupon flag and up to five item names arrive as intent
 * extras, and the user enters a phone number, a message, a date and a time. initViews puts the
 * form in a list header, fills in a default slot and shows the item names as rows. The finish
 * button checks the phone and time, then submitData posts every field through DataPostTask.
 * resultData closes the screen with RESULT_OK when the parsed reply's first value is non-empty,
 * and the overridden finish hides the soft keyboard whenever the screen closes through finish().
 */
package com.prilenia.glasses.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.widget.SelectDayDialog;
import com.prilenia.glasses.widget.SelectTimeDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 眼镜店预约界面
 */
public class BookingActivity extends BaseNetActivity implements View.OnClickListener {
	private MyApplication myApp;
	private Button finishBtn;
	private ImageButton gobackBtn;// 返回按钮
	private TextView titleTv;// 标题
	private TextView subtitleTv;// 子标题
	private EditText phoneEdt;// 电话
	private EditText messageEdt;// 留言
	private TextView shopNameTv;// 店名
	private TextView dateTv;// 日期
	private TextView timeTv;// 时间
	private ListView bookingLv;

	private View footerView;// 脚部view
	private View headerView;// 头部view

	private String shopName;// 店名
	private String shopId;// id
	private String shopPhone;// 店家电话
	private String address;
	private long bookingTime;// 预约时间戳

	private String phone;// 手机号
	private String message;// 留言
	private String time;// 时间
	private String date;// 日期
	private boolean isCoupon = false;// 优惠券

	private DataPostTask dataTask;
	/**
	 * One map per item name under the key "name", shown as list rows and sent again in submitData.
	 */
	private List<Map<String, Object>> nameList;
	SimpleAdapter bookingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		myApp = (MyApplication) getApplicationContext();

		shopName = getIntent().getStringExtra("shopname");
		shopId = getIntent().getStringExtra("shopid");
		shopPhone = getIntent().getStringExtra("shopphone");
		address = getIntent().getStringExtra("address");
		isCoupon = getIntent().getBooleanExtra("iscoupon", false);

		nameList = new ArrayList<Map<String, Object>>();
		// Reads booking0 to booking4 and stops at the first missing or empty one, so a gap ends
		// the list. For example, with booking0 and booking1 set, booking2 empty and booking3 set,
		// only two rows appear.
		for (int i = 0; i < 5; i++) {
			String bookingName = getIntent().getStringExtra("booking" + i);
			if (bookingName != null && !"".equals(bookingName)) {
				Map<String, Object> map = new HashMap<String, Object>();
				// The "· " prefix stays in the stored value and is also what submitData posts.
				map.put("name", "· " + bookingName);
				nameList.add(map);
			} else {
				break;
			}
		}
		bookingAdapter = new SimpleAdapter(this, nameList, R.layout.item_booking, new String[] { "name" },
				new int[] { R.id.name_tv });
		initViews();
	}

	private void initViews() {

		// 初始化标题
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("眼镜店预约");

		finishBtn = (Button) findViewById(R.id.operator_btn);
		finishBtn.setOnClickListener(this);
		finishBtn.setText("完成");
		finishBtn.setVisibility(View.VISIBLE);

		// Adding the form as a header makes it scroll together with the item rows and the footer.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_booking, null);
		subtitleTv = (TextView) headerView.findViewById(R.id.title_tv);
		// The subtitle is hidden when there are no items; with the coupon flag, its text switches
		// to the coupon label.
		if (nameList.size() == 0) {
			subtitleTv.setVisibility(View.GONE);
		}
		if (isCoupon) {
			subtitleTv.setText("使用优惠券：");
		}
		shopNameTv = (TextView) headerView.findViewById(R.id.shop_name_tv);
		shopNameTv.setText(shopName);
		phoneEdt = (EditText) headerView.findViewById(R.id.phone_edt);
		// Prefills the phone number kept on the application object and puts the cursor after it.
		if (myApp.phone != null && !"".equals(myApp.phone)) {
			phoneEdt.setText(myApp.phone);
			phoneEdt.setSelection(myApp.phone.length());
		}
		messageEdt = (EditText) headerView.findViewById(R.id.message_edt);
		dateTv = (TextView) headerView.findViewById(R.id.date_tv);
		dateTv.setOnClickListener(this);
		timeTv = (TextView) headerView.findViewById(R.id.time_tv);
		timeTv.setOnClickListener(this);

		// Timestamps here are in seconds, and the default slot starts one hour from now.
		bookingTime = System.currentTimeMillis() / 1000 + 60 * 60;// 当前时间戳+1小时
		// The round trip through a date string drops the time of day, so dateTime is the start of
		// bookingTime's day; start and end are 09:00 and 20:00 of that day.
		String dateTime = DateUtil.getTimestamp(DateUtil.transformToDate(bookingTime + ""));
		long start = Long.parseLong(dateTime) + 60 * 60 * 9;// 开始时间戳
		long end = Long.parseLong(dateTime) + 60 * 60 * 20;// 结束时间戳
		long useTime = bookingTime;

		// Now 06:00 gives 07:00, which is before start, so 09:00 the same day is used. Now 21:30
		// gives 22:30, past end, so 09:00 the next day is used. Now 14:05 gives 15:05, which is
		// kept.
		if (bookingTime < start) {
			useTime = start;
		} else if (bookingTime > end) {
			useTime = start + 60 * 60 * 24;
		}
		// The date is shown before rounding. useTime is at most 20:00 of its day, so rounding up
		// by less than ten minutes cannot change the date.
		dateTv.setText(DateUtil.transformToDate(useTime + ""));
		// Rounds up to the next multiple of 600 seconds. A remainder of 330 gives tmp 270, so
		// 15:05:30 becomes 15:10:00. A value already on a boundary gives tmp 600 and is left
		// alone.
		long tmp = 600 - useTime % 600;
		if (tmp != 600) {
			useTime += tmp;
		}
		timeTv.setText(DateUtil.transformToTime(useTime + ""));

		footerView = LayoutInflater.from(this).inflate(R.layout.footer_booking, null);

		bookingLv = (ListView) findViewById(R.id.booking_lv);
		bookingLv.addHeaderView(headerView);
		bookingLv.addFooterView(footerView);
		bookingLv.setAdapter(bookingAdapter);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.time_tv:// 选择时间
			// Both dialogs are handed the TextView itself, and the finish branch reads the chosen
			// value back from its text.
			SelectTimeDialog timeDialog = new SelectTimeDialog(BookingActivity.this, timeTv);
			timeDialog.show();
			break;
		case R.id.date_tv:// 选择日期
			SelectDayDialog dayDialog = new SelectDayDialog(BookingActivity.this, dateTv);
			dayDialog.show();
			break;
		case R.id.operator_btn:// 完成
			// Checks run in order: empty phone, mobile format, a slot already in the past, then
			// business hours. Only the first one that fails shows a toast.
			phone = phoneEdt.getText().toString();
			message = messageEdt.getText().toString();
			time = timeTv.getText().toString();
			date = dateTv.getText().toString();
			if ("".equals(phone)) {
				Toast.makeText(this, "请输入预约手机号码", Toast.LENGTH_SHORT).show();
			} else if (!DensityUtil.isMobile(phone)) {
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			} else {
				// Date and time text are joined with a space and parsed back to seconds, so the
				// dialogs must write text in the form DateUtil.getAllTimestamp reads.
				long useTime = Long.parseLong(DateUtil.getAllTimestamp(date + " " + time));
				if (useTime < System.currentTimeMillis() / 1000) {
					Toast.makeText(this, "预约时间已过，请重新选择", Toast.LENGTH_SHORT).show();
				} else {
					// The same day-start round trip as in initViews. Both bounds are inclusive, so
					// 20:00 is accepted and 20:10 is rejected.
					String dateTime = DateUtil.getTimestamp(DateUtil.transformToDate(useTime + ""));
					long start = Long.parseLong(dateTime) + 60 * 60 * 9;// 开始时间戳
					long end = Long.parseLong(dateTime) + 60 * 60 * 20;// 结束时间戳
					if (useTime < start || useTime > end) {
						Toast.makeText(this, "营业时间9:00 - 20:00，请在该范围内选择", Toast.LENGTH_SHORT).show();
					} else {
						// submitData takes phone, message, date and time from the fields set just
						// above, so it must run only after this branch.
						submitData(true);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void submitData(boolean isShowDialog) {
		// Builds the form body: shop fields from the extras, then the user's entries, with the
		// slot converted back to seconds.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("shopid", shopId));
		nameValuePairs.add(new BasicNameValuePair("shopname", shopName));
		nameValuePairs.add(new BasicNameValuePair("shopphone", shopPhone));
		nameValuePairs.add(new BasicNameValuePair("address", address));

		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("message", message));
		nameValuePairs.add(new BasicNameValuePair("time", DateUtil.getAllTimestamp(date + " " + time)));
		// The coupon flag is sent as "1" or "0".
		if (isCoupon) {
			nameValuePairs.add(new BasicNameValuePair("iscoupon", "1"));
		} else {
			nameValuePairs.add(new BasicNameValuePair("iscoupon", "0"));
		}
		// Items are numbered from bookingname0 in list order, each with its "· " prefix.
		for (int i = 0; i < nameList.size(); i++) {
			nameValuePairs.add(new BasicNameValuePair("bookingname" + i, nameList.get(i).get("name").toString()));
		}

		// The response is delivered through the handler field this class inherits, and true here
		// asks for a progress dialog.
		dataTask = new DataPostTask(this, "http://apps.shop.example/api/booking_add.php", nameValuePairs, handler,
				isShowDialog);
		dataTask.execute();
	}

	@Override
	public void resultData(String data) {
		// An empty first value in the parsed reply counts as failure and keeps the form open.
		// Otherwise the screen returns RESULT_OK with its starting intent, so the caller gets its
		// own extras back.
		if ("".equals(JsonParse.getBookingData(data).get(0))) {
			Toast.makeText(this, "预约失败！请重新尝试", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "预约成功！", Toast.LENGTH_LONG).show();
			setResult(RESULT_OK, getIntent());
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Hides the keyboard only when the input method is active and a focused view has a window
		// token, then finishes normally. The back button, the success path and the title bar's
		// back button all pass through here.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookingScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BookingScreen");
		MobclickAgent.onResume(this);
	}

}
