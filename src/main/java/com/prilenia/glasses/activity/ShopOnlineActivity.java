/*
 * Shows a web page inside a WebView, with a title bar that has back, refresh and prescription
 * buttons. Pages on the shop host are not loaded directly: the target address is POSTed to the
 * shop's redirect route. A JavaScript bridge named "android" lets shop pages hand over a phone and
 * password and start a silent login. Login and prescription requests run as
 * DataPostTask/DataGetTask with the inherited handler, and resultData parses the JSON replies by
 * their request field. Login state lives on the application object (userId, phone, pwd) and is
 * copied to SharedPreferences; broadcasts tell other screens when it changes.
 */
package com.prilenia.glasses.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.PrescriptionModel;
import com.prilenia.glasses.model.UserModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DataPostTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.DensityUtil;
import com.prilenia.glasses.util.JsonParse;
import com.prilenia.glasses.util.MyConstant;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class ShopOnlineActivity extends BaseNetActivity implements
		View.OnClickListener {
	
	private ImageButton gobackBtn; // 回退按钮
	private ImageButton refreshBtn; // 刷新按钮
	private ImageButton prescriptionBtn; // 我的验光数据
	private TextView titleTv;
	private ProgressBar loadingPb; // 进度条
	private WebView glassWv;
	private LayoutInflater inflater;
	private Dialog dialog;
	private View titleLayout;

	private DataPostTask dataTask; // 异步任务
	private DataGetTask dataGetTask;

	private MyApplication myApp;
	private SharedPreferences mSp;
	/**
	 * Starts as the "url" extra, and after a dialog login becomes the WebView's current address.
	 * shouldOverrideUrlLoading and onKeyDown read it to decide title bar visibility and back-key
	 * behaviour.
	 */
	private String nowUrl;
	private String title;
	/**
	 * tmpPhone and tmpPwd are filled by the login dialog. On a successful "login" reply, tmpPwd is
	 * the password stored, because resultData takes the password from what the user typed.
	 */
	private String tmpPhone; // 临时保存电话
	private String tmpPwd; // 临时保存密码
	private PrescriptionModel prescription;
	/**
	 * Set by the bridge's sendmsg and read by sendlogin. Both are cleared to null once the silent
	 * login reply succeeds.
	 */
	private String myPhone,myPassword;
	/**
	 * Declared volatile because onPageStarted writes it on the UI thread, while the bridge methods
	 * read it on the WebView's JavaScript thread.
	 */
	private volatile String pageUrl = ""; // 正在显示的页面，只有商城的页面可以调用 android 接口

	//file upload callback (to support file chooser)
	private ValueCallback<Uri> mUploadMessage = null;
	/**
	 * Request code passed to startActivityForResult by every openFileChooser overload, and matched
	 * again in onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE=1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_online);

		// The application object holds the login state that this screen reads and updates.
		myApp = (MyApplication) getApplicationContext();
		mSp = myApp.getMySharedPreferences();
		inflater = LayoutInflater.from(ShopOnlineActivity.this);

		// The "url" extra is required: initViews calls contains on it, so a missing extra throws
		// NullPointerException.
		nowUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		
		initViews();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		titleLayout = findViewById(R.id.title_layout);
		// 判断当前显示的url
		if (nowUrl.contains("http://r.union.meituan.com")) { // 美团网的链接
			titleLayout.setVisibility(View.GONE);
		}

		gobackBtn = (ImageButton)findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		refreshBtn = (ImageButton)findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(this);
		prescriptionBtn = (ImageButton)findViewById(R.id.prescription_btn);
		prescriptionBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		// Keeps the layout's default title when the extra is missing or empty. onReceivedTitle
		// replaces it once the page reports its own title.
		if (title != null && !"".equals(title)) {
			titleTv.setText(title);
		}
		loadingPb = (ProgressBar)findViewById(R.id.loading_pb);
		glassWv = (WebView)findViewById(R.id.glass_wv);
		// 设置支持js
		glassWv.getSettings().setAppCacheEnabled(true);
		// JavaScript must be on for the "android" bridge to be reachable. DOM storage and app
		// cache let shop pages keep client-side state.
		glassWv.getSettings().setJavaScriptEnabled(true);
		glassWv.getSettings().setDomStorageEnabled(true);
		glassWv.setWebViewClient(new MyWebViewClient());
		glassWv.setWebChromeClient(new MyWebChromeClient());
		
		// Page scripts call this object as window.android. Its methods run on a WebView background
		// thread, not the UI thread.
		glassWv.addJavascriptInterface(new JavaScriptinterface(), "android");

		// 请求页面 使用post提交的方式
		if (nowUrl.contains("http://shop.prilenia.cn")) {
			// The target is URL-encoded so its own query survives as one form field. For example,
			// a page whose query is a=1&b=2 becomes url=...%3Fa%3D1%26b%3D2, so the & cannot split
			// the POST body.
			String postData = "url=" + URLEncoder.encode(nowUrl);
			glassWv.postUrl("http://shop.prilenia.cn/index.php?route=apps/redirect",
					EncodingUtils.getBytes(postData, "base64"));
		} else {
			glassWv.loadUrl(nowUrl);
		}
	}

	// 与js交互时用到的方法，在js里直接调用的
	private class JavaScriptinterface {
		/**
		 * Only stores the credentials while the current page (recorded by onPageStarted) is on the
		 * shop host; calls from any other page are silently ignored. The stored values stay until
		 * a silent login succeeds.
		 */
		@JavascriptInterface      //这个表明 sendmsg()可以被js获取
		public void sendmsg(String phone, String password) {
			if (pageUrl.startsWith("http://shop.prilenia.cn/")) {
				myPhone = phone;
				myPassword = password;
			}
		}

		/**
		 * Does nothing unless the current page is on the shop host and sendmsg has stored a
		 * non-empty phone and password. The request goes to the login-only endpoint. resultData
		 * treats any reply whose request field is neither login nor prescription as this silent
		 * login.
		 */
		@JavascriptInterface
		public void sendlogin() {
			if(pageUrl.startsWith("http://shop.prilenia.cn/") && myPhone != null && !"".equals(myPhone) && myPassword != null && !"".equals(myPassword)) {
				// 向服务器请求登录
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("phone", myPhone));
				nameValuePairs.add(new BasicNameValuePair("pwd", myPassword));
				// js 在它自己的线程里调用，请求（和它的进度框）要在主线程发出
				runOnUiThread(new Runnable() {
					public void run() {
						// Replaces any earlier task reference. The list built above is captured by
						// the Runnable.
						dataTask = new DataPostTask(ShopOnlineActivity.this, "http://apps.prilenia.cn/api/customer_login_only.php",
								nameValuePairs, handler, true);
						dataTask.execute();
					}
				});
			}
		}
	}
	class MyWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {  

			// Only one pending callback is held, so a second chooser replaces the stored one.
			mUploadMessage = uploadMsg;  
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ShopOnlineActivity.this.startActivityForResult(
					Intent.createChooser(i, "文件选择"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ShopOnlineActivity.this.startActivityForResult(Intent.createChooser(i,
					"文件选择"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ShopOnlineActivity.this.startActivityForResult( Intent.createChooser( i, "文件选择"),ShopOnlineActivity.FILECHOOSER_RESULTCODE );
		}

		/**
		 * 当Web页面的加载进度发生变化时，会回调此方法
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is hidden at 100. shouldOverrideUrlLoading and the refresh button make it
			// visible again.
			super.onProgressChanged(view, newProgress);
			// 更新Progress的进度
			loadingPb.setProgress(newProgress);
			loadingPb.postInvalidate();
			if (newProgress == 100) { // 结束进度条
				loadingPb.setVisibility(View.GONE);
			}
		}

		/**
		 * 当Web页面的标题被改变时，会回调此方法
		 */
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// An empty or null page title falls back to a fixed label instead of leaving the old
			// title in place.
			if (title != null && !"".equals(title)) {
				titleTv.setText(title);
			} else {
				titleTv.setText("网站信息");
			}
			
			super.onReceivedTitle(view, title);
		}

	}

	class MyWebViewClient extends WebViewClient {

		/**
		 * 当Web页面的某个链接被访问时，会回调此方法
		 * 
		 * 需要返回布尔值，当返回false的时候，WebView会自动处理响应的链接，而当返回true的时候，我们程序需要自己处理响应的链接
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String reurl) {
			boolean isOverrideUrlLoading = false; // 表明是否需要程序自己来处理链接
			if (reurl.contains("http://")||reurl.contains("https://")) {
				// For the judge route, the page is re-POSTed with three fields: url, phone and
				// password. The url field is nowUrl (the screen's starting or post-login page),
				// not the clicked link. The phone and password come from the application's stored
				// login.
				if (reurl.equals("http://shop.prilenia.cn/index.php?route=apps/redirect/judge")) {
					String phone = myApp.phone;
					String password = myApp.pwd;
					String postData = "url=" + URLEncoder.encode(nowUrl);
					postData += "&phone=" + phone + "&password=" + URLEncoder.encode(password);
					glassWv.postUrl(reurl, EncodingUtils.getBytes(postData,
							"base64"));
					// The progress bar is reset and shown again, because onProgressChanged hid it
					// when the previous page reached 100.
					loadingPb.setProgress(0);
					loadingPb.postInvalidate();
					loadingPb.setVisibility(View.VISIBLE);
				} else {
					glassWv.loadUrl(reurl);
					loadingPb.setProgress(0);
					loadingPb.postInvalidate();
					loadingPb.setVisibility(View.VISIBLE);
				}
				// 判断当前显示的url
				if (nowUrl.contains("http://r.union.meituan.com")) { // 美团网的链接
					titleLayout.setVisibility(View.GONE);
				} else {
					titleLayout.setVisibility(View.VISIBLE);
				}
				isOverrideUrlLoading = true;
			}
			return isOverrideUrlLoading;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Updated on every page start, including redirects, so the bridge's host check always
			// follows the page being loaded.
			pageUrl = url;
		}

		/**
		 * 当WebView中Html的DOM数据加载完成后，回调此方法
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 退出登录
			if (url.contains("http://shop.prilenia.cn/index.php?route=account/logout")) {
				myApp.userId = "";
				myApp.phone = "";
				myApp.pwd = "";
				myApp.cookieString = "";
				SharedPreferences.Editor edt = mSp.edit();
				edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
				edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
				edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
				edt.putString(MyConstant.SharedPreferencesCookieString,
						myApp.cookieString);
				edt.commit();
				Intent intent = new Intent();
				intent.setAction(MyConstant.ACTIVITY_IDENTIFY_PASS);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyup = false;
		// 如果是返回键，并且WebView的可返回历史为true
		if (keyCode == KeyEvent.KEYCODE_BACK && glassWv != null
				&& glassWv.canGoBack()) {
			isKeyup = true;
			if (nowUrl.contains("http://r.union.meituan.com")) { 
				// 美团商户推荐，点击返回键时直接返回到商户推荐页面
				ShopOnlineActivity.this.finish();
			} else {
				glassWv.goBack();
			}
		} else {
			isKeyup = super.onKeyDown(keyCode, event);
		}

		return isKeyup;
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen, refresh reloads with the bar shown, and the
		// prescription button either fetches data or asks for a login first.
		switch (v.getId()) {
		case R.id.goback_btn:
			ShopOnlineActivity.this.finish();
			break;
		case R.id.refresh_btn:
			loadingPb.setVisibility(View.VISIBLE);
			glassWv.reload();
			break;
		case R.id.prescription_btn:
			// A non-empty phone on the application object counts as logged in. The prescription
			// GET then sends no parameters of its own.
			if(myApp.phone != null && !"".equals(myApp.phone)) {
				// 验光数据
				dataGetTask = new DataGetTask(ShopOnlineActivity.this,
						"http://apps.prilenia.cn/api/prescription.php",
						handler, true);
				dataGetTask.execute();
			} else {
				// 进入登录对话框界面
				final View layout = inflater.inflate(R.layout.dialog_login, null);
				final EditText phoneEdt = (EditText)layout.findViewById(R.id.phone_edt);
				final EditText passwordEdt = (EditText)layout.findViewById(R.id.password_edt);
				// 登录按钮
				Button loginBtn = (Button)layout.findViewById(R.id.login_btn);
				loginBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checks run in a fixed order: empty phone, phone format, empty password,
						// then password length after trimming. Lengths 6 to 16 inclusive pass, so
						// "abc12" (5 characters) is rejected and a 16-character password is
						// accepted.
						tmpPhone = phoneEdt.getText().toString().trim();
						tmpPwd = passwordEdt.getText().toString().trim();
						if ("".equals(tmpPhone)) {
							Toast.makeText(ShopOnlineActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
						} else if (!DensityUtil.isMobile(tmpPhone)) {
							Toast.makeText(ShopOnlineActivity.this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
						} else if ("".equals(tmpPwd)) {
							Toast.makeText(ShopOnlineActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
						} else if (tmpPwd.length() < 6 || tmpPwd.length() > 16) {
							Toast.makeText(ShopOnlineActivity.this, "请输入6~16位密码", Toast.LENGTH_SHORT).show();
						} else {
							InputMethodManager imm = (InputMethodManager)
									ShopOnlineActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					        // Uses the clicked button's window token to close the keyboard before
					        // the request's progress dialog appears.
					        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
							// 向服务器请求登录
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("phone", tmpPhone));
							nameValuePairs.add(new BasicNameValuePair("pwd", tmpPwd));
							// The reply arrives in resultData's "login" branch, which dismisses
							// this dialog on success.
							dataTask = new DataPostTask(ShopOnlineActivity.this, "http://apps.prilenia.cn/api/customer_login.php",
									nameValuePairs, handler, true);
							dataTask.execute();
						}
					}
				});
				//取消按钮
				Button cancelBtn = (Button)layout.findViewById(R.id.cancel_btn);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses whatever dialog the field holds; at this point that is the
						// login dialog created below.
						dialog.dismiss();
					}
				});
				// One dialog field serves both the login dialog and the prescription dialog. Each
				// new dialog replaces the previous reference.
				dialog = new Dialog(ShopOnlineActivity.this, R.style.dialog_no_bg);
				dialog.setContentView(layout); // 设置对话框布局
				dialog.show(); // 显示对话框
				// 弹出软键盘
				phoneEdt.postDelayed(new Runnable() {  
				        public void run() {  
				        	phoneEdt.setFocusable(true);
				        	phoneEdt.setFocusableInTouchMode(true);
				        	phoneEdt.requestFocus();
				            InputMethodManager inputManager =  
				                (InputMethodManager)phoneEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				            inputManager.showSoftInput(phoneEdt, 0);  
				        }                   
				    }, 200);  
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void submitData(boolean isShowDialog) {

	}

	@Override
	public void onLoad() {

	}

	@Override
	public void resultData(String resultStr) {
		// Dispatches on the reply's request field: "login" for the dialog login, "prescription"
		// for the data fetch, and anything else for the bridge's silent login.
		String request = JsonParse.getRequest(resultStr);
		if ("login".equals(request)) { // 用户登录
			UserModel user = JsonParse.getUserInfo(resultStr);
			// An empty or missing user id means the login failed.
			if (user.getUId() == null || "".equals(user.getUId())) {
				Toast.makeText(ShopOnlineActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
			} else { // 登录成功
				myApp.userId = user.getUId();
				myApp.phone = user.getPhone();
				myApp.pwd = tmpPwd;
				// 保存登录状态
				SharedPreferences.Editor edt = mSp.edit();
				edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
				edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
				edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
				edt.commit();
				Intent intent = new Intent();
				intent.setAction(MyConstant.ACTIVITY_WEB_LOGIN);
				sendBroadcast(intent);
				Toast.makeText(ShopOnlineActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				// 请求页面
				nowUrl = glassWv.getUrl();
				if (nowUrl.contains("http://shop.prilenia.cn/index.php?route=account/logout")) { // 不回到退出登录的页面
					nowUrl = "http://shop.prilenia.cn/index.php?route=account/account";
				}
				if (nowUrl.contains("http://shop.prilenia.cn")) {
					String postData = "url=" + URLEncoder.encode(nowUrl);
					glassWv.postUrl("http://shop.prilenia.cn/index.php?route=apps/redirect",
							EncodingUtils.getBytes(postData, "base64"));
				}
			}
		}else if ("prescription".equals(request)) { // 验光数据
			// 解析返回的数据
			prescription = new PrescriptionModel();
			// A new model is filled in place, and an id of 0 means the user has no prescription on
			// record.
			JsonParse.getPrescription(resultStr, prescription);
			if (prescription == null || prescription.getId() == 0) { 
				// 没有验光数据，提示去上传验光单
				Toast.makeText(ShopOnlineActivity.this, "暂时没有验光数据，请上传验光单或预约验光", Toast.LENGTH_SHORT).show();
			} else { // 有数据的情况
				View layout = inflater.inflate(R.layout.dialog_prescription, null);
				View buttonLayout = layout.findViewById(R.id.button_layout);
				View messageLayout = layout.findViewById(R.id.message_layout);
				TextView messageTv = (TextView)layout.findViewById(R.id.message_tv);
				TextView titleTv = (TextView)layout.findViewById(R.id.title_tv);
				TextView recommendTv = (TextView)layout.findViewById(R.id.recommend_tv);
				TextView leftMyopiaDegreeTv = (TextView)layout.findViewById(R.id.left_myopia_degree_tv);
				TextView rightMyopiaDegreeTv = (TextView)layout.findViewById(R.id.right_myopia_degree_tv);
				TextView leftAstigmiaDegreeTv = (TextView)layout.findViewById(R.id.left_astigmia_degree_tv);
				TextView rightAstigmiaDegreeTv = (TextView)layout.findViewById(R.id.right_astigmia_degree_tv);
				TextView leftAstigmiaDirectionTv = (TextView)layout.findViewById(R.id.left_astigmia_direction_tv);
				TextView rightAstigmiaDirectionTv = (TextView)layout.findViewById(R.id.right_astigmia_direction_tv);
				TextView pupillaryDistanceTv = (TextView)layout.findViewById(R.id.pupillary_distance_tv);
				TextView timeTv = (TextView)layout.findViewById(R.id.time_tv);

				// With no description, the copy buttons are shown. With a description, it is shown
				// as a message and both the buttons and the lens recommendation are hidden.
				if (prescription.getDescription() == null
						|| "".equals(prescription.getDescription())) { // 没有提交信息的情况
					// 复制网址按钮
					Button copyUrlBtn = (Button)layout.findViewById(R.id.copy_url_btn);
					copyUrlBtn.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("DefaultLocale")
						@Override
						public void onClick(View v) {
							if(prescription == null || prescription.getId() == 0) {
								Toast.makeText(ShopOnlineActivity.this, "复制验光数据失败，请重新尝试", Toast.LENGTH_SHORT).show();
							} else {
								// Builds the share address from the numeric id.
								String url = String.format("http://data.prilenia.cn/prescription-%d.html",prescription.getId());
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
								Toast.makeText(ShopOnlineActivity.this, "网址已复制", Toast.LENGTH_SHORT).show();
							}
							if(dialog != null)	dialog.dismiss();
						}
					});
					// 复制验光数据按钮
					Button copyDataBtn = (Button)layout.findViewById(R.id.copy_data_btn);
					copyDataBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(prescription == null || prescription.getId() == 0) {
								Toast.makeText(ShopOnlineActivity.this, "复制验光数据失败，请重新尝试", Toast.LENGTH_SHORT).show();
							} else {
								// Builds one text block, right eye before left on each row, with
								// "--" for any missing value. Cylinder values are reformatted to
								// two decimals, so "-0.5" becomes "-0.50".
								String content = "右眼球镜(SPH)：";
								if(prescription.getRightMyopiaDegree() == null || "".equals(prescription.getRightMyopiaDegree())) {
									content += "--";
								} else {
									content += prescription.getRightMyopiaDegree();
								}
								content += "     左眼球镜(SPH)：";
								if(prescription.getLeftMyopiaDegree() == null || "".equals(prescription.getLeftMyopiaDegree())) {
									content += "--";
								} else {
									content += prescription.getLeftMyopiaDegree();
								}
								content += "\n右眼柱镜(CYL)：";
								if(prescription.getRightAstigmiaDegree() == null || "".equals(prescription.getRightAstigmiaDegree())) {
									content += "--";
								} else {
									content += String.format("%.2f", Float.parseFloat(prescription.getRightAstigmiaDegree()));
								}
								content += "     左眼柱镜(CYL)：";
								if(prescription.getLeftAstigmiaDegree() == null || "".equals(prescription.getLeftAstigmiaDegree())) {
									content += "--";
								} else {
									content += String.format("%.2f", Float.parseFloat(prescription.getLeftAstigmiaDegree()));
								}
								content += "\n右眼轴位(AXIS)：";
								if(prescription.getRightAstigmiaDirection() == null || "".equals(prescription.getRightAstigmiaDirection())) {
									content += "--";
								} else {
									content += prescription.getRightAstigmiaDirection();
								}
								content += "     左眼轴位(AXIS)：";
								if(prescription.getLeftAstigmiaDirection() == null || "".equals(prescription.getLeftAstigmiaDirection())) {
									content += "--";
								} else {
									content += prescription.getLeftAstigmiaDirection();
								}
								// Falls back to the near pupillary distance, with its own label,
								// when the normal one is missing. If both are missing, "--" is
								// used.
								String pupillaryDistance = prescription.getPupillaryDistance();
								String pupillaryDistanceNear = prescription.getPupillaryDistanceNear();
								if(pupillaryDistance == null || "".equals(pupillaryDistance)) {
									if(pupillaryDistanceNear == null || "".equals(pupillaryDistanceNear)) {
										content += "\n瞳距：--";
									} else {
										content += "\n近用瞳距：" + pupillaryDistanceNear;
									}
								} else {
									content += "\n瞳距：" + pupillaryDistance;
								}
								ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
								Toast.makeText(ShopOnlineActivity.this, "验光数据已复制", Toast.LENGTH_SHORT).show();
							}
							if(dialog != null)	dialog.dismiss();
						}
					});
				} else {
					messageTv.setText(prescription.getDescription()); // 显示提交信息
					messageLayout.setVisibility(View.VISIBLE);
					buttonLayout.setVisibility(View.GONE);
					recommendTv.setVisibility(View.GONE);
				}
				// The dialog title is built from the application's stored phone.
				titleTv.setText(myApp.phone + "用户，您的验光数据");
				if(prescription.getLeftMyopiaDegree() == null || "".equals(prescription.getLeftMyopiaDegree())) {
					leftMyopiaDegreeTv.setText("--");
				} else {
					leftMyopiaDegreeTv.setText(prescription.getLeftMyopiaDegree());
				}
				if(prescription.getRightMyopiaDegree() == null || "".equals(prescription.getRightMyopiaDegree())) {
					rightMyopiaDegreeTv.setText("--");
				} else {
					rightMyopiaDegreeTv.setText(prescription.getRightMyopiaDegree());
				}
				if(prescription.getLeftAstigmiaDegree() == null || "".equals(prescription.getLeftAstigmiaDegree())) {
					leftAstigmiaDegreeTv.setText("--");
				} else {
					// Cylinder values are shown with two decimals, matching the copied text.
					leftAstigmiaDegreeTv.setText(String.format("%.2f", Float.parseFloat(prescription.getLeftAstigmiaDegree())));
				}
				if(prescription.getRightAstigmiaDegree() == null || "".equals(prescription.getRightAstigmiaDegree())) {
					rightAstigmiaDegreeTv.setText("--");
				} else {
					rightAstigmiaDegreeTv.setText(String.format("%.2f", Float.parseFloat(prescription.getRightAstigmiaDegree())));
				}
				if(prescription.getLeftAstigmiaDirection() == null || "".equals(prescription.getLeftAstigmiaDirection())) {
					leftAstigmiaDirectionTv.setText("--");
				} else {
					leftAstigmiaDirectionTv.setText(prescription.getLeftAstigmiaDirection());
				}
				if(prescription.getRightAstigmiaDirection() == null || "".equals(prescription.getRightAstigmiaDirection())) {
					rightAstigmiaDirectionTv.setText("--");
				} else {
					rightAstigmiaDirectionTv.setText(prescription.getRightAstigmiaDirection());
				}
				String pupillaryDistance = prescription.getPupillaryDistance();
				String pupillaryDistanceNear = prescription.getPupillaryDistanceNear();
				if(pupillaryDistance == null || "".equals(pupillaryDistance)) {
					if(pupillaryDistanceNear == null || "".equals(pupillaryDistanceNear)) {
						pupillaryDistanceTv.setText("--");
					} else {
						pupillaryDistanceTv.setText(pupillaryDistanceNear);
					}
				}else {
					pupillaryDistanceTv.setText(pupillaryDistance);
				}
				// The time value is turned into a string before formatting. A null or empty result
				// is shown as "--".
				String optometryTime = DateUtil.transformToFormat(prescription.getOptometryTime()+"", "yyyy-MM-dd HH:mm");
				if(optometryTime == null || "".equals(optometryTime)) {
					optometryTime = "--";
				}
				timeTv.setText("验光时间：" + optometryTime);
				// 判断推荐的镜片
				int total = 0;
				int left = 0;
				int right = 0;
				if(prescription.getLeftMyopiaDegree() != null &&
						!"".equals(prescription.getLeftMyopiaDegree())) {
					left = (int)(Float.parseFloat(prescription.getLeftMyopiaDegree())*100);
				}
				if(prescription.getRightMyopiaDegree() != null &&
						!"".equals(prescription.getRightMyopiaDegree())) {
					right = (int)(Float.parseFloat(prescription.getRightMyopiaDegree())*100);
				}
				if(left > 0) { // 左眼为远视
					total = Math.abs(right);
				} else if(right > 0) { // 右眼为远视
					total = Math.abs(left);
				} else { // 双眼均为近视，或者有一只眼为平光
					left = Math.abs(left);
					right = Math.abs(right);
					total = left;
					if(left <= right ) {
						total = right;
					}
				}
				// Bands are inclusive at the top: up to 500, 501 to 900, 901 to 1500, and above
				// 1500.
				if(total <= 500) {
					recommendTv.setText("推荐使用折射率为1.56的镜片");
				} else if(total <= 900) {
					recommendTv.setText("推荐使用折射率为1.60的镜片");
				} else if(total <= 1500) {
					recommendTv.setText("推荐使用折射率为1.67的镜片");
				} else {
					recommendTv.setText("推荐使用折射率为1.74的镜片");
				}
				// The prescription dialog replaces the field, so the copy buttons dismiss this
				// one.
				dialog = new Dialog(ShopOnlineActivity.this, R.style.dialog_no_bg);
				dialog.setContentView(layout); // 设置对话框布局
				dialog.show(); // 显示对话框
			}
		} else { // 获取用户信息
			// A failed silent login shows nothing. A successful one saves the bridge's password,
			// then clears both bridge fields so they cannot be sent again; no dialog is closed and
			// no page is reloaded.
			UserModel user = JsonParse.getUserInfo(resultStr);
			if (user.getUId() == null || "".equals(user.getUId())) {
				// 登录名密码可能错误
			} else { // 登录成功
				myApp.userId = user.getUId();
				myApp.phone = user.getPhone();
				myApp.pwd = myPassword;
				myPassword = null;
				myPhone = null;
				// 保存登录状态
				SharedPreferences.Editor edt = mSp.edit();
				edt.putString(MyConstant.SharedPreferencesUserId, myApp.userId);
				edt.putString(MyConstant.SharedPreferencesPhone, myApp.phone);
				edt.putString(MyConstant.SharedPreferencesPwd, myApp.pwd);
				edt.commit();
				Intent intent = new Intent();
				intent.setAction(MyConstant.ACTIVITY_WEB_LOGIN);
				sendBroadcast(intent);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only the chooser request is handled here, and super is not called.
		if(requestCode==FILECHOOSER_RESULTCODE)  
		{  
			if (null == mUploadMessage)  
				return;  
			// A cancelled pick or a missing intent still answers the callback with null. The
			// page's file input is then released, and the field is cleared for the next chooser.
			Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData();  
			mUploadMessage.onReceiveValue(result);  
			mUploadMessage = null;     
		}    
	}

	@Override
	public void finish() {
		// When a user is logged in, session cookies are removed before closing. createInstance
		// must run before getInstance on CookieSyncManager, or getInstance fails.
		if(myApp.userId == null || "".equals(myApp.userId)) {
			super.finish();
		} else {
			CookieSyncManager.createInstance(this);
			CookieSyncManager cookieSyncMngr = CookieSyncManager.getInstance();
			cookieSyncMngr.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			super.finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopOnlineScreen"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause for the analytics agent
		// to pair the two calls.
		MobclickAgent.onPageStart("ShopOnlineScreen");
		MobclickAgent.onResume(this);
	}
}
