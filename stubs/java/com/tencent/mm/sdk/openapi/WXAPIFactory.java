/*
 * Stand-in for the WeChat pay SDK: there is no WeChat client here, so every pay request is answered
 * unpaid. sendReq opens the app's pay result screen <app package>.wxapi.WXPayEntryActivity with the
 * answer in the Intent extras; handleIntent reads them back and calls the handler's onResp with a
 * PayResp. Only a test may change the answer (field answer); main code never does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** errCode of every answer: unpaid. For tests only. */
	public static int answer = BaseResp.ErrCode.ERR_USER_CANCEL;

	static final String EXTRA_COMMAND_TYPE = "wxapi_command_type";
	static final String EXTRA_ERR_CODE = "wxapi_err_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {
		// Kept as given: the caller may be an activity that is not attached yet.
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, answer);
			context.startActivity(intent);
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
