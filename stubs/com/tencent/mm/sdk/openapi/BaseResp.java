// Stand-in for the WeChat SDK (not served with these members): WeChat's answer to a request;
// errCode 0 is success, type 2 answers a send-message request.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String transaction;
    int type;

    public int getType() {
        return type;
    }
}
