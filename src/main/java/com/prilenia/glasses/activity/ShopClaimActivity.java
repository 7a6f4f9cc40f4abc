/*
 * Lets a user claim a shop by sending their name, mobile number and WeChat id together with the
 * shop id and name from the launching intent. The phone field is prefilled from the application's
 * stored number. Clicking the finish button checks the fields in order and posts them only when
 * all pass; resultData shows the server's message and closes the screen. finish is overridden so
 * the soft keyboard is hidden on every exit.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 店铺认领
 */
public class ShopClaimActivity extends BaseNetActivity implements View.OnClickListener{

	private MyApplication myApp;
	
	private ImageButton gobackBtn;
	private TextView titleTv,shopNameTv;
	private EditText nameEdt,phoneEdt,weixinEdt;
	private Button finishBtn;
	
	private DataPostTask dataTask;
	
	private String shopId,shopName;
	/**
	 * Set from the input fields in onClick just before submitData, which reads them to build the
	 * request.
	 */
	private String name,phone,weixin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_claim);
		myApp = (MyApplication) getApplicationContext();
		
		Intent intent = getIntent();
		shopId = intent.getStringExtra("shopid");
		shopName = intent.getStringExtra("shopname");
		
		initViews();
	}


	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("认领管理店铺");
		finishBtn = (Button) findViewById(R.id.operator_btn);
		finishBtn.setOnClickListener(this);
		finishBtn.setText("完成");
		finishBtn.setVisibility(View.VISIBLE);
		
		shopNameTv = (TextView) findViewById(R.id.shop_name_tv);
		shopNameTv.setText(shopName);
		nameEdt = (EditText) findViewById(R.id.name_edt);
		phoneEdt = (EditText) findViewById(R.id.phone_edt);
		// The stored phone is copied only when it is non-empty, with the cursor placed at its end.
		if(myApp.phone!=null && !"".equals(myApp.phone)){
			phoneEdt.setText(myApp.phone);
			phoneEdt.setSelection(myApp.phone.length());
		}
		weixinEdt = (EditText) findViewById(R.id.weixin_edt);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.operator_btn:
			name = nameEdt.getText().toString();
			phone = phoneEdt.getText().toString();
			weixin = weixinEdt.getText().toString();
			// The first failing check shows its toast and stops, so the user fixes one field at a
			// time; the phone must be non-empty and also pass DensityUtil.isMobile.
			if("".equals(name)){
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			}else if("".equals(phone)){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}else if(!DensityUtil.isMobile(phone)){
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
			}else if("".equals(weixin)){
				Toast.makeText(this, "请输入微信号", Toast.LENGTH_SHORT).show();
			}else{
				submitData(true);
			}
			break;
		default:
		}
	}


	@Override
	public void submitData(boolean isShowDialog) {
		// The five fields go as form pairs in this fixed order.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
		nameValuePairs.add(new BasicNameValuePair("shopid", shopId));
		nameValuePairs.add(new BasicNameValuePair("shopname", shopName));
		nameValuePairs.add(new BasicNameValuePair("name", name));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("weixin", weixin));
		
		dataTask = new DataPostTask(this, "http://apps.example/api/shop_claim.php", nameValuePairs, handler, isShowDialog);
		dataTask.execute();
	}

	@Override
	public void onLoad() {
		
	}
	

	@Override
	public void resultData(String result) {
		// An empty message shows no toast, but the screen closes either way.
		String info = JsonParse.getSimpleResult(result);
		if(!"".equals(info)){
			Toast.makeText(this, info, Toast.LENGTH_LONG).show();
		}
		finish();
	}
	
	@Override
	public void finish() {
		// The keyboard is hidden only when a focused view with a window token exists, because
		// hideSoftInputFromWindow needs that token.
		InputMethodManager m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (m_imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				m_imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		super.finish();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("ShopClaimScreen");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShopClaimScreen"); // 统计页面，"ShopClaimScreen"为页面名称，可自定义
		MobclickAgent.onResume(this);
	}

}
