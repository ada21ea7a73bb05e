/*
 * Completes a WeChat sign-in. It takes WeChat's reply, trades its one-time code for tokens and
 * then for the user's nickname and avatar at WeChat's web API, and posts the result as a
 * WXLoginResponseEvent on EventBus. onCreate hands the intent to the shared WechatUtil.iwxapi and
 * finishes at once, and the network exchange runs on a ThreadManager thread. A refused sign-in and
 * a failed exchange both post an event without openId.
 */
package com.example.lingo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.example.lingo.utils.NetworkModule;
import com.example.lingo.utils.ThreadManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Where WeChat answers a sign-in request: its code is turned into the openid, token, nickname and
 * avatar at WeChat's web API, and LoginFragment gets them as WXLoginResponseEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String API = "https://api.weixin.qq.com/sns";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK reads the reply from the intent and passes it to onReq or onResp; this activity
        // shows nothing.
        WechatUtil.iwxapi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Replies that aren't sign-in replies are dropped and post no event.
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WXLoginResponseEvent());
            return;
        }
        String code = ((SendAuth.Resp) resp).code;
        // Two blocking HTTP calls follow, so the work runs off the main thread, and the event is
        // posted from that worker thread.
        ThreadManager.getInstance().execute(() -> EventBus.getDefault().post(exchange(code)));
    }

    /**
     * The code gives the openid and tokens, and those then give the profile. Without openid or
     * access_token the event comes back empty.
     */
    private static WXLoginResponseEvent exchange(String code) {
        WXLoginResponseEvent event = new WXLoginResponseEvent();
        try {
            Map<?, ?> token = get(API + "/oauth2/access_token?appid=" + WechatUtil.APP_ID + "&secret="
                    + WechatUtil.APP_SECRET + "&code=" + code + "&grant_type=authorization_code");
            if (token.get("openid") == null || token.get("access_token") == null) {
                return event;
            }
            Map<?, ?> info = get(API + "/userinfo?access_token=" + token.get("access_token") + "&openid=" + token.get("openid"));
            event.openId = (String) token.get("openid");
            event.accessToken = (String) token.get("access_token");
            event.refreshToken = (String) token.get("refresh_token");
            event.nickname = (String) info.get("nickname");
            event.headimgurl = (String) info.get("headimgurl");
        } catch (Exception ignored) {
            // an event without openid reads as a failed sign-in
        }
        return event;
    }

    /**
     * Parses the body into a map whatever the HTTP status is. An I/O or parse error is thrown up
     * to exchange, which then returns the event still empty.
     */
    private static Map<?, ?> get(String url) throws Exception {
        try (Response response = NetworkModule.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return NetworkModule.getGson().fromJson(response.body().string(), Map.class);
        }
    }
}
