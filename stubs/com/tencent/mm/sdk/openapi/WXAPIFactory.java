// Stand-in for the WeChat SDK (not served with these members), working against Android itself;
// the WeChat app (package com.tencent.mm) is a host and is not rebuilt. A request goes to WeChat
// as an intent (action com.tencent.mm.SEND_MESSAGE); WeChat answers with an intent whose extras
// "errCode", "type" and "transaction" make the BaseResp, or "reqType" and "transaction" a BaseReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
    static final String WECHAT = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChatLink(context, appId);
    }

    private static class WeChatLink implements IWXAPI {
        private final Context context;
        private String appId;

        WeChatLink(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public void registerApp(String appId) {
            // Here registering only stores the id that sendReq puts in its intents. The real SDK's
            // registerApp also registers the app with WeChat.
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean openWXApp() {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(WECHAT);
            if (launch == null) {
                return false;
            }
            context.startActivity(launch);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(WECHAT + ".SEND_MESSAGE").setPackage(WECHAT)
                    .putExtra("appId", appId).putExtra("transaction", req.transaction)
                    .putExtra("type", req.getType());
            if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                WXMediaMessage message = send.message;
                intent.putExtra("scene", send.scene).putExtra("title", message.title)
                        .putExtra("description", message.description)
                        .putExtra("thumbData", message.thumbData);
                if (message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("imageData", ((WXImageObject) message.mediaObject).imageData);
                } else if (message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("url", ((WXWebpageObject) message.mediaObject).webpageUrl);
                }
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null) {
                return false;
            }
            if (intent.hasExtra("errCode")) {
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", 0);
                resp.type = intent.getIntExtra("type", 0);
                resp.transaction = intent.getStringExtra("transaction");
                handler.onResp(resp);
                return true;
            }
            if (intent.hasExtra("reqType")) {
                BaseReq req = new BaseReq();
                req.type = intent.getIntExtra("reqType", 0);
                req.transaction = intent.getStringExtra("transaction");
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }
}
