/*
 * Shows the account screen: a header that switches between a guest view (a welcome prompt, then a
 * phone and password form) and a logged-in view, above a fixed settings list. The int status field
 * decides which header shows and what submitData posts: as a guest it posts phone and pwd to the
 * login endpoint, and when logged in it posts to the logout endpoint. resultData branches on the
 * same field. A successful login copies the user fields into the shared application object and
 * SharedPreferences, then broadcasts ACTIVITY_WEB_LOGIN. The fragment's own receiver listens for
 * that action and ACTIVITY_IDENTIFY_PASS from onCreate until onDestroy.
 */
package com.prilenia.glasses.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.activity.ForgetPasswordActivity;
import com.prilenia.glasses.activity.ShopOnlineActivity;
import com.prilenia.glasses.adapter.SettingAdapter;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.SettingModel;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/* 我的 */
public class AccountFragment extends BaseFragment implements
		OnClickListener {

	@Override
	public void afterCheckInternet() {
		
	}
	
	private View myView;
	
	private MyApplication myApp;
	private SharedPreferences mSp;
	
	private EditText phoneEdt;
	private EditText pwdEdt;
	private Button commitBtn;
	
	private String phone;
	private String pwd;
	
	private View guestLayout;
	private View accountLayout;
	private TextView phoneTv;
	private Button logoutBtn;
	
	private ListView settingLv;
	private List<SettingModel> settingList;
	private SettingAdapter settingAdapter;
	
	private View headerAccountView;
	
	private View welcomeLayout;
	private View commitLayout;
	private Button loginRegistBtn;
	
	private Button goToVerifyBtn;
	
	private DataPostTask dataTask;
	
	/**
	 * Holds ACCOUNT_STATUS (1) or GUEST_STATUS (2). It is set in onCreate, switched by resultData,
	 * setUserView and setGuestView, and read by onCreateView, submitData and resultData.
	 */
	private int status;
	private int ACCOUNT_STATUS = 1;
	private int GUEST_STATUS = 2;
	
	private ReceiveBroadCast receiveBroadCast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApplication) getActivity().getApplicationContext();
		mSp = myApp.getMySharedPreferences();
		initBroadcastReceiver();
		// A null or empty cookie counts as a guest. For example, after setGuestView stores "" as
		// the cookie, a newly created fragment starts in GUEST_STATUS.
		if(myApp.cookieString == null || "".equals(myApp.cookieString)) {
			status = GUEST_STATUS;
		} else {
			status = ACCOUNT_STATUS;
		}
	}
	
	/**
	 * 注册Receiver
	 */
	private void initBroadcastReceiver() {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyConstant.ACTIVITY_IDENTIFY_PASS);
		filter.addAction(MyConstant.ACTIVITY_WEB_LOGIN);
		// Registered on the activity here and unregistered in onDestroy, so the two calls must
		// stay paired on the same activity.
		getActivity().registerReceiver(receiveBroadCast, filter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		myView = inflater.inflate(R.layout.fragment_account,
				container, false);
		// The login and account widgets live in this header, not in myView, so they are looked up
		// on headerAccountView. The header is inflated with no parent because the ListView
		// attaches it below.
		headerAccountView = LayoutInflater.from(getActivity()).inflate(R.layout.header_account, null);
		accountLayout = headerAccountView.findViewById(R.id.account_layout);
		guestLayout = headerAccountView.findViewById(R.id.guest_layout);
		welcomeLayout = headerAccountView.findViewById(R.id.welcome_layout);
		commitLayout = headerAccountView.findViewById(R.id.commit_layout);
		
		phoneEdt = (EditText) headerAccountView.findViewById(R.id.phone_edt);
		pwdEdt = (EditText) headerAccountView.findViewById(R.id.pwd_edt);
		commitBtn = (Button) headerAccountView.findViewById(R.id.commit_btn);
		commitBtn.setOnClickListener(this);
		
		loginRegistBtn = (Button) headerAccountView.findViewById(R.id.login_regist_btn);
		loginRegistBtn.setOnClickListener(this);
		
		goToVerifyBtn = (Button) headerAccountView.findViewById(R.id.go_to_verify_btn);
		goToVerifyBtn.setOnClickListener(this);
		
		// Opens the shop's account page in ShopOnlineActivity, passing the address through the
		// "url" extra.
		accountLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(getActivity(), ShopOnlineActivity.class);
		        myIntent.putExtra("url", "http://shop.prilenia.cn/index.php?route=account/account");
		        getActivity().startActivity(myIntent);
			}
		});
		
		phoneTv = (TextView) headerAccountView.findViewById(R.id.phone_tv);
		logoutBtn = (Button) headerAccountView.findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);
		
		settingLv = (ListView) myView.findViewById(R.id.setting_lv); // 设置列表
		
		// Added before setAdapter, because older Android releases reject a header added after the
		// adapter is set. The header takes list position 0, so settingList index i appears at list
		// position i+1.
		settingLv.addHeaderView(headerAccountView);
		
		// The guest branch hides commitLayout, so the form only appears after login_regist_btn is
		// tapped. The account branch leaves welcomeLayout and commitLayout as the layout defines
		// them.
		if(status == GUEST_STATUS) {
			welcomeLayout.setVisibility(View.VISIBLE);
			commitLayout.setVisibility(View.GONE);
			guestLayout.setVisibility(View.VISIBLE);
			accountLayout.setVisibility(View.GONE);
		} else {
			phoneTv.setText("欢迎" + myApp.phone + "用户");
			guestLayout.setVisibility(View.GONE);
			accountLayout.setVisibility(View.VISIBLE);
		}
		
		// 设置列表初始化
		settingList = new ArrayList<SettingModel>();
		
		// There are eight entries in fixed order. isSplit is true only on the fifth and eighth
		// entries, and how that is drawn is left to SettingAdapter.
		SettingModel data = new SettingModel();
		data.setIcon(R.drawable.btn_booking);
		data.setInfo("预约到店");
		data.setDescription("查看预约情况");
		data.setIsSplit(false);
		settingList.add(data);
		
		SettingModel data1 = new SettingModel();
		data1.setIcon(R.drawable.btn_group_buying);
		data1.setInfo("我的钱包 | 我的订单");
		data1.setDescription("进入商城");
		data1.setIsSplit(false);
		settingList.add(data1);
		
		SettingModel data2 = new SettingModel();
		data2.setIcon(R.drawable.btn_coupon);
		data2.setInfo("我的优惠券");
		data2.setDescription("查看优惠券");
		data2.setIsSplit(false);
		settingList.add(data2);
		
		SettingModel data3 = new SettingModel();
		data3.setIcon(R.drawable.btn_reward);
		data3.setInfo("会员独享");
		data3.setDescription("查看会员独享信息");
		data3.setIsSplit(false);
		settingList.add(data3);
		
		SettingModel data4 = new SettingModel();
		data4.setIcon(R.drawable.btn_optometry_list);
		data4.setInfo("我的验光单");
		data4.setDescription("");
		data4.setIsSplit(true);
		settingList.add(data4);
		
		SettingModel data5 = new SettingModel();
		data5.setIcon(R.drawable.btn_glasses_customize);
		data5.setInfo("我的配镜方案");
		data5.setDescription("");
		data5.setIsSplit(false);
		settingList.add(data5);
		
		SettingModel data6 = new SettingModel();
		data6.setIcon(R.drawable.btn_healthy);
		data6.setInfo("眼睛爱健康");
		data6.setDescription("");
		data6.setIsSplit(false);
		settingList.add(data6);
		
		SettingModel data7 = new SettingModel();
		data7.setIcon(R.drawable.btn_about);
		data7.setInfo("关于我们");
		data7.setDescription("");
		data7.setIsSplit(true);
		settingList.add(data7);
		
		SettingModel data8 = new SettingModel();
		data8.setIcon(R.drawable.btn_promotion);
		data8.setInfo("应用推荐");
		data8.setDescription("");
		data8.setIsSplit(false);
		settingList.add(data8);
		
		// 设置列表适配器
		settingAdapter = new SettingAdapter(getActivity(), settingList);
		settingLv.setAdapter(settingAdapter);
		
		return myView;
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_btn:
			// The trimmed values are kept in fields because submitData reads phone and pwd from
			// here, not from the EditTexts.
			phone = phoneEdt.getText().toString().trim();
			pwd = pwdEdt.getText().toString().trim();
			// Checks run in order, and only the first failure shows a toast: empty phone, then
			// DensityUtil.isMobile, then empty password, then length 4 to 20 inclusive. For
			// example, a 3-character password is rejected and a 20-character one passes.
			if("".equals(phone)) {
				Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if(!DensityUtil.isMobile(phone)) {
				Toast.makeText(getActivity(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			} else if("".equals(pwd)) {
				Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
			} else if(pwd.length() < 4 || pwd.length() > 20) {
				Toast.makeText(getActivity(), "请输入4~20位密码", Toast.LENGTH_SHORT).show();
			} else {
				// 手机软键盘隐藏
				InputMethodManager imm = (InputMethodManager) getActivity()
		                .getSystemService(Context.INPUT_METHOD_SERVICE);
		        // Uses the clicked button's window token to hide the soft keyboard before the
		        // request starts.
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// 开始登录
				submitData(true);
			}
			break;
		
		case R.id.login_regist_btn:
			// Only reveals the form; no request is made until commit_btn passes validation.
			welcomeLayout.setVisibility(View.GONE);
			commitLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.logout_btn:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("提示");
			builder.setMessage("确认退出登录？");
			// The dialog cannot be cancelled, so only one of its two buttons closes it.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// submitData picks login or logout from status, not from which button was
					// pressed. Here it takes the logout branch only while status is
					// ACCOUNT_STATUS.
					dialog.dismiss();
					// 开始发送退出登录
					submitData(true);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
			break;
		
		case R.id.go_to_verify_btn:
			// 开启忘记密码界面
			ForgetPasswordActivity.show(getActivity());
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLoad() {
		
	}

	@Override
	public void submitData(boolean isShowDialog) {
		// Login sends the phone and pwd fields set in onClick, and logout sends no parameters.
		// Each call replaces dataTask with a new task and starts it.
		if(status == GUEST_STATUS) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
			
			dataTask = new DataPostTask(getActivity(),
					"http://apps.eyewear.example/api/customer_login.php", nameValuePairs, handler, isShowDialog);
			dataTask.execute();
		} else {
			dataTask = new DataPostTask(getActivity(),
					"http://apps.eyewear.example/api/customer_logout.php", null, handler, isShowDialog);
			dataTask.execute();
		}
	}
	
	@Override
	public void resultData(String result) {
		// The response is read according to status at the moment it arrives.
		if(status == GUEST_STATUS) {
			UserModel user = JsonParse.getUserInfo(result);
			// Failure is decided only by a null or empty UId from JsonParse. In that case a toast
			// shows, status stays GUEST_STATUS, and the form keeps its contents.
			if(user.getUId() == null || "".equals(user.getUId())) { // 失败
				Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
			} else {
				// 给用户登录信息赋值
				myApp.userId = user.getUId();
				myApp.phone = user.getPhone();
				// The stored password is the one typed into the form, not a value from the
				// response.
				myApp.pwd = pwd;
				// 客户端存储数据
				Editor edt = mSp.edit();
				edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
				edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
				edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
				// commit writes the preferences synchronously before the view is updated.
				edt.commit();
				
				// 设置“我的”用户界面
				phoneTv.setText("欢迎" + myApp.phone + "用户");
				guestLayout.setVisibility(View.GONE);
				accountLayout.setVisibility(View.VISIBLE);
				status = ACCOUNT_STATUS;
				
				// 网页登陆
				Intent intent = new Intent();
				intent.setAction(MyConstant.ACTIVITY_WEB_LOGIN);
				// This fragment's own receiver also hears this action, so setUserView then runs
				// and writes the same values again.
				getActivity().sendBroadcast(intent);
			}
		} else {
			// 设置游客界面
			setGuestView();
		}
	}
	
	/**
	 * Runs on an ACTIVITY_WEB_LOGIN broadcast. It uses whatever userId, phone and pwd are already
	 * in myApp, persists them and switches the header to the account view.
	 */
	private void setUserView() {
		// 客户端存储数据
		Editor edt = mSp.edit();
		edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
		edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
		edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
		edt.commit();
		
		// 设置“我的”用户界面
		phoneTv.setText("欢迎" + myApp.phone + "用户");
		guestLayout.setVisibility(View.GONE);
		accountLayout.setVisibility(View.VISIBLE);
		status = ACCOUNT_STATUS;
	}
	
	/**
	 * Clears the user fields and the cookie both in myApp and in SharedPreferences, so a later
	 * onCreate starts as guest. It also empties the form and its cached phone and pwd fields.
	 */
	private void setGuestView() {
		// 更新数据
		myApp.userId = "";
		myApp.phone = "";
		myApp.pwd = "";
		myApp.cookieString = "";
		// 客户端存储数据
		Editor edt = mSp.edit();
		edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
		edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
		edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
		edt.putString(MyConstant.SharedPreferencesCookieString, myApp.cookieString);
		edt.commit();
		
		// 设置登录界面
		phoneEdt.setText("");
		pwdEdt.setText("");
		phone = "";
		pwd = "";
		
		guestLayout.setVisibility(View.VISIBLE);
		accountLayout.setVisibility(View.GONE);
		
		Intent intent = new Intent();
		intent.setAction(MyConstant.ACTIVITY_IDENTIFY_PASS);
		status = GUEST_STATUS;
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate; this needs getActivity to still return
		// the host activity.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}
	
	public class ReceiveBroadCast extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
    		// Only the two actions added to the filter reach here; any other action is ignored.
    		if(intent.getAction().equals(MyConstant.ACTIVITY_IDENTIFY_PASS)) {
    			setGuestView();
    		} else if(intent.getAction().equals(MyConstant.ACTIVITY_WEB_LOGIN)) {
    			setUserView();
    		}
		}
    };
    
    @Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onResume so the analytics library can pair the start and end
		// of this page.
		MobclickAgent.onPageEnd("AccountScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountScreen");
	}
	
}
