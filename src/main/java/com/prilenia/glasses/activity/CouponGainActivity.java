/*
 * Shows one coupon fetched by the id passed in the intent and lets the user claim it, logging in
 * first through a dialog when no phone is held in the application object. onCreate registers a
 * payment broadcast receiver, binds the views and requests the coupon; resultData dispatches on
 * the request tag that JsonParse reads from each response. It fills the views, marks paid coupons
 * through needPay and handles login, free-claim and payment-order replies. A paid claim builds a
 * WeChat PayReq from the server's order data, and the ACTIVITY_PAY broadcast then opens the user's
 * coupon list, as a free claim does.
 */
package com.prilenia.glasses.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.model.WeixinPayModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponGainActivity extends BaseNetActivity implements OnClickListener{
	
	private MyApplication myApp;
	private UMSocialService mController; // 友盟SDK相关
	private SharedPreferences mSp;
	private PayReq req;//WX支付请求参数
	/**
	 * Created once per activity instance; before each payment it is registered again with the
	 * appId returned by the server.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	
	private ImageButton gobackBtn;
	private TextView titleTv;
	private Button shareBtn;
	
	private View contentLayout;
	private View gainLayout;
	private ImageView photoIv;
	private TextView shopnameTv;
	private TextView descriptionTv;
	private TextView timeTv;
	private TextView couponCodeTv;
	private TextView detailTv;
	private Button gainBtn;

	private String couponid;
	
	private LayoutInflater inflater;
	private Dialog dialog;	
	private String tmpPhone;
	private String tmpPwd;
	
	private CouponModel coupon;
	/**
	 * Set to true only by resultData when the loaded coupon has a price above zero; it never goes
	 * back to false.
	 */
	private boolean needPay = false;//是否需要支付
	
	private DataPostTask dataTask;
	private DataGetTask dataGetTask;
	
	private PayReceiveBroadCast payReceiveBroadCast;//接收微信支付成功后的广播

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_detail);
		myApp = (MyApplication) getApplicationContext();
		mController = myApp.mController;
		mSp = myApp.getMySharedPreferences();
		
		req = new PayReq();
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
		
		inflater = LayoutInflater.from(this);
		
		couponid = getIntent().getStringExtra("couponid");
		
		payReceiveBroadCast = new PayReceiveBroadCast();
		IntentFilter payIntentFilter = new IntentFilter();
		payIntentFilter.addAction(MyConstant.ACTIVITY_PAY);
		registerReceiver(payReceiveBroadCast, payIntentFilter);
		
		initViews();
		
		submitData(true);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("领取优惠券");
		
		shareBtn = (Button) findViewById(R.id.operator_btn);
		shareBtn.setOnClickListener(this);
		shareBtn.setText("分享");
		// Hidden until a coupon with no price has loaded, so sharing is offered only for free
		// coupons.
		shareBtn.setVisibility(View.GONE);
		
		contentLayout = findViewById(R.id.content_layout);
		gainLayout = findViewById(R.id.gain_layout);
		
		gainBtn = (Button) findViewById(R.id.gain_btn);
		gainBtn.setOnClickListener(this);
		
		photoIv = (ImageView) findViewById(R.id.photo_iv);
		shopnameTv = (TextView) findViewById(R.id.shopname_tv);
		descriptionTv = (TextView) findViewById(R.id.description_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		couponCodeTv = (TextView) findViewById(R.id.coupon_code_tv);
		couponCodeTv.setVisibility(View.GONE);
		detailTv = (TextView) findViewById(R.id.detail_tv);
	}
	
	/**
	 * 点击事件处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		case R.id.operator_btn:
			// Sharing needs loaded coupon data, because configPlatform reads the coupon's id,
			// photo, detail and description.
			if (coupon == null || "".equals(coupon.getCouponId())) {
				Toast.makeText(this, "正在加载，请稍候", Toast.LENGTH_SHORT).show();
			} else {
				configPlatform();
				mController.openShare(this, false);
			}
			break;
		case R.id.gain_btn:
			// A null or empty phone in the application object counts as logged out and opens the
			// login dialog instead of claiming.
			if (myApp.phone == null || "".equals(myApp.phone)) {
				//登录对话框
				View layout = inflater.inflate(R.layout.dialog_login, null);
				final EditText phoneEdt = (EditText) layout.findViewById(R.id.phone_edt);
				final EditText passwordEdt = (EditText) layout.findViewById(R.id.password_edt);
				
				Button loginBtn = (Button) layout.findViewById(R.id.login_btn);
				loginBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						tmpPhone = phoneEdt.getText().toString().trim();
						tmpPwd = passwordEdt.getText().toString().trim();
						if ("".equals(tmpPhone)) {
							Toast.makeText(CouponGainActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
						} else if (!DensityUtil.isMobile(tmpPhone)) {
							Toast.makeText(CouponGainActivity.this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
						} else if ("".equals(tmpPwd)) {
							Toast.makeText(CouponGainActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
						} else if (tmpPwd.length() < 6 || tmpPwd.length() > 16) {
							Toast.makeText(CouponGainActivity.this, "请输入6~16位密码", Toast.LENGTH_SHORT).show();
						} else {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 去掉键盘
							
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("phone", tmpPhone));
							nameValuePairs.add(new BasicNameValuePair("pwd", tmpPwd));
							// Phone and password go as form fields; a successful reply is handled
							// in the login branch of resultData.
							dataTask = new DataPostTask(CouponGainActivity.this, "http://apps.store.example/api/customer_login.php", nameValuePairs, handler, true);
							dataTask.execute();
						}
					}
				});
				
				Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
				cancelBtn.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The field points at the dialog built in this same click, so dismissing
						// it closes this login dialog.
						dialog.dismiss();
					}
				});

				dialog = new Dialog(this, R.style.dialog_no_bg);
				dialog.setContentView(layout);
				dialog.show();
				
				// 请求获取焦点
				phoneEdt.postDelayed(new Runnable() {//获取焦点
				    public void run() {  
				        phoneEdt.setFocusable(true);  
				        phoneEdt.setFocusableInTouchMode(true);  
				        phoneEdt.requestFocus();  
				        InputMethodManager inputManager = (InputMethodManager)phoneEdt.getContext().
		                  getSystemService(Context.INPUT_METHOD_SERVICE);  
				        inputManager.showSoftInput(phoneEdt, 0);
				    }  
				}, 200); 
			} else {
				// If the coupon has not loaded yet, needPay is still false, so a tap at that point
				// goes to the free claim endpoint.
				if (needPay == true) {
					//请求微信支付订单
					String url = "";
					String params = "?couponid=" + couponid;
					url = "http://apps.store.example/api/coupon_gain_pay.php" + params;
					dataGetTask = new DataGetTask(this, url, this.handler, true);
					dataGetTask.execute();
				} else {
					String url = "";
					String params = "?couponid=" + couponid;
					url = "http://apps.store.example/api/coupon_gain.php" + params;
					dataGetTask = new DataGetTask(this, url, this.handler, true);
					dataGetTask.execute();
				}
			}
			break;
		}
	}
	
	/**
	 * Loads the coupon detail for couponid; onCreate calls it with the progress dialog shown.
	 */
	public void submitData(boolean isShowProgressDialog) {
		String url = "";
		String params = "?couponid=" + couponid;
		url = "http://apps.store.example/api/coupon_one.php" + params;
		dataGetTask = new DataGetTask(this, url, this.handler, isShowProgressDialog);
		dataGetTask.execute();
	}
	
	/**
	 * Left empty; nothing in this class reacts to it.
	 */
	public void onLoad() {
		
	}

	public void resultData(String result) {
		// 解析数据
		String request = JsonParse.getRequest(result);
		// Branches on the request tag from the response; any tag other than login, gain and
		// gain_pay is treated as coupon detail.
		if ("login".equals(request)) {
			UserModel user = JsonParse.getUserInfo(result);
			// A null or empty user id means the login failed, and the dialog stays open for
			// another try.
			if (user.getUId() == null || "".equals(user.getUId())) {
				Toast.makeText(this, "请求失败", Toast.LENGTH_SHORT).show();
			} else {
				myApp.userId = user.getUId();
				myApp.phone = user.getPhone();
				// The password comes from what was typed in the dialog, not from the response.
				myApp.pwd = tmpPwd;
				//登录信息写入SharedPreferences，记住登录状态
				SharedPreferences.Editor edt = mSp.edit();
				edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
				edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
				edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
				// commit writes synchronously, so the saved login is on disk before the broadcast
				// below goes out.
				edt.commit();
				
				//发送登录广播
				Intent intent = new Intent();
				intent.setAction(MyConstant.ACTIVITY_WEB_LOGIN);
				// Tells other registered receivers that the user is now logged in.
				sendBroadcast(intent);
				
				Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
				// The user still has to press the claim button again; login does not start the
				// claim.
				if (dialog != null) dialog.dismiss();
			}
		} else if ("gain".equals(request)) {
			Toast.makeText(this, "已获取该优惠券，可到\"账号-我的优惠券\"查看", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, MyCouponActivity.class);
			startActivity(intent);
			// Finishing removes this screen so going back from the coupon list does not return to
			// a claimed coupon.
			finish();
		} else if ("gain_pay".equals(request)) {
			//获取接下来需要的支付信息
			WeixinPayModel weixinPay = JsonParse.getWeixinPay(result);
			req.appId = weixinPay.getAppId();
			req.partnerId = weixinPay.getMchId();
			req.prepayId = weixinPay.getPrepayId();
			req.packageValue = weixinPay.getPackageValue();
			req.nonceStr = weixinPay.getNonceStr();
			req.timeStamp = weixinPay.getTimeStamp();
			req.sign = weixinPay.getSign();
			// Registers under the server's appId before sending, so the request uses the id that
			// matches the order.
			msgApi.registerApp(req.appId);
			// This only opens the WeChat client; the claim is completed on screen only when the
			// ACTIVITY_PAY broadcast arrives.
			msgApi.sendReq(req);//SDK启动微信客户端，客户点击付款
		}  else {
			//解析数据
			coupon = JsonParse.getMyCoupon(result);
			// A null model or an empty coupon id is reported as a load failure and the content
			// stays hidden.
			if (coupon == null || "".equals(coupon.getCouponId())) {
				Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else {
				myApp.getImageLoader().displayImage(coupon.getPhoto(), photoIv, myApp.getOptions());
				
				shopnameTv.setText(coupon.getShopname());
				descriptionTv.setText(coupon.getDescription());
				
				String time = "";
				// Both dates must be present; if either is null the text reports a bad validity
				// period instead.
				if (coupon.getStarttime() != null && coupon.getEndtime() != null) {
					time = "有效期：" + DateUtil.transformToDate(coupon.getStarttime()) 
						+ "至" + DateUtil.transformToDate(coupon.getEndtime());
				} else {
					time = "有效期时间错误";
				}
				timeTv.setText(time);
				String detail = "";
				// An empty detail shows "无"; a null detail is passed straight to setText.
				if ("".equals(coupon.getDetail())) {
					detail = "无";
				} else {
					detail = coupon.getDetail();
				}
				detailTv.setText(detail);
				
				// Only the statuses passed and exist disable the button; any other status leaves
				// it clickable.
				if ("passed".equals(coupon.getStatus())) {
					gainBtn.setText("已过期");
					gainBtn.setBackgroundResource(R.drawable.btn_coupon_grey);
					gainBtn.setClickable(false);
				} else if ("exist".equals(coupon.getStatus())) {
					gainBtn.setText("已领取");
					gainBtn.setBackgroundResource(R.drawable.btn_coupon_grey);
					gainBtn.setClickable(false);
				}
				
				// For example, price 0 leaves needPay false and shows the share button, while
				// price 5 sets needPay and keeps sharing hidden.
				if (coupon.getPrice() > 0) {
					needPay = true;
				} else {
					shareBtn.setVisibility(View.VISIBLE);
				}
				
				// Content and claim areas are shown only after a successful parse, so a failed
				// load leaves them hidden.
				contentLayout.setVisibility(View.VISIBLE);
				gainLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 配置分享内容
	 */
	private void configPlatform() {
		// Assumes coupon is non-null, which the share click checks before calling this method.
		String txt = coupon.getDetail();
		// The shared link is built from the coupon id, so each coupon gets its own page address.
		String url = "http://i.store.example/coupon/coupon-" + coupon.getCouponId() + ".html";

		if ("".equals(txt)) {
			txt = "选眼镜应用";
		}
		// 微信分享内容
		WeiXinShareContent weixinShareContent = new WeiXinShareContent(new UMImage(this, coupon.getPhoto()));
		// An empty or null description falls back to a fixed title, so the share never has a blank
		// title.
		if (coupon.getDescription() == null || "".equals(coupon.getDescription())) {
			weixinShareContent.setTitle("选眼镜");
		} else {
			weixinShareContent.setTitle(coupon.getDescription());
		}
		weixinShareContent.setShareContent(txt);
		weixinShareContent.setTargetUrl(url);
		mController.setShareMedia(weixinShareContent);
		// 微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent(new UMImage(this, coupon.getPhoto()));
		if (coupon.getDescription() == null || "".equals(coupon.getDescription())) {
			circleMedia.setTitle("选眼镜");
		} else {
			circleMedia.setTitle(coupon.getDescription());
		}
		circleMedia.setShareContent(txt);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);

	}
	
	/**
	 * 支付成功广播接收
	 */
	private class PayReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Checks the action again, so only ACTIVITY_PAY broadcasts open the coupon list and finish
		 * this screen.
		 */
		public void onReceive(Context context, Intent intent) {
			if (MyConstant.ACTIVITY_PAY.equals(intent.getAction())) {
				Toast.makeText(CouponGainActivity.this, "已获取该优惠券，可到\"账号-我的优惠券\"查看", Toast.LENGTH_LONG).show();
				Intent i = new Intent(CouponGainActivity.this, MyCouponActivity.class);
				startActivity(i);
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver is active for the whole life of
		// this activity.
		unregisterReceiver(payReceiveBroadCast);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The page end and pause calls pair with the start and resume calls in onResume, so time
		// on this screen is tracked.
		MobclickAgent.onPageEnd("CouponGainScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CouponGainScreen");
		MobclickAgent.onResume(this);
	}
}
