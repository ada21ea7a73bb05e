// Stand-in for WeChat's open SDK (sign-in and pay are not rebuilt here). WeChat counts as
// installed only when its package is; sendReq fails when it is not. handleIntent reads WeChat's
// answer from the extras named below and hands it to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_TYPE = "_wxapi_command_type";          // 1 sign-in, 5 pay
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_PAY_EXT_DATA = "_wxapi_payresp_extdata";

    /**
     * The appId and checkSignature are ignored here, unlike WeChat's SDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    app.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return isWXAppInstalled();
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == 1) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = auth;
                } else if (type == 5) {
                    PayResp pay = new PayResp();
                    pay.extData = intent.getStringExtra(EXTRA_PAY_EXT_DATA);
                    resp = pay;
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
