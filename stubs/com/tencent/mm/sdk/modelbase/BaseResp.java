/*
 * Stand-in for the WeChat SDK, which can't be had here: the reply that
 * com.umeng.socialize.weixin.view.WXCallbackActivity hands to wxapi/WXEntryActivity.onResp. It
 * holds the error code and the ErrCode constants that WXEntryActivity names.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
