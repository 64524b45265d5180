// Stand-in for the WeChat SDK (not served with these members): a request between app and WeChat.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
    public String transaction;
    int type;

    public int getType() {
        return type;
    }
}
