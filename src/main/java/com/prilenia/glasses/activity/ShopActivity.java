/*
 * Shows one shop's details and coupons, fetched by the shop id passed in the launching intent.
 * onCreate builds a list whose header holds the shop info and whose rows are coupons, then starts
 * the fetch. resultData fills the header, the coupon rows and the bottom buttons from the response
 * and sets the service flags, canBooking and commentCount that the click handler reads to decide
 * what to open. A registered receiver keeps the comment button text current while the screen is
 * alive, and onPause and onResume stop and restart an unfinished fetch.
 */
package com.prilenia.glasses.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.adapter.CouponAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.model.ShopModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseNetActivity implements View.OnClickListener{

	private MyApplication myApp;
	
	private ImageButton gobackBtn;
	private TextView cleanTv,optometryTv,tryTv,glassesTv;
	private TextView nameTv,addressTv,phoneTv,descriptionTv,emptyTv;
	private ImageButton phoneBtn,locationBtn;
	private ImageView photoIv;
	private Button claimBtn,shopGlassBtn,bookingBtn,commentBtn;
	private View operateLayout,phoneLayout,descriptionLayout;
	
	private ReceiveBroadCast receiveBroadCast;
	
	/**
	 * Shop id from the launching intent; it is sent with the fetch and forwarded to every screen
	 * opened from here.
	 */
	private String shopid;
	/**
	 * Shop coordinates from the response; -1 in either one is treated as no known position.
	 */
	private double lat,lng;
	private String shopname,shopphone;
	
	/**
	 * The service flags start true and resultData only ever turns them false; service-tag clicks
	 * read them to pick the available or unavailable text, and when all four are false the claim
	 * button is shown.
	 */
	private boolean isClean = true;
	private boolean isOptometry = true;
	private boolean isTry = true;
	private boolean isGlasses = true;
	/**
	 * True when the shop offers try-on or has at least one coupon; it is forwarded to the shop
	 * glasses screen.
	 */
	private boolean canBooking = true;
	
	private DataGetTask dataGetTask;
	
	
	private LayoutInflater inflater;
	private View headerView,footerView;
	private ListView contentLv;
	
	/**
	 * Picture address from the intent, replaced by the shop's own picture when the response
	 * carries a non-empty one.
	 */
	private String pic;
	private List<CouponModel> couponList;
	private CouponAdapter couponAdapter;
	/**
	 * Comment total from the response or from the update broadcast; zero sends the comment button
	 * to the write-comment screen, anything higher to the comment list.
	 */
	private int commentCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		myApp = (MyApplication) getApplicationContext();
		
		couponList = new ArrayList<CouponModel>();
		initViews();
		
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		pic = intent.getStringExtra("pic");
		submitData(true);
	}


	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		bookingBtn = (Button) findViewById(R.id.booking_btn);
		bookingBtn.setOnClickListener(this);
		claimBtn = (Button) findViewById(R.id.claim_btn);
		claimBtn.setOnClickListener(this);
		shopGlassBtn = (Button) findViewById(R.id.shop_glass_btn);
		shopGlassBtn.setOnClickListener(this);
		commentBtn = (Button) findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);
		operateLayout = findViewById(R.id.operate_layout);
		
		inflater = LayoutInflater.from(this);
		// Inflated without a parent so the list can take it as its header; it stays hidden until
		// resultData sees a non-empty shop name.
		headerView = inflater.inflate(R.layout.item_coupon_shop, null); 
		nameTv = (TextView) headerView.findViewById(R.id.name_tv);
		photoIv = (ImageView) headerView.findViewById(R.id.photo_iv);
		locationBtn = (ImageButton) headerView.findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(this);
		cleanTv = (TextView) headerView.findViewById(R.id.clean_tv);
		cleanTv.setOnClickListener(this);
		optometryTv = (TextView) headerView.findViewById(R.id.optometry_tv);
		optometryTv.setOnClickListener(this);
		tryTv = (TextView) headerView.findViewById(R.id.try_tv);
		tryTv.setOnClickListener(this);
		glassesTv = (TextView) headerView.findViewById(R.id.glasses_tv);
		glassesTv.setOnClickListener(this);
		addressTv = (TextView) headerView.findViewById(R.id.address_tv);
		phoneTv = (TextView) headerView.findViewById(R.id.phone_tv);
		descriptionTv = (TextView) headerView.findViewById(R.id.description_tv);
		phoneBtn = (ImageButton) headerView.findViewById(R.id.phone_btn);
		phoneBtn.setOnClickListener(this);
		emptyTv = (TextView) headerView.findViewById(R.id.empty_tv);
		descriptionLayout = headerView.findViewById(R.id.description_layout);
		phoneLayout = headerView.findViewById(R.id.phone_layout);
		headerView.setVisibility(View.GONE);
		
		// Empty 60dp spacer at the end of the list, hidden and shown together with the header.
		footerView = new LinearLayout(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 60));
		footerView.setLayoutParams(lp);
		footerView.setVisibility(View.GONE);
		
		contentLv = (ListView) findViewById(R.id.content_lv);
		// Header and footer are added as non-selectable, so the adapter's first coupon sits at
		// list position 1.
		contentLv.addHeaderView(headerView, null, false);
		contentLv.addFooterView(footerView, null, false);
		couponAdapter = new CouponAdapter(this, couponList);
		contentLv.setAdapter(couponAdapter);
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtract one to skip the header row: tapping position 1 opens the coupon at
				// index 0.
				String couponid = couponList.get(position-1).getCouponId();
				Intent intent = new Intent(ShopActivity.this, CouponGainActivity.class);
				intent.putExtra("couponid", couponid);
				startActivity(intent);
			}
		});
		
		// The receiver registered here is unregistered in onDestroy, so it lives exactly as long
		// as the activity.
		initBroadcastReceiver();
	}
	
	private void initBroadcastReceiver(){

		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyConstant.ACTIVITY_UPDATE_COMMENT_COUNT);
		registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * 广播接收器
	 */
	private class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			// Same text rule as in resultData: zero shows the prompt to post, 42 shows "(42)", and
			// anything above 100, such as 150, shows "(100+)".
			if(intent.getAction().equals(MyConstant.ACTIVITY_UPDATE_COMMENT_COUNT)){
				String count = intent.getStringExtra("comment_count");

				// A missing or empty extra leaves both the count and the button text unchanged.
				if(count!=null && !"".equals(count)){
					commentCount = Integer.parseInt(count);
					if(commentCount==0){
						commentBtn.setText("发表点评");
					}else{
						String countStr = "";
						if(commentCount>100){
							countStr= "100+";
						}else{
							countStr = commentCount+"";
						}
						commentBtn.setText("网友点评("+countStr+")");
					}
				}
			}
		}
	}
	
	
	
	/**
	 * The title joins the tapped tag's label with the availability suffix; the message is the
	 * service description.
	 */
	private void showMsgDialog(String title,String text,String info){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title+info);
		builder.setMessage(text);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.comment_btn:
			// With no comments yet there is no list to show, so the write-comment screen opens
			// instead.
			if(commentCount>0){
				Intent intent = new Intent(this,ShopCommentListActivity.class);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this,ShopCommentActivity.class);
				intent.putExtra("shopid", shopid);
				startActivity(intent);
			}
			break;
		case R.id.booking_btn:
			Intent i = new Intent(this,BookingActivity.class);
			i.putExtra("shopid", shopid);
			i.putExtra("shopname", shopname);
			i.putExtra("shopphone", shopphone);
			// The address is taken from the header text that resultData filled, so it is empty
			// until the fetch has returned.
			i.putExtra("address", addressTv.getText());
			startActivity(i);
			
			break;
		case R.id.claim_btn:
			Intent claimIntent = new Intent(ShopActivity.this,ShopClaimActivity.class);
			claimIntent.putExtra("shopid", shopid);
			claimIntent.putExtra("shopname", shopname);
			startActivity(claimIntent);
			
			break;
		case R.id.shop_glass_btn:
			Intent shopGlassIntent = new Intent();
			shopGlassIntent.setClass(ShopActivity.this, ShopGlassActivity.class);
			shopGlassIntent.putExtra("shopid", shopid);
			shopGlassIntent.putExtra("shopname", shopname);
			shopGlassIntent.putExtra("canbooking", canBooking);
			startActivity(shopGlassIntent);
			
			break;
		case R.id.location_btn:
			// Opens the map only when both coordinates are known; otherwise a toast tells the user
			// the position could not be found.
			if(lat!=-1 && lng!=-1){
				Intent locationIntent = new Intent();
				locationIntent.setClass(ShopActivity.this, LocationActivity.class);
				locationIntent.putExtra("lat", lat);
				locationIntent.putExtra("lng", lng);
				ShopActivity.this.startActivity(locationIntent);
			}else{
				Toast.makeText(ShopActivity.this, "获取商店位置失败，请联系管理员", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.clean_tv:
			// Each of the four service tags follows this pattern: its description string as the
			// message and a suffix chosen by the matching flag.
			String textClean = getResources().getString(R.string.glass_clean);
			String infoClean;
			if(isClean){
				infoClean = getResources().getString(R.string.glass_service);
			}else{
				infoClean = getResources().getString(R.string.glass_unservice);
			}
			showMsgDialog(cleanTv.getText().toString(),textClean, infoClean);
			break;
		case R.id.optometry_tv:
			String textOptometry = getResources().getString(R.string.glass_optometry);
			String infoOptometry;
			if(isOptometry){
				infoOptometry = getResources().getString(R.string.glass_service);
			}else{
				infoOptometry = getResources().getString(R.string.glass_unservice);
			}
			showMsgDialog(optometryTv.getText().toString(),textOptometry, infoOptometry);
			break;
		case R.id.try_tv:
			String textTry = getResources().getString(R.string.glass_try);
			String infoTry;
			if(isTry){
				infoTry = getResources().getString(R.string.glass_service);
			}else{
				infoTry = getResources().getString(R.string.glass_unservice);
			}
			showMsgDialog(tryTv.getText().toString(),textTry, infoTry);
			break;
		case R.id.glasses_tv:
			String textGlasses = getResources().getString(R.string.glass_glasses);
			String infoGlasses;
			if(isGlasses){
				infoGlasses = getResources().getString(R.string.glass_service);
			}else{
				infoGlasses = getResources().getString(R.string.glass_unservice);
			}
			showMsgDialog(glassesTv.getText().toString(),textGlasses, infoGlasses);
			break;
		case R.id.phone_btn:
			String phoneNum = phoneTv.getText().toString();
			// Only the first number before a comma is dialed, with every non-digit stripped:
			// "010-1234,5678" dials "0101234". ACTION_DIAL opens the dialer without placing the
			// call.
			String[] nums = phoneNum.split(",");
			phoneNum = nums[0].replaceAll("[^\\d]",""); 
			
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
			this.startActivity(phoneIntent);
			break;
		default:
		}
	}


	@Override
	public void submitData(boolean isShowDialog) {
		// The shop id is the only query parameter of the request.
		String params = "?shopid=" + shopid;

		dataGetTask = new DataGetTask(this, "http://apps.example/api/shop_one.php" + params, handler, isShowDialog);
		dataGetTask.execute();
	}

	@Override
	public void onLoad() {
		
	}
	

	@Override
	public void resultData(String result) {
		// Fields are copied into the activity first because the click handler later forwards name
		// and phone to other screens.
		ShopModel shop = JsonParse.getShop(result);
		shopname = shop.getName();
		shopphone = shop.getPhone();
		nameTv.setText(shop.getName());
		lat = shop.getLat();
		lng = shop.getLng();
		// Keeps the intent's picture when the response has an empty one.
		if(!"".equals(shop.getPic())) pic = shop.getPic();
		myApp.getImageLoader().displayImage(pic, photoIv, myApp.getOptions());
		
		// Each service the shop lacks gets the default background and its flag cleared; offered
		// services keep their layout look.
		if(!shop.getIsClean()){
			cleanTv.setBackgroundResource(R.drawable.textview_round_corner_default);
			isClean = false;
		}
		if(!shop.getIsOptometry()){
			optometryTv.setBackgroundResource(R.drawable.textview_round_corner_default);
			isOptometry = false;
		}else{
			// When optometry is offered its tag shows the price in yuan.
			optometryTv.setText("验光"+shop.getOptometryMoney()+"元");
		}
		if(!shop.getIsTry()){
			tryTv.setBackgroundResource(R.drawable.textview_round_corner_default);
			isTry = false;
		}
		if(!shop.getIsGlasses()){
			glassesTv.setBackgroundResource(R.drawable.textview_round_corner_default);
			isGlasses = false;
		}
		addressTv.setText(shop.getAddress());
		phoneTv.setText(shop.getPhone());
		descriptionTv.setText(shop.getDescription());
		
		// Empty description or phone rows are hidden rather than shown blank.
		if(shop.getDescription()==null || "".equals(shop.getDescription())){
			descriptionLayout.setVisibility(View.GONE);
		}
		if(shop.getPhone()==null || "".equals(shop.getPhone())){
			phoneLayout.setVisibility(View.GONE);
		}
		
		// The list is refilled in place because the adapter holds this same list object; assigning
		// a new list would leave the adapter showing old rows.
		List<CouponModel> list = JsonParse.getShopCoupon(result);
		couponList.clear();
		couponList.addAll(list);
		couponAdapter.notifyDataSetChanged();
		
		// A non-empty shop name marks a usable response; without one the header, list and operate
		// bar stay hidden.
		if(shop.getName()!=null && !"".equals(shop.getName())){
			headerView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			contentLv.setVisibility(View.VISIBLE);
			if(shop.getIsTry()){
				shopGlassBtn.setVisibility(View.VISIBLE);
			}else{
				shopGlassBtn.setVisibility(View.GONE);
				// The listener is removed as well, so the hidden button cannot open the glasses
				// screen.
				shopGlassBtn.setOnClickListener(null);
			}
			
			commentCount = shop.getCommentCount();
			if(commentCount==0){
				commentBtn.setText("发表点评");
			}else{
				String countStr = "";
				if(commentCount>100){
					countStr= "100+";
				}else{
					countStr = commentCount+"";
				}
				commentBtn.setText("网友点评("+countStr+")");
			}
			operateLayout.setVisibility(View.VISIBLE);
		}
		
		//非合作商家的处理认领
		if(!isClean && !isOptometry && !isTry && !isGlasses){
			claimBtn.setVisibility(View.VISIBLE);
		}
		//判断预约功能是否显示
		canBooking = isTry || couponList.size()>0;
		if(canBooking) bookingBtn.setVisibility(View.VISIBLE);
		
		//显示没有优惠券
		if(couponList.size()==0){
			emptyTv.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initBroadcastReceiver.
		unregisterReceiver(receiveBroadCast);
		
		super.onDestroy();
		if(dataGetTask!=null){
			dataGetTask.cancel(true);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a load still running when the screen leaves the foreground. onResume starts it
		// again.
		if(dataGetTask!=null && dataGetTask.getStatus()!=AsyncTask.Status.FINISHED){
			dataGetTask.cancel(true);
		}
		MobclickAgent.onPageEnd("ShopScreen");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Only a fetch that was cancelled, for example by onPause, is restarted, so the first
		// onResume after onCreate does not start a second fetch.
		if(dataGetTask!=null && dataGetTask.isCancelled()){
			submitData(false);
		}
		MobclickAgent.onPageStart("ShopScreen"); // 统计页面，"ShopScreen"为页面名称，可自定义
		MobclickAgent.onResume(this);
	}
	

}
