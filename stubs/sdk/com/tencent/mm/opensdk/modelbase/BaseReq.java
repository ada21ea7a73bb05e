// Stand-in for WeChat's open SDK (no registry serves it): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
