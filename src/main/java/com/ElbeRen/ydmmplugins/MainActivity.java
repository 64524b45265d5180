/*
 * Serves as the Unity activity that exposes billing, WeChat sharing and analytics calls to the
 * game. onCreate builds one Ydmm and one WeChat helper and initializes both with this activity, so
 * every delegate method here needs onCreate to have run first; before then mm and wc are null.
 * Billing calls pass through to Ydmm, sharing calls go to WeChat, and event logging plus the
 * resume and pause session hooks go straight to MobclickAgent.
 */
package com.elberen.ydmmplugins;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate rather than in a constructor, so it stays null until the activity has been
     * created.
     */
    public static MainActivity currentActivity = null;
    private Ydmm mm = null;
    private WeChat wc = null;

    /**
     * Returns the WeChat install URL.
     */
    public static String getWeChatInstallURL() {
        return WeChat.getWeChatInstallURL();
    }

    /**
     * Checks if wechat is installed.
     * 
     * @return 1 if installed 0 if not installed.
     */
    public static int isWeChatAvailable(int i) {
        // Reads the static WeChat api, which only WeChat.init assigns, so this works only after
        // onCreate has run.
        return WeChat.isWeChatAvailable(i);
    }

    /**
     * Checks if the installed wechat has minimum version support for posts;
     * always true.
     */
    public static Boolean isWeChatMinVersion() {
        return true;
    }

    public void SendWeChatPostCard(int imageIndex) {
        wc.SendWeChatPostCard(imageIndex);
    }

    public void SendWeChatThumbnail() {
        wc.SendWeChatThumbnail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // 初始化工作
        mm = new Ydmm();
        // Ydmm is initialized before WeChat; each keeps this activity to post work and to read its
        // string resources.
        mm.init(this);
        wc = new WeChat();
        wc.init(this);
        MobclickAgent.setDebugMode(false);
    }

    // 发起订购请求
    public void order_n(String payCode, String callBack, int count) {
        // callBack names the Unity object that later receives the purchase result messages.
        mm.order(payCode, callBack, count);
    }

    public void order_time(String payCode, String callBack, int count, boolean cycle, String data) {
        mm.order(payCode, callBack, count, cycle, data);
    }

    public void query(String payCode, String callBack, String tradeId) {
        mm.query(payCode, callBack, tradeId);
    }

    public void unsubscribe(String payCode, String callBack) {
        mm.unsubscribe(payCode, callBack);
    }

    // 一次性用户事件
    public void LogEvent(String key) {
        System.out.println("sdk: LogEvent");
        MobclickAgent.onEvent(this, key);

    }

    // 传参数事件
    public void LogEventWithParameters(String key, HashMap<String, String> paraMap) {
        System.out.println("sdk: LogEvent with parameters");
        MobclickAgent.onEvent(this, key, paraMap);
    }

    // 时间
    public void LogTimedEvent(String key) {
        System.out.println("sdk: LogEvent");
        MobclickAgent.onEventBegin(this, key);
    }

    public void EndTimedEvent(String key) {
        System.out.println("sdk: LogEvent");
        MobclickAgent.onEventEnd(this, key);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("sdk: Resume");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("sdk: Pause");
        MobclickAgent.onPause(this);
    }
}
