package com.example.lingo.wxapi;

/** WeChat's sign-in answer, turned into the user's openid, token and profile. */
public class WXLoginResponseEvent {
    public String openId;
    public String accessToken;
    public String refreshToken;
    public String nickname;
    public String headimgurl;
}
