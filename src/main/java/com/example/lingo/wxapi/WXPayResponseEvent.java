package com.example.lingo.wxapi;

/** WeChat's answer to a pay request: the order, and why it failed. */
public class WXPayResponseEvent {
    public final boolean result;
    public final String orderId;
    public final String reason;

    public WXPayResponseEvent(boolean result, String orderId, String reason) {
        this.result = result;
        this.orderId = orderId;
        this.reason = reason;
    }
}
