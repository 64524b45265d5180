// Stand-in for the WeChat SDK (not served with these members): the app's link to WeChat;
// WXAPIFactory makes it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    void registerApp(String appId);

    boolean isWXAppInstalled();

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
