package com.ElbeRen.CoinParty;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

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

/**
 * Unity activity that also receives WeChat callbacks; the static fields let the static helpers
 * reach this instance and the shared SDK state.
 */
public class WeChatSDK extends UnityPlayerActivity implements IWXAPIEventHandler {

	/**
	 * Set in the constructor, so it always refers to the most recently constructed activity.
	 */
	public static WeChatSDK currentActivity = null;
	/**
	 * Null until Initialze runs; isWeChatAvailable, the send methods and onNewIntent all use it,
	 * so Initialze must be called first.
	 */
	public static IWXAPI api;
	/**
	 * Records that openWXApp succeeded once so later sends skip reopening WeChat; only Initialze
	 * resets it.
	 */
	public static boolean isWxOpened;
	/**
	 * Set by Initialze; bmpFromImage reads every image through it.
	 */
	public static AssetManager assetManager;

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
		// The argument i is not used.
		int response = 0;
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

	/**
	 * Constructor; stores this instance in the static currentActivity field.
	 */
	public WeChatSDK() {
		System.out.println("sdk: Constructor");
		currentActivity = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("sdk:", "onCreate called!");
	}

	@Override
	public void onReq(BaseReq req) {
		// This part only comes into effect when wechat calls us
		System.out.println("sdk: Detected attempt to send a request to WeChat....");
	}

	@Override
	public void onResp(BaseResp resp) {
		// Wechat calling us with the result of our request
		System.out.println("sdk: Detected responce from wechat...");
		// Reward only a successful send-message response
		if (resp.getType() == 2 && resp.errCode == 0) {
			// Unity needs an object named "cWeChatSDK" with a RewardPlayer method; any other type
			// or nonzero errCode sends nothing back.
			UnityPlayer.UnitySendMessage("cWeChatSDK", "RewardPlayer", "");
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() current, then handleIntent routes WeChat's reply to onReq or onResp on
		// this activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Takes the game app id and initializes the SDK.
	 */
	@SuppressLint("NewApi")
	public void Initialze(String appId) {
		// Replaces any earlier api; calling this again also resets isWxOpened.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(appId);
		System.out.println("sdk: sdk Intitalized and registered");
		UnityPlayer.UnitySendMessage("cWeChatSDK", "CallBackTest", "");
		// Handles the launch intent so a reply that started this activity is still delivered.
		api.handleIntent(this.getIntent(), this);
		isWxOpened = false;
		assetManager = this.getAssets();
	}

	/**
	 * Sends a jpg image from the assets to wechat. The image is loaded from
	 * "<imageIndex>.jpg" and its thumbnail from "<imageIndex>_thumb.jpg".
	 */
	@SuppressLint("NewApi")
	public void SendWeChatPostCard(int imageIndex) {
		System.out.println("sdk: SendWeChatPostCard called");
		WXImageObject imageObj = new WXImageObject();
		// bmpToByteArray needs a non-null bitmap, so "<imageIndex>.jpg" must exist in the assets,
		// e.g. index 3 reads "3.jpg".
		imageObj.imageData = bmpToByteArray(
				bmpFromImage(String.valueOf(imageIndex) + ".jpg"), false);

		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(bmpFromImage(String.valueOf(imageIndex)
				+ "_thumb.jpg"));
		msg.mediaObject = imageObj;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Millisecond timestamp as the transaction tag; two sends in the same millisecond share
		// one tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = 1;

		if (isWxOpened) {
			api.sendReq(req);
		} else {
			// If WeChat cannot be opened nothing is sent, and isWxOpened stays false so the next
			// call tries again.
			if (api.openWXApp()) {
				isWxOpened = true;
				api.sendReq(req);
			}
		}
	}

	@SuppressLint("NewApi")
	public void SendWeChatThumbnail() {
		System.out.println("sdk: SendWeChatThumbnail called");
		WXMediaMessage msg = new WXMediaMessage();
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
		// PNG is lossless, so the quality 100 has no effect; the jpg assets are re-encoded as PNG.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Callers here pass false, so the bitmap stays usable afterwards.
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
			bmp = BitmapFactory.decodeStream(stream);
			stream.close();
			System.out.println("sdk: bitmapcreated");
		} catch (IOException e) {
			// A missing or unreadable asset gives null instead of an exception.
			System.out.println("sdk: error getting image");
		}
		return bmp;
	}
}
