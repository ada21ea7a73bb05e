/*
 * Creates the app's single WeChat API handle when the class is first used and registers the app id
 * with it. Both happen in class initialisation, so no caller can reach the handle before it is
 * registered.
 */
package com.example.lingo.wxapi;

import com.example.lingo.GettingStartedApp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The app's link to WeChat, registered once. */
public class WechatUtil {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Passing true asks the SDK to check the signature of the WeChat app it talks to.
     */
    public static final IWXAPI iwxapi = WXAPIFactory.createWXAPI(GettingStartedApp.getAppContext(), APP_ID, true);

    static {
        iwxapi.registerApp(APP_ID);
    }
}
