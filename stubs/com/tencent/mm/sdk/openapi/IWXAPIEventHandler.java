// Stand-in for the WeChat SDK (not served with these members): takes what handleIntent finds.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
