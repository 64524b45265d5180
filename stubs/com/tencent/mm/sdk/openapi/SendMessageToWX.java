// Stand-in for the WeChat SDK (not served with these members): a message to share, and the
// scene it goes to (1: moments).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        public Req() {
            type = 2;
        }
    }
}
