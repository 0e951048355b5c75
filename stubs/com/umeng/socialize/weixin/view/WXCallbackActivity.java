/*
 * Stand-in for the share-and-sign-in SDK, which can't be had here: the activity WeChat answers,
 * which wxapi/WXEntryActivity extends. In onCreate it builds a BaseResp whose errCode is the int
 * extra "errCode" of the Intent it was started with (0, BaseResp.ErrCode.ERR_OK, when absent)
 * and hands it to onResp, which subclasses override. The default onResp does nothing.
 * A test starts the subclass with e.g. new Intent().putExtra("errCode", -2).
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	private static final String EXTRA_ERR_CODE = "errCode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseResp resp = new BaseResp();
		resp.errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
		onResp(resp);
	}

	public void onResp(BaseResp resp) {
	}
}
