/*
 * Loads one coupon by the "id" intent extra with a GET request and shows its photo, shop, validity
 * dates, code and detail, with sharing and an online-shop link. submitData starts the request, and
 * resultData parses the response into coupon. Only when the coupon has a non-empty id does
 * resultData fill the views and decide which actions show. The share button reuses operator_btn;
 * configPlatform builds WeiXin and circle content on the social service held by MyApplication
 * before the share panel opens.
 */
package com.prilenia.glasses.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilenia.glasses.R;
import com.prilenia.glasses.application.MyApplication;
import com.prilenia.glasses.model.CouponModel;
import com.prilenia.glasses.util.DataGetTask;
import com.prilenia.glasses.util.DateUtil;
import com.prilenia.glasses.util.JsonParse;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class MyCouponDetailActivity extends BaseNetActivity implements
		View.OnClickListener {

	private MyApplication myApp;

	private String id;
	private CouponModel coupon;

	private ImageButton gobackBtn;
	private TextView titleTv;
	private Button shareBtn;

	private View contentLayout;

	private ImageView photoIv;
	private TextView shopnameTv;
	private TextView descriptionTv;
	private TextView timeTv;
	private TextView couponCodeTv;
	private TextView detailTv;
	private Button toShopBtn;

	private UMSocialService mController;
	private DataGetTask dataGetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_coupon_detail);
		myApp = (MyApplication) getApplicationContext();
		// Share content is set on this controller from MyApplication, so configPlatform runs again
		// before each openShare.
		mController = myApp.mController;

		id = getIntent().getStringExtra("id");

		initViews();
		submitData(true);
	}

	private void initViews() {
		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("优惠券详情");

		shareBtn = (Button) findViewById(R.id.operator_btn);
		shareBtn.setOnClickListener(this);
		shareBtn.setText("分享");
		// Stays hidden until resultData has checked the coupon's price.
		shareBtn.setVisibility(View.GONE);

		contentLayout = findViewById(R.id.content_layout);
		photoIv = (ImageView) findViewById(R.id.photo_iv);
		shopnameTv = (TextView) findViewById(R.id.shopname_tv);
		descriptionTv = (TextView) findViewById(R.id.description_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		couponCodeTv = (TextView) findViewById(R.id.coupon_code_tv);
		detailTv = (TextView) findViewById(R.id.detail_tv);
		toShopBtn = (Button) findViewById(R.id.to_shop_btn);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			this.finish();
			break;
		// These views get this listener only in resultData when the url is non-empty, so coupon is
		// loaded whenever these cases run. Only URLs containing the shop host open
		// ShopOnlineActivity; any other URL does nothing.
		case R.id.coupon_code_tv:
		case R.id.to_shop_btn:
			String url = coupon.getUrl();
			if (url.contains("http://shop.prilenia.cn")) {
				Intent intent = new Intent(this, ShopOnlineActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			break;
		case R.id.operator_btn:
			// Clicking before the coupon has loaded, or when its id is empty, shows a please-wait
			// toast instead of sharing.
			if (coupon != null && !"".equals(coupon.getCouponId())) {
				configPlatform();
				mController.openShare(this, false);
			} else {
				Toast.makeText(this, "正在加载，请稍候", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both share kinds get the same image, title, text and target URL, built from the coupon id:
	 * id 12 gives .../coupon-12.html. An empty detail falls back to a default text, and a null or
	 * empty description falls back to a default title.
	 */
	private void configPlatform() {
		String content = coupon.getDetail();
		String url = "http://share.optics.example/coupon/coupon-"
				+ coupon.getCouponId() + ".html";
		if ("".equals(content)) {
			content = "选眼镜应用";
		}
		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent(new UMImage(
				this, coupon.getPhoto()));
		if (coupon.getDescription() != null
				&& !"".equals(coupon.getDescription())) {
			weixinContent.setTitle(coupon.getDescription());
		} else {
			weixinContent.setTitle("选眼镜");
		}
		weixinContent.setShareContent(content);
		weixinContent.setTargetUrl(url);
		// Each setShareMedia call registers one platform's content on the controller; both are set
		// before openShare is called in onClick.
		mController.setShareMedia(weixinContent);

		// 朋友圈
		CircleShareContent circleMedia = new CircleShareContent(new UMImage(
				this, coupon.getPhoto()));
		if (coupon.getDescription() != null
				&& !"".equals(coupon.getDescription())) {
			circleMedia.setTitle(coupon.getDescription());
		} else {
			circleMedia.setTitle("选眼镜");
		}
		circleMedia.setShareContent(content);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);

	}

	@Override
	public void submitData(boolean isShowDialog) {
		// The coupon id goes in the couponid query parameter.
		String params = "?couponid=" + id;
		dataGetTask = new DataGetTask(this,
				"http://apps.optics.example/api/coupon_one.php" + params,
				handler, isShowDialog);
		dataGetTask.execute();
	}

	/**
	 * Nothing to reset, since this screen sends only one kind of request.
	 */
	@Override
	public void onLoad() {

	}

	@Override
	public void resultData(String data) {
		// A null result or an empty coupon id is treated as a failed load and leads to the toast
		// below.
		coupon = JsonParse.getMyCoupon(data);
		if (coupon != null && !"".equals(coupon.getCouponId())) {
			myApp.getImageLoader().displayImage(coupon.getPhoto(), photoIv,
					myApp.getOptions());
			shopnameTv.setText(coupon.getShopname());
			descriptionTv.setText(coupon.getDescription());
			timeTv.setText("有效期："
					+ DateUtil.transformToDate(coupon.getStarttime()) + "至"
					+ DateUtil.transformToDate(coupon.getEndtime()));
			// An empty code or detail is shown as a placeholder text.
			couponCodeTv.setText("".equals(coupon.getCouponCode()) ? "无" : coupon
					.getCouponCode());
			detailTv.setText("".equals(coupon.getDetail()) ? "无" : coupon.getDetail());
			
			// Coupons with a price above 0 cannot be shared; free coupons (price 0 or less) show
			// the share button.
			if (coupon.getPrice() > 0){
				shareBtn.setVisibility(View.GONE);
			}else{
				shareBtn.setVisibility(View.VISIBLE);
			}

			contentLayout.setVisibility(View.VISIBLE);
			// The shop link and the clickable code appear only when the coupon has a URL.
			if (coupon.getUrl() != null && !"".equals(coupon.getUrl())) {
				couponCodeTv.setOnClickListener(this);
				toShopBtn.setOnClickListener(this);
				toShopBtn.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end here pairs with page start in onResume, so each visit is reported once.
		MobclickAgent.onPageEnd("MyCouponDetailScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCouponDetailScreen");
		MobclickAgent.onResume(this);
	}
}
