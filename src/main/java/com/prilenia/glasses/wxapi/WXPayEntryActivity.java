/*
 * Shows the result of a WeChat payment. Both onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls back onResp on this activity. A success code shows a success
 * message and sends the ACTIVITY_PAY broadcast; any other code shows that payment did not
 * complete. The back button closes the screen.
 */
package com.prilenia.glasses.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prilenia.glasses.R;
import com.prilenia.glasses.util.MyConstant;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果，支付成功时发送 ACTIVITY_PAY 广播
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {

	private IWXAPI api;

	private ImageButton gobackBtn;
	private TextView titleTv;
	private TextView statusTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);

		gobackBtn = (ImageButton) findViewById(R.id.goback_btn);
		gobackBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText("支付结果");
		statusTv = (TextView) findViewById(R.id.status_msg);

		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this activity is reused rather than recreated, this keeps getIntent returning the
		// newest result.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Cancelled and failed payments both take the else branch, so the broadcast goes out on
		// success alone.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			statusTv.setText("支付成功");
			Intent intent = new Intent();
			intent.setAction(MyConstant.ACTIVITY_PAY);
			sendBroadcast(intent);
		} else {
			statusTv.setText("支付未完成");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback_btn:
			finish();
			break;
		}
	}
}
