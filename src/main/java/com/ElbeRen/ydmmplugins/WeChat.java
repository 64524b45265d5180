/*
 * Shares content to WeChat from Unity and reports the outcome back to the Unity object cWeChatSDK.
 * init must run first: it creates and registers the api and fills the static fields that every
 * other method, including the static helpers, reads. Each send method hands the activity's current
 * intent to a fresh WechatCallBackListener, builds a WXMediaMessage with images loaded from the
 * assets, and sends it, opening WeChat on the first send.
 */
package com.elberen.ydmmplugins;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WeChat {
    
	/**
	 * Returns the WeChat install URL; always null.
	 */
	public static String getWeChatInstallURL() {
		return null;
	}

	/**
	 * Checks if wechat is installed.
	 * 
	 * @return 1 if installed 0 if not installed.
	 */
	public static int isWeChatAvailable(int i) {
		int response = 0;
		// Requires init to have run, as api is only assigned there.
		if (api.isWXAppInstalled()) {
			System.out.println("sdk: wechat available");
			response = 1;
		} else {
			System.out.println("sdk: wechat not available");
			response = 0;
		}
		return response;
	}

	/**
	 * Checks if the installed wechat has minimum version support for posts;
	 * always true.
	 */
	public static Boolean isWeChatMinVersion() {
		return true;
	}

    public void init(UnityPlayerActivity ac) {
        activity = ac;
        api = WXAPIFactory.createWXAPI(ac, null);
        String id = ac.getString(R.string.wechatAppId);
        api.registerApp(id);
        System.out.println("sdk: sdk Intitalized and registered");
        UnityPlayer.UnitySendMessage("cWeChatSDK", "CallBackTest", "");
        isWxOpened = false;
        assetManager = ac.getAssets();
    }

    public void SendWeChatPostCard(int imageIndex) {
        // Passes the activity's current intent to the SDK so any WeChat response it carries
        // reaches the listener's onResp.
        api.handleIntent(activity.getIntent(), new WechatCallBackListener());
		System.out.println("sdk: SendWeChatPostCard called");
		WXImageObject imageObj = new WXImageObject();
		// The full image is the asset named by the index, e.g. index 3 loads "3.jpg" and its
		// thumbnail "3_thumb.jpg"; the bitmap is re-encoded as PNG bytes.
		imageObj.imageData = bmpToByteArray(
				bmpFromImage(String.valueOf(imageIndex) + ".jpg"), false);

		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(bmpFromImage(String.valueOf(imageIndex)
				+ "_thumb.jpg"));
		msg.mediaObject = imageObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 1;

		// After one successful openWXApp the flag stays true, so later sends skip opening WeChat;
		// if openWXApp returns false the request is not sent and no response comes back.
		if (isWxOpened) {
			api.sendReq(req);
		} else {
			if (api.openWXApp()) {
				isWxOpened = true;
				api.sendReq(req);
			}
		}
	}

	public void SendWeChatThumbnail() {
		System.out.println("sdk: SendWeChatThumbnail called");
		api.handleIntent(activity.getIntent(), new WechatCallBackListener());
        WXMediaMessage msg = new WXMediaMessage();
		// The thumbnail comes from the fixed asset wcThumbnail.jpg; this message links to a web
		// page rather than carrying an image.
		msg.setThumbImage(bmpFromImage("wcThumbnail.jpg"));
		msg.title = "城堡推推推";
		msg.description = "法国最大古堡继承人投资游戏，推出以家族城堡为主题的推金币游戏";

		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "https://www.google.com.pk";
		msg.mediaObject = webpageObject;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 1;

		if (isWxOpened) {
			api.sendReq(req);
		} else {
			if (api.openWXApp()) {
				isWxOpened = true;
				api.sendReq(req);
			}
		}
	}

	/**
	 * Converts a bitmap image to a PNG byte array.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling frees the bitmap's pixels, so the caller must not use it afterwards; the send
		// path passes false.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();

		System.out.println("sdk: " + result.toString());
		return result;
	}

	/**
	 * Decodes a bitmap from an image in the assets.
	 */
	public static Bitmap bmpFromImage(String imageName) {
		Bitmap bmp = null;
		try {
			InputStream stream = assetManager.open(imageName);
			// Returns null if the asset cannot be opened, which is only logged, or if decodeStream
			// cannot decode it.
			bmp = BitmapFactory.decodeStream(stream);
			stream.close();
			System.out.println("sdk: bitmapcreated");
		} catch (IOException e) {
			System.out.println("sdk: error getting image");
		}
		return bmp;
	}

	/**
	 * These fields are static, so every WeChat instance shares them and a later init replaces them
	 * for all.
	 */
	public static IWXAPI api;
	public static boolean isWxOpened;
	public static AssetManager assetManager;
    public static UnityPlayerActivity activity = null;

    private class WechatCallBackListener implements IWXAPIEventHandler{
        @Override
        public void onReq(BaseReq req) {
            // This part only comes into effect when wechat calls us
            System.out.println("sdk: Wechat Request sent");
        }
        @Override
        public void onResp(BaseResp resp) {
            // Only errCode 0 triggers RewardPlayer and only -2 and -4 trigger PostFailed; -1, -3
            // and any other code send nothing to Unity.
            switch (resp.errCode) {
                case 0:
                    UnityPlayer.UnitySendMessage("cWeChatSDK", "RewardPlayer", "");
                    break;

                case -1:
                    break;
                case -2:
                    // user cancled
                    UnityPlayer.UnitySendMessage("cWeChatSDK", "PostFailed", "");
                    break;
                case -3:
                    break;
                case -4:
                    // user denied
                    UnityPlayer.UnitySendMessage("cWeChatSDK", "PostFailed", "");
                    break;
                default:
            }
        }
    }
}
