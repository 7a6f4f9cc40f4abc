/*
 * Stand-in for the WeChat pay SDK: the answer handed to IWXAPIEventHandler.onResp. errCode is
 * ErrCode.ERR_OK (0) when paid, ErrCode.ERR_USER_CANCEL (-2) when not paid.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();
}
