/*
 * Receives WeChat's payment reply and posts it on EventBus as a WXPayResponseEvent. The event
 * carries whether the payment succeeded, the order id taken from the request's extData, and a
 * failure reason. The activity only forwards the intent to the shared WechatUtil.iwxapi and
 * finishes.
 */
package com.example.lingo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/** Where WeChat answers a pay request: the answer goes to ChargeActivity as WXPayResponseEvent. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatUtil.iwxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other kinds of reply post nothing.
        if (resp instanceof PayResp) {
            boolean paid = resp.errCode == BaseResp.ErrCode.ERR_OK;
            // When WeChat gives no error text, the reason falls back to the error code as text
            // (code -1 gives "-1"). On success the reason is an empty string.
            String reason = resp.errStr != null ? resp.errStr : String.valueOf(resp.errCode);
            EventBus.getDefault().post(new WXPayResponseEvent(paid, ((PayResp) resp).extData, paid ? "" : reason));
        }
    }
}
