package com.ElbeRen.CoinParty;

import static com.elberen.ydmmplugins.MainActivityTest.logs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elberen.ydmmplugins.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class WeChatSDKTest {
    private final ActivityController<WeChatSDK> controller =
            Robolectric.buildActivity(WeChatSDK.class);
    private WeChatSDK activity;

    @Before
    public void start() {
        activity = controller.setup().get();
        activity.Initialze("wx1");
        ShadowLog.clear();
    }

    @Test
    public void initialzeRegistersAndHandlesTheLaunchIntent() {
        Intent reply = UnityHost.replyTo(new Intent().putExtra("type", 2), 0);
        Robolectric.buildActivity(WeChatSDK.class, reply).setup().get().Initialze("wx2");
        assertEquals(asList("cWeChatSDK.CallBackTest()", "cWeChatSDK.RewardPlayer()"), logs("Unity"));
    }

    @Test
    public void weChatCheckFollowsInstall() {
        assertEquals(0, WeChatSDK.isWeChatAvailable(0));
        UnityHost.installWeChat();
        assertEquals(1, WeChatSDK.isWeChatAvailable(0));
        assertNull(WeChatSDK.getWeChatInstallURL());
        assertTrue(WeChatSDK.isWeChatMinVersion());
    }

    @Test
    public void postCardOpensWeChatOnceAndSendsTheImageToMoments() {
        activity.SendWeChatPostCard(2);
        assertTrue(UnityHost.started().isEmpty());
        UnityHost.installWeChat();
        activity.SendWeChatPostCard(2);
        LinkedList<Intent> started = UnityHost.started();
        assertEquals(Intent.ACTION_MAIN, started.getFirst().getAction());
        Intent request = started.get(1);
        assertEquals("wx1", request.getStringExtra("appId"));
        assertEquals(1, request.getIntExtra("scene", 0));
        assertArrayEquals(png("2.jpg"), request.getByteArrayExtra("imageData"));
        assertArrayEquals(png("2_thumb.jpg"), request.getByteArrayExtra("thumbData"));
        activity.SendWeChatPostCard(2);
        assertEquals(1, UnityHost.started().size());
    }

    @Test
    public void thumbnailSharesTheGamePage() {
        UnityHost.installWeChat();
        activity.SendWeChatThumbnail();
        Intent request = UnityHost.started().getLast();
        assertEquals("城堡推推推", request.getStringExtra("title"));
        assertEquals("https://www.google.com.pk", request.getStringExtra("url"));
        assertArrayEquals(png("wcThumbnail.jpg"), request.getByteArrayExtra("thumbData"));
    }

    @Test
    public void onlyASuccessfulSendRewards() {
        Intent sent = new Intent().putExtra("type", 2);
        controller.newIntent(UnityHost.replyTo(sent, -2));
        controller.newIntent(UnityHost.replyTo(new Intent().putExtra("type", 1), 0));
        controller.newIntent(UnityHost.replyTo(sent, 0));
        assertEquals(asList("cWeChatSDK.RewardPlayer()"), logs("Unity"));
    }

    private static byte[] png(String asset) {
        return WeChatSDK.bmpToByteArray(WeChatSDK.bmpFromImage(asset), false);
    }
}
