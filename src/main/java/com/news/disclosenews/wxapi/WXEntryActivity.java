/*
 * Handles the response the WeChat client sends back. It maps the error code to a message string,
 * shows that message as a toast and closes the activity.
 */
package com.news.disclosenews.wxapi;

import com.news.disclosenews.R;
import com.news.disclosenews.utils.CommonUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            // Any code other than success, user cancel or auth denied shows the unknown-error
            // message.
            default:
                result = R.string.errcode_unknown;
                break;
        }

        CommonUtils.showToast(this, result);
        // The activity closes after every response, whatever the code.
        finish();
    }
}
