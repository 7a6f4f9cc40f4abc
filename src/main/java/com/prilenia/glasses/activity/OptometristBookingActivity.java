/*
 * Collects a booking day (today, tomorrow or the day after), a time slot and a phone number
 * through dialogs, then posts them with the coordinates from the launching intent. Each picker in
 * onClick writes only into dateTv, timeTv or phoneTv, and those text views are the sole store of
 * the choices. Commit calls submitData, which reads the views back, rejects the booking with a
 * toast if anything is missing, and otherwise starts a DataPostTask. resultData shows the returned
 * message in a dialog that closes the activity on confirm, or a failure toast when there is no
 * message.
 */
package com.prilenia.glasses.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OptometristBookingActivity extends BaseNetActivity implements View.OnClickListener{
	
	private MyApplication myApp;
	private ImageButton gobackBtn;
	private TextView titleTv;
	private LinearLayout dateLayout, timeLayout, phoneLayout;
	private TextView dateTv, dateDetailTv, timeTv, phoneTv;
	private Button commitBtn;
	/**
	 * Rows for whichever picker was opened last; each row maps date_tv and date_detail_tv to the
	 * two texts that the SimpleAdapter binds to the views with the same ids, and the dialog click
	 * handlers read the chosen row back from here.
	 */
	private ArrayList<HashMap<String, Object>> listItem;
	private DataPostTask dataTask;
	/**
	 * Holds either the phone input dialog or the result message dialog, whichever was created
	 * last; their button handlers dismiss through this field.
	 */
	private Dialog dialog;
	
	/**
	 * Coordinates from the launching intent, 0.0 when an extra is missing, sent unchanged with the
	 * booking.
	 */
	private double lat, lng;
	
	// 0 today, 1 tomorrow, 2 the day after tomorrow
	private int dateSelected = -1;
	private String timeSelected = "", phone = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optometrist_booking);
		
		myApp = (MyApplication) getApplicationContext();
		
		Intent intent = getIntent();
		lat = intent.getDoubleExtra("lat", 0.0);
		lng = intent.getDoubleExtra("lng", 0.0);
		
		initViews();
	}

	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("预约上门验光");
		
		dateLayout = (LinearLayout) findViewById(R.id.date_layout);
		dateLayout.setOnClickListener(this);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
		timeLayout.setOnClickListener(this);
		phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
		phoneLayout.setOnClickListener(this);
		
		dateTv = (TextView) findViewById(R.id.date_tv);
		dateDetailTv = (TextView) findViewById(R.id.date_detail_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		phoneTv = (TextView) findViewById(R.id.phone_tv);
		
		// Prefilling from the application means a stored number already counts as filled in for
		// submitData, without the phone dialog being opened.
		if (myApp.phone != null) {
			phoneTv.setText(myApp.phone);
		}
		
		commitBtn = (Button) findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.commit_btn:
			// Validation happens inside submitData; the true argument is only handed on to
			// DataPostTask.
			submitData(true);
			break;
		case R.id.time_layout: {
			// The four slots are rebuilt on each open; the chosen row's label and hour range are
			// joined with no separator, e.g. the morning label followed by 09:30-11:30, and that
			// joined text is what submitData later sends as time.
			listItem = new ArrayList<HashMap<String, Object>>();  
			HashMap<String, Object> morningItem = new HashMap<String, Object>();
			morningItem.put("date_tv", "上午");
			morningItem.put("date_detail_tv", "09:30-11:30");
			listItem.add(morningItem);
			
			HashMap<String, Object> noonItem = new HashMap<String, Object>();
			noonItem.put("date_tv", "中午");
			noonItem.put("date_detail_tv", "12:00-14:00");
			listItem.add(noonItem);
			
			HashMap<String, Object> afternoonItem = new HashMap<String, Object>();
			afternoonItem.put("date_tv", "下午");
			afternoonItem.put("date_detail_tv", "14:30-17:30");
			listItem.add(afternoonItem);
			
			HashMap<String, Object> eveningItem = new HashMap<String, Object>();
			eveningItem.put("date_tv", "傍晚");
			eveningItem.put("date_detail_tv", "18:30-20:30");
			listItem.add(eveningItem);
			
            //创建一个SimpleAdapter  
            SimpleAdapter listItemAdapter = new SimpleAdapter(OptometristBookingActivity.this, listItem,
            		R.layout.dialog_booking_date, new String[] { "date_tv", "date_detail_tv" }, 
            		new int[] { R.id.date_tv, R.id.date_detail_tv });  
            AlertDialog.Builder builder = new AlertDialog.Builder(OptometristBookingActivity.this);
            builder.setAdapter(listItemAdapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the row position, and it matches listItem because the adapter shows
					// the rows in list order.
					String tmpDate = listItem.get(which).get("date_tv").toString();
					String tmpDateDetail = listItem.get(which).get("date_detail_tv").toString();
					
					timeTv.setText(tmpDate + tmpDateDetail);
				}
			}).show();
			break;
		}
		case R.id.date_layout: {
			listItem = new ArrayList<HashMap<String, Object>>();  
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("date_tv", "今天");
			// Each row gets a label and the date of now plus 0, 1 or 2 days, computed in epoch
			// seconds (current millis / 1000, plus 86400 per day) and passed as a decimal string
			// to DateUtil with the pattern yyyy-MM-dd E.
			long time = System.currentTimeMillis()/1000;
			map.put("date_detail_tv", DateUtil.transformToFormat(time+"", "yyyy-MM-dd E"));
			listItem.add(map);
			
			HashMap<String, Object> map1 = new HashMap<String, Object>();
			map1.put("date_tv", "明天");
			time = System.currentTimeMillis()/1000 + 24*60*60;
			map1.put("date_detail_tv", DateUtil.transformToFormat(time+"", "yyyy-MM-dd E"));
			listItem.add(map1);
			
			HashMap<String, Object> map2 = new HashMap<String, Object>();
			map2.put("date_tv", "后天");
			time = System.currentTimeMillis()/1000 + 48*60*60;
			map2.put("date_detail_tv", DateUtil.transformToFormat(time+"", "yyyy-MM-dd E"));
			listItem.add(map2);
			
            //创建一个SimpleAdapter  
            SimpleAdapter listItemAdapter = new SimpleAdapter(OptometristBookingActivity.this, listItem,
            		R.layout.dialog_booking_date, new String[] { "date_tv", "date_detail_tv" }, 
            		new int[] { R.id.date_tv, R.id.date_detail_tv });  
            AlertDialog.Builder builder = new AlertDialog.Builder(OptometristBookingActivity.this);
            builder.setAdapter(listItemAdapter, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tmpDate = listItem.get(which).get("date_tv").toString();
					String tmpDateDetail = listItem.get(which).get("date_detail_tv").toString();
					
					// Only the label in dateTv is read by submitData; the detail text is for
					// display, and the actual date is recomputed at submit time.
					dateTv.setText(tmpDate);
					dateDetailTv.setText(tmpDateDetail);
				}
			}).show();
			break;
		}
		case R.id.phone_layout:
			View layout = LayoutInflater.from(OptometristBookingActivity.this).inflate(R.layout.dialog_booking_phone, null);
			dialog = new Dialog(OptometristBookingActivity.this, R.style.dialog_no_bg);
			dialog.setContentView(layout);
			// Final so the confirm handler below can read the typed number.
			final EditText phoneEdt = (EditText) layout.findViewById(R.id.phone_edt);
			Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String phoneTmp = phoneEdt.getText().toString().trim();
					// Input is trimmed before the check; a number rejected by DensityUtil.isMobile
					// keeps the dialog open with a toast, and only an accepted one is written to
					// phoneTv.
					if (!DensityUtil.isMobile(phoneTmp)) {
						Toast.makeText(OptometristBookingActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
					} else {
						phoneTv.setText(phoneTmp);
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void resultData(String data) {
		// An empty message from JsonParse.getSimpleResult is taken as failure; any other text is
		// shown in a dialog whose confirm button both dismisses it and finishes the activity.
		String msg = JsonParse.getSimpleResult(data);
		if (!"".equals(msg)) {
			View layout = LayoutInflater.from(OptometristBookingActivity.this).inflate(R.layout.dialog_message, null);
			dialog = new Dialog(OptometristBookingActivity.this, R.style.dialog_no_bg);
			dialog.setContentView(layout);
			TextView messageTv = (TextView) layout.findViewById(R.id.message_tv);
			messageTv.setText(msg);
			Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
			confirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.show();
		} else {
			Toast.makeText(OptometristBookingActivity.this, "预约失败，请重新预约", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The day is read back from the label shown in dateTv; text matching none of the three
		// leaves dateSelected at its previous value, which is -1 only until a label has been
		// matched once.
		if ("今天".equals(dateTv.getText().toString().trim())) {
			dateSelected = 0;
		} else if ("明天".equals(dateTv.getText().toString().trim())) {
			dateSelected = 1;
		} else if ("后天".equals(dateTv.getText().toString().trim())) {
			dateSelected = 2;
		}
		
		timeSelected = timeTv.getText().toString().trim();
		phone = phoneTv.getText().toString().trim();
		
		// All three are required; timeTv and phoneTv are checked only for being non-empty after
		// trimming.
		if (dateSelected == -1 || "".equals(timeSelected) || "".equals(phone)) {
			Toast.makeText(OptometristBookingActivity.this, "请完善预约信息", Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			// The day is derived from the clock at submit time, not from the text in dateDetailTv;
			// e.g. dateSelected 2 gives now in seconds plus 172800.
			long time = 0;
			if (dateSelected == 0) {
				time = System.currentTimeMillis()/1000;
			} else if (dateSelected == 1) {
				time = System.currentTimeMillis()/1000 + 24*60*60;
			} else if (dateSelected == 2) {
				time = System.currentTimeMillis()/1000 + 48*60*60;
			}
			// Posted fields: phone, date from DateUtil.transformToDate of the seconds string, the
			// joined slot text, and lat/lng formatted by Double.toString.
			nameValuePairs.add(new BasicNameValuePair("date", DateUtil.transformToDate(time+"")));
			nameValuePairs.add(new BasicNameValuePair("time", timeSelected));
			nameValuePairs.add(new BasicNameValuePair("lat", Double.toString(lat)));
			nameValuePairs.add(new BasicNameValuePair("lng", Double.toString(lng)));
			
			// The task gets the handler field from the base class and the isShowDialog flag from
			// the caller.
			dataTask = new DataPostTask(OptometristBookingActivity.this, 
					"http://apps.shop.example/api/optometrist_booking.php", nameValuePairs, handler, isShowDialog);
			dataTask.execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page before pausing the session, the reverse of onResume, which
		// starts the page before resuming the session.
		MobclickAgent.onPageEnd("OptometristBookingScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OptometristBookingScreen");
        MobclickAgent.onResume(this);
	}

}
